/*
 * Stand-in for the process designer's notation mapping, written from the project's callers: which
 * notation element shows a semantic element, and the size of a new node, as plugin.xml registers
 * them (see ElementRegistry).
 */
package org.jbpm.gd.common.notation;

import org.eclipse.draw2d.geometry.Dimension;
import org.jbpm.gd.common.registry.ElementRegistry;

public class NotationMapping {

	/** @return the size registered for new nodes of the semantic element id, or null */
	public static Dimension getInitialDimension(String semanticElementId) {
		ElementRegistry registry = ElementRegistry.getInstance();
		String width = registry.getNotationMappingAttribute(semanticElementId, "width");
		String height = registry.getNotationMappingAttribute(semanticElementId, "height");
		if (width == null || height == null) {
			return null;
		}
		return new Dimension(Integer.parseInt(width), Integer.parseInt(height));
	}

	/** @return the notation element id registered for the semantic element id, or null */
	public static String getNotationElementId(String semanticElementId) {
		return ElementRegistry.getInstance().getNotationElementId(semanticElementId);
	}
}
