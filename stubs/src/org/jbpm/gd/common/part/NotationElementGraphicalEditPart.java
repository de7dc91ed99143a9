/*
 * Stand-in for the process designer's notation edit part type, written from the project's
 * callers: a graphical edit part showing a notation element. The project only casts to it and
 * asks for the notation element, so it is an interface: nodes, labels and the diagram are plain
 * graphical edit parts, edges connection edit parts.
 */
package org.jbpm.gd.common.part;

import org.eclipse.gef.GraphicalEditPart;
import org.jbpm.gd.common.notation.NotationElement;

public interface NotationElementGraphicalEditPart extends GraphicalEditPart {

	NotationElement getNotationElement();
}
