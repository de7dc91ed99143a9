/*
 * Stand-in for the process designer's edge creation command, written from the project's callers:
 * it connects a new edge from its source node to its target node in the diagram; subclasses add
 * what the edge stands for to the model.
 */
package org.jbpm.gd.common.command;

import org.eclipse.gef.commands.Command;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;

public abstract class AbstractEdgeCreateCommand extends Command {

	protected Node source;
	protected Node target;
	protected Edge edge;

	public void setSource(Node source) {
		this.source = source;
	}

	public void setTarget(Node target) {
		this.target = target;
	}

	public void setEdge(Edge edge) {
		this.edge = edge;
	}

	public boolean canExecute() {
		return source != null && target != null && edge != null;
	}

	public void execute() {
		source.addLeavingEdge(edge);
		target.addArrivingEdge(edge);
	}

	public void undo() {
		target.removeArrivingEdge(edge);
		source.removeLeavingEdge(edge);
	}
}
