/*
 * Stand-in for the process designer's semantic element factory, written from the project's
 * callers: it creates the class registered for an element id (see ElementRegistry) and marks the
 * new element with this factory and the id.
 */
package org.jbpm.gd.common.model;

import org.jbpm.gd.common.registry.ElementRegistry;

public class SemanticElementFactory {

	/**
	 * One table serves every editor, so the editor id does not change what is created.
	 */
	public SemanticElementFactory(String editorId) {
	}

	/**
	 * @return a new element of the class registered for the id, or null for an id not registered
	 */
	public SemanticElement createById(String elementId) {
		ElementRegistry registry = ElementRegistry.getInstance();
		Class<?> elementClass = registry.getSemanticElementClass(elementId);
		if (elementClass == null) {
			return null;
		}
		AbstractSemanticElement element = (AbstractSemanticElement) registry.newInstance(elementClass);
		element.setFactory(this);
		element.setElementId(elementId);
		return element;
	}
}
