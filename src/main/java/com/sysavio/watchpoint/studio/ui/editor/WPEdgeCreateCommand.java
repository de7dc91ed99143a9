package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.jpdl.command.EdgeCreateCommand;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Extends jPDL Create command to fill transition name with a default based on the target
 */
public class WPEdgeCreateCommand extends EdgeCreateCommand {

	/* (non-Javadoc)
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	@Override
	public void execute() {
		// The default name uses the target set by the base command, so it must run after
		// super.execute().
		super.execute();
		setTransitionAttributes();		
	}

	/**
	 * For edge connected to a decision or fork, if the edge does not have a name, create a default name based on "to" node name
	 */
	private void setTransitionAttributes() {
		NodeElement source = (NodeElement) this.source.getSemanticElement();
		Transition edge = (Transition) this.edge.getSemanticElement();
		// Only transitions leaving a decision or fork get a default; a non-blank name is kept, a
		// whitespace-only one is replaced.
		if ((source instanceof Decision || source instanceof Fork) && isNullOrBlank(edge.getName())) {
			// For a target node "Review" the transition becomes "to Review", and the label shows
			// the same text.
			edge.setName("to " + edge.getTo());
			this.edge.getLabel().setText(edge.getName());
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
