/*
 * Part of the process designer stand-in, written from the project's callers: the edit part of an
 * edge, a line with an arrow head from its source node to its target node, carrying its label.
 * It may be deleted, and its ends moved to other nodes (the nodes' policies make that command).
 */
package org.jbpm.gd.common.part;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.jbpm.gd.common.command.EdgeDeleteCommand;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.NotationElement;

public class EdgeGraphicalEditPart extends AbstractConnectionEditPart
		implements NotationElementGraphicalEditPart, PropertyChangeListener {

	public EdgeGraphicalEditPart(Edge edge) {
		setModel(edge);
	}

	public NotationElement getNotationElement() {
		return (NotationElement) getModel();
	}

	private Edge getEdge() {
		return (Edge) getModel();
	}

	protected IFigure createFigure() {
		PolylineConnection connection = new PolylineConnection();
		connection.setTargetDecoration(new PolygonDecoration());
		return connection;
	}

	protected List getModelChildren() {
		return Collections.singletonList(getEdge().getLabel());
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
		installEditPolicy(EditPolicy.CONNECTION_ROLE, new ConnectionEditPolicy() {
			protected Command getDeleteCommand(GroupRequest request) {
				return new EdgeDeleteCommand(getEdge());
			}
		});
	}

	public void activate() {
		super.activate();
		getEdge().addPropertyChangeListener(this);
	}

	public void deactivate() {
		getEdge().removePropertyChangeListener(this);
		super.deactivate();
	}

	public void propertyChange(PropertyChangeEvent event) {
		refresh();
	}
}
