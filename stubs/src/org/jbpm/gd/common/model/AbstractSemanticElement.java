/*
 * Stand-in for the process designer's semantic element base class, written from the project's
 * callers: it keeps the listeners, the creating factory and the element id.
 */
package org.jbpm.gd.common.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSemanticElement implements SemanticElement {

	private final List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
	private SemanticElementFactory factory;
	private String elementId;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells every listener, even when the old and new values are equal: listeners are told of
	 * additions and removals whose values need not differ.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (listeners.isEmpty()) {
			return;
		}
		PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
		// A copy, so that listeners may come and go while the event is handed out.
		for (PropertyChangeListener listener : listeners.toArray(new PropertyChangeListener[0])) {
			listener.propertyChange(event);
		}
	}

	public SemanticElementFactory getFactory() {
		return factory;
	}

	public void setFactory(SemanticElementFactory factory) {
		this.factory = factory;
	}

	public String getElementId() {
		return elementId;
	}

	public void setElementId(String elementId) {
		this.elementId = elementId;
	}
}
