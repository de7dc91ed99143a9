/*
 * Stand-in for the process designer's node edit part, written from the project's callers: a node
 * drawn as a rounded box with its name, at its constraint, with the edges that leave and arrive.
 * It may be deleted; direct editing (double click) edits the name through the policy installed
 * under the direct edit role. Making connections is left to the policy a subclass installs.
 */
package org.jbpm.gd.common.part;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.RoundedRectangle;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.jbpm.gd.common.command.NodeDeleteCommand;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NotationElement;

public abstract class NodeGraphicalEditPart extends AbstractGraphicalEditPart
		implements NotationElementGraphicalEditPart, NodeEditPart, PropertyChangeListener {

	private Label nameLabel;

	public NodeGraphicalEditPart(NotationElement element) {
		setModel(element);
	}

	public NotationElement getNotationElement() {
		return (NotationElement) getModel();
	}

	private Node getNode() {
		return (Node) getModel();
	}

	protected IFigure createFigure() {
		RoundedRectangle figure = new RoundedRectangle();
		figure.setLayoutManager(new StackLayout());
		figure.setBackgroundColor(ColorConstants.lightGray);
		nameLabel = new Label();
		figure.add(nameLabel);
		return figure;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ComponentEditPolicy() {
			protected Command createDeleteCommand(GroupRequest request) {
				return new NodeDeleteCommand(getNode());
			}
		});
	}

	protected void refreshVisuals() {
		NamedElement element = (NamedElement) getNode().getSemanticElement();
		nameLabel.setText(element.getName() == null ? "" : element.getName());
		getFigure().setToolTip(new Label(element.getLabel()));
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), getNode().getConstraint().getCopy());
	}

	/** The leaving edges that arrive somewhere in the diagram. */
	protected List getModelSourceConnections() {
		List<Edge> edges = new ArrayList<Edge>();
		for (Edge edge : getNode().getLeavingEdges()) {
			if (edge.getTarget() != null) {
				edges.add(edge);
			}
		}
		return edges;
	}

	protected List getModelTargetConnections() {
		return getNode().getArrivingEdges();
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	public void performRequest(Request request) {
		if (RequestConstants.REQ_DIRECT_EDIT.equals(request.getType()) || RequestConstants.REQ_OPEN.equals(request.getType())) {
			NameEditManager.edit(this, nameLabel, ((NamedElement) getNode().getSemanticElement()).getName());
		}
	}

	public void activate() {
		super.activate();
		getNode().addPropertyChangeListener(this);
	}

	public void deactivate() {
		getNode().removePropertyChangeListener(this);
		super.deactivate();
	}

	public void propertyChange(PropertyChangeEvent event) {
		refreshVisuals();
		refreshSourceConnections();
		refreshTargetConnections();
	}
}
