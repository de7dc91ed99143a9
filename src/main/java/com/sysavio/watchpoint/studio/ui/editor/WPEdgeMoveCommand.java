package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.jpdl.command.EdgeMoveCommand;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Extends edge move command to default a transition name.
 *
 */
public class WPEdgeMoveCommand extends EdgeMoveCommand {

	/* (non-Javadoc)
	 * @see org.jbpm.gd.jpdl.command.EdgeMoveCommand#doMoveSource(org.jbpm.gd.common.notation.Node, org.jbpm.gd.common.notation.Node)
	 */
	protected void doMoveSource(Node oldSource, Node newSource) {
		// Runs after the base move so the check sees the new source node.
		super.doMoveSource(oldSource, newSource);
		setTransitionAttributes();		
	}

	/* (non-Javadoc)
	 * @see org.jbpm.gd.jpdl.command.EdgeMoveCommand#doMoveTarget(org.jbpm.gd.common.notation.Node)
	 */
	protected void doMoveTarget(Node node) {
		// Reconnecting the target can also leave a decision or fork transition unnamed, so the
		// default is applied here as well.
		super.doMoveTarget(node);
		setTransitionAttributes();
	}

	/**
	 * For edge connected to a decision or fork, if the edge does not have a name, create a default name based on "to" node name
	 */
	private void setTransitionAttributes() {
		NodeElement source = (NodeElement) getEdge().getSource().getSemanticElement();
		Transition edge = (Transition) getEdge().getSemanticElement();
		// Same rule as on creation: only decision or fork sources, and a non-blank name is kept. A
		// name is never cleared when the edge moves away from a decision or fork.
		if ((source instanceof Decision || source instanceof Fork) && isNullOrBlank(edge.getName())) {
			edge.setName("to " + edge.getTo());
			getEdge().getLabel().setText(edge.getName());
		}
	}

	/**
	 * @param aString
	 * @return true if string is null or blank; false otherwise.
	 */
	private boolean isNullOrBlank(String aString) {
		return aString == null || aString.trim().length() == 0;
	}
}
