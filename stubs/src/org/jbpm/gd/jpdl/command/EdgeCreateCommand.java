/*
 * Stand-in for the process designer's jPDL edge creation command, written from the project's
 * callers: the new edge's transition leaves the source node for the target node, by its name.
 */
package org.jbpm.gd.jpdl.command;

import org.jbpm.gd.common.command.AbstractEdgeCreateCommand;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

public class EdgeCreateCommand extends AbstractEdgeCreateCommand {

	public boolean canExecute() {
		return super.canExecute() && source.getSemanticElement() instanceof AbstractNode
				&& edge.getSemanticElement() instanceof Transition;
	}

	public void execute() {
		super.execute();
		Transition transition = (Transition) edge.getSemanticElement();
		transition.setTo(((NodeElement) target.getSemanticElement()).getName());
		transition.setSource((NodeElement) source.getSemanticElement());
		edge.getLabel().setText(transition.getName());
		((AbstractNode) source.getSemanticElement()).addTransition(transition);
	}

	public void undo() {
		((AbstractNode) source.getSemanticElement()).removeTransition((Transition) edge.getSemanticElement());
		super.undo();
	}
}
