/*
 * Stand-in for the process designer's jPDL node connection policy, written from the project's
 * callers: a transition is drawn from a node that may start one (canStart) to a node that may end
 * one (canStop); its ends are moved the same way. Subclasses choose the commands.
 */
package org.jbpm.gd.jpdl.policy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.jbpm.gd.common.command.AbstractEdgeCreateCommand;
import org.jbpm.gd.common.command.AbstractEdgeMoveCommand;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.jpdl.command.EdgeCreateCommand;
import org.jbpm.gd.jpdl.command.EdgeMoveCommand;

public class NodeGraphicalNodeEditPolicy extends GraphicalNodeEditPolicy {

	public NodeGraphicalNodeEditPolicy() {
	}

	private Node getNode() {
		return (Node) getHost().getModel();
	}

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		if (!canStart() || !(request.getNewObject() instanceof Edge)) {
			return null;
		}
		AbstractEdgeCreateCommand command = createEdgeCreateCommand();
		command.setSource(getNode());
		command.setEdge((Edge) request.getNewObject());
		request.setStartCommand(command);
		return command;
	}

	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		if (!canStop() || !(request.getStartCommand() instanceof AbstractEdgeCreateCommand)) {
			return null;
		}
		AbstractEdgeCreateCommand command = (AbstractEdgeCreateCommand) request.getStartCommand();
		command.setTarget(getNode());
		return command;
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		if (!canStart()) {
			return null;
		}
		AbstractEdgeMoveCommand command = createEdgeMoveCommand();
		command.setEdge((Edge) request.getConnectionEditPart().getModel());
		command.setSource(getNode());
		return command;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		if (!canStop()) {
			return null;
		}
		AbstractEdgeMoveCommand command = createEdgeMoveCommand();
		command.setEdge((Edge) request.getConnectionEditPart().getModel());
		command.setTarget(getNode());
		return command;
	}

	protected AbstractEdgeCreateCommand createEdgeCreateCommand() {
		return new EdgeCreateCommand();
	}

	protected AbstractEdgeMoveCommand createEdgeMoveCommand() {
		return new EdgeMoveCommand();
	}

	protected boolean canStart() {
		return true;
	}

	protected boolean canStop() {
		return true;
	}
}
