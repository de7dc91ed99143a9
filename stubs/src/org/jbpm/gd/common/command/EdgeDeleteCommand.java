/*
 * Part of the process designer stand-in, written from the project's callers: deletes an edge of a
 * diagram with its transition.
 */
package org.jbpm.gd.common.command;

import org.eclipse.gef.commands.Command;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.Transition;

public class EdgeDeleteCommand extends Command {

	private final Edge edge;
	private Node source;
	private Node target;

	public EdgeDeleteCommand(Edge edge) {
		this.edge = edge;
	}

	public boolean canExecute() {
		return edge.getSource() != null && edge.getSource().getSemanticElement() instanceof AbstractNode;
	}

	/** Removing the transition from its node takes the edge out of the diagram (see Node). */
	public void execute() {
		source = edge.getSource();
		target = edge.getTarget();
		((AbstractNode) source.getSemanticElement()).removeTransition((Transition) edge.getSemanticElement());
	}

	public void undo() {
		source.addLeavingEdge(edge);
		if (target != null) {
			target.addArrivingEdge(edge);
		}
		((AbstractNode) source.getSemanticElement()).addTransition((Transition) edge.getSemanticElement());
	}
}
