/*
 * Part of the process designer stand-in, written from the project's callers: the edit part of a
 * diagram. Its children are the nodes, placed at their constraints; a palette entry's node is
 * created here, and nodes are moved and resized here.
 */
package org.jbpm.gd.common.part;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.jbpm.gd.common.command.NodeBoundsCommand;
import org.jbpm.gd.common.command.NodeCreateCommand;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.notation.RootContainer;

public class RootContainerGraphicalEditPart extends AbstractGraphicalEditPart
		implements NotationElementGraphicalEditPart, PropertyChangeListener {

	public RootContainerGraphicalEditPart(RootContainer rootContainer) {
		setModel(rootContainer);
	}

	public NotationElement getNotationElement() {
		return (NotationElement) getModel();
	}

	private RootContainer getRootContainer() {
		return (RootContainer) getModel();
	}

	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setLayoutManager(new FreeformLayout());
		layer.setBorder(new MarginBorder(5));
		return layer;
	}

	protected List getModelChildren() {
		return getRootContainer().getNodes();
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new XYLayoutEditPolicy() {
			protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
				return new NodeBoundsCommand((Node) child.getModel(), (Rectangle) constraint);
			}

			protected Command getCreateCommand(CreateRequest request) {
				if (!(request.getNewObject() instanceof Node)) {
					return null;
				}
				return new NodeCreateCommand(getRootContainer(), (Node) request.getNewObject(),
						(Rectangle) getConstraintFor(request));
			}
		});
	}

	public void activate() {
		super.activate();
		getRootContainer().addPropertyChangeListener(this);
	}

	public void deactivate() {
		getRootContainer().removePropertyChangeListener(this);
		super.deactivate();
	}

	public void propertyChange(PropertyChangeEvent event) {
		refreshChildren();
	}
}
