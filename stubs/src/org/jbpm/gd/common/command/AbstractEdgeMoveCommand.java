/*
 * Stand-in for the process designer's edge reconnection command, written from the project's
 * callers: it moves an edge's source or target to another node in the diagram; subclasses carry
 * the move into the model.
 */
package org.jbpm.gd.common.command;

import org.eclipse.gef.commands.Command;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;

public abstract class AbstractEdgeMoveCommand extends Command {

	private Edge edge;
	private Node source;
	private Node target;
	private Node oldSource;
	private Node oldTarget;

	public Edge getEdge() {
		return edge;
	}

	public void setEdge(Edge edge) {
		this.edge = edge;
	}

	/** The new source; null when the target moves. */
	public void setSource(Node source) {
		this.source = source;
	}

	/** The new target; null when the source moves. */
	public void setTarget(Node target) {
		this.target = target;
	}

	public boolean canExecute() {
		return edge != null && (source != null || target != null);
	}

	public void execute() {
		oldSource = edge.getSource();
		oldTarget = edge.getTarget();
		if (source != null) {
			doMoveSource(oldSource, source);
		}
		if (target != null) {
			doMoveTarget(target);
		}
	}

	public void undo() {
		if (target != null && oldTarget != null) {
			doMoveTarget(oldTarget);
		}
		if (source != null) {
			doMoveSource(source, oldSource);
		}
	}

	protected void doMoveSource(Node oldSource, Node newSource) {
		oldSource.removeLeavingEdge(edge);
		newSource.addLeavingEdge(edge);
	}

	protected void doMoveTarget(Node node) {
		if (edge.getTarget() != null) {
			edge.getTarget().removeArrivingEdge(edge);
		}
		node.addArrivingEdge(edge);
	}
}
