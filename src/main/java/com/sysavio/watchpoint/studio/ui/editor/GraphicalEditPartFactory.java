package com.sysavio.watchpoint.studio.ui.editor;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.EditPolicy;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Label;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.notation.RootContainer;
import org.jbpm.gd.common.part.EdgeGraphicalEditPart;
import org.jbpm.gd.common.part.RootContainerGraphicalEditPart;

/**
 * The edit part factory of the template and node definition diagrams. Nodes get the WatchPoint
 * name validation and transition rules, labels the WatchPoint name validation.
 */
public class GraphicalEditPartFactory implements EditPartFactory {

	/**
	 * Creates the edit part for a notation element of a diagram.
	 * 
	 * @param context the parent edit part.
	 * @param model the notation element.
	 * @return the edit part, or null for a model that is no notation element.
	 */
	public EditPart createEditPart(EditPart context, Object model) {
		if (model instanceof RootContainer) {
			return new RootContainerGraphicalEditPart((RootContainer) model);
		} else if (model instanceof Node) {
			return new WPNodeGraphicalEditPart((NotationElement) model) {
				protected void createEditPolicies() {
					super.createEditPolicies();
					installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new WPNodeGraphicalNodeEditPolicy());
				}
			};
		} else if (model instanceof Edge) {
			return new EdgeGraphicalEditPart((Edge) model);
		} else if (model instanceof Label) {
			return new WPLabelGraphicalEditPart((NotationElement) model);
		}
		return null;
	}
}
