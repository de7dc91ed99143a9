/*
 * Stand-in for the process designer's notation element, written from the project's callers: the
 * diagram's view of one semantic element. It follows its semantic element's changes
 * (propertyChange) and tells its own listeners, the edit parts, of its changes.
 */
package org.jbpm.gd.common.notation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.jbpm.gd.common.model.SemanticElement;

public abstract class NotationElement implements PropertyChangeListener {

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private SemanticElement semanticElement;

	public SemanticElement getSemanticElement() {
		return semanticElement;
	}

	/** Binds the element; listening to it is up to the caller. */
	public void setSemanticElement(SemanticElement semanticElement) {
		this.semanticElement = semanticElement;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/** Tells the listeners; old and new may be equal (a list that changed). */
	protected void firePropertyChange(String name, Object oldValue, Object newValue) {
		for (PropertyChangeListener listener : listeners.getPropertyChangeListeners()) {
			listener.propertyChange(new PropertyChangeEvent(this, name, oldValue, newValue));
		}
	}

	/** A change of the semantic element. */
	public void propertyChange(PropertyChangeEvent event) {
	}

	/** @return the notation element that shows the semantic element in this diagram, or null */
	public NotationElement getRegisteredNotationElementFor(SemanticElement element) {
		RootContainer root = getRootContainer();
		return root == null ? null : root.getRegistered(element);
	}

	/** @return the diagram this element is part of, or null while it is in none */
	protected abstract RootContainer getRootContainer();
}
