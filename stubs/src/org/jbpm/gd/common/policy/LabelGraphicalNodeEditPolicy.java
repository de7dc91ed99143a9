/*
 * Stand-in for the process designer's label connection policy, written from the project's
 * callers: a label is no end of a connection, so every connection request on it is refused.
 */
package org.jbpm.gd.common.policy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

public class LabelGraphicalNodeEditPolicy extends GraphicalNodeEditPolicy {

	public LabelGraphicalNodeEditPolicy() {
	}

	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		return null;
	}

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		return null;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		return null;
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		return null;
	}
}
