/*
 * Stand-in for the process designer's notation element factory, written from the project's
 * callers: it creates the class registered in plugin.xml for a notation element id (see
 * ElementRegistry), such as "org.jbpm.gd.jpdl.root".
 */
package org.jbpm.gd.common.notation;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.registry.ElementRegistry;

public class NotationElementFactory {

	public NotationElementFactory() {
	}

	/** @return a new notation element of the class registered for the id, or null for an id not registered */
	public NotationElement create(String notationElementId) {
		ElementRegistry registry = ElementRegistry.getInstance();
		Class<?> notationClass = registry.getNotationElementClass(notationElementId);
		return notationClass == null ? null : (NotationElement) registry.newInstance(notationClass);
	}

	/**
	 * @return a new notation element of the kind mapped to the element's id, bound to the element
	 *         (a node gets its initial size); null when the id has no notation
	 */
	public NotationElement createFor(SemanticElement element) {
		NotationElement notationElement = create(NotationMapping.getNotationElementId(element.getElementId()));
		if (notationElement != null) {
			notationElement.setSemanticElement(element);
			if (notationElement instanceof Node && NotationMapping.getInitialDimension(element.getElementId()) != null) {
				((Node) notationElement).getConstraint().setSize(NotationMapping.getInitialDimension(element.getElementId()));
			}
		}
		return notationElement;
	}
}
