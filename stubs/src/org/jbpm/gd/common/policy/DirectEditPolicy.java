/*
 * Stand-in for the process designer's direct edit policy, written from the project's callers:
 * subclasses make the command for the edited text; the text cell shows the value while editing.
 */
package org.jbpm.gd.common.policy;

import org.eclipse.gef.requests.DirectEditRequest;

public abstract class DirectEditPolicy extends org.eclipse.gef.editpolicies.DirectEditPolicy {

	public DirectEditPolicy() {
	}

	/** The cell editor over the figure shows the text being typed, so the figure keeps its own. */
	protected void showCurrentEditValue(DirectEditRequest request) {
	}
}
