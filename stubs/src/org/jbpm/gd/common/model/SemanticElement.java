/*
 * Stand-in for the process designer's semantic element interface, written from the project's
 * callers: a model element that reports its changes to property change listeners.
 */
package org.jbpm.gd.common.model;

import java.beans.PropertyChangeListener;

public interface SemanticElement {

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	/** The factory that created this element, which creates its children too. */
	SemanticElementFactory getFactory();

	/** The id this element was created under, or null for an element made with new. */
	String getElementId();
}
