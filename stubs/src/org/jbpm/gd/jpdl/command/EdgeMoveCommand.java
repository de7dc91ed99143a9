/*
 * Stand-in for the process designer's jPDL edge reconnection command, written from the project's
 * callers: a new source takes the transition over, a new target becomes the transition's "to".
 */
package org.jbpm.gd.jpdl.command;

import org.jbpm.gd.common.command.AbstractEdgeMoveCommand;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

public class EdgeMoveCommand extends AbstractEdgeMoveCommand {

	protected void doMoveSource(Node oldSource, Node newSource) {
		super.doMoveSource(oldSource, newSource);
		Transition transition = (Transition) getEdge().getSemanticElement();
		((AbstractNode) oldSource.getSemanticElement()).removeTransition(transition);
		transition.setSource((NodeElement) newSource.getSemanticElement());
		((AbstractNode) newSource.getSemanticElement()).addTransition(transition);
	}

	protected void doMoveTarget(Node node) {
		super.doMoveTarget(node);
		((Transition) getEdge().getSemanticElement()).setTo(((NodeElement) node.getSemanticElement()).getName());
	}
}
