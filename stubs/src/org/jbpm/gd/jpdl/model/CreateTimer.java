/*
 * Stand-in for the process designer's jPDL model (create-timer), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.AbstractNamedElement;

public class CreateTimer extends AbstractNamedElement implements ActionElement {

	private String dueDate;
	private Action action;

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		String old = this.dueDate;
		this.dueDate = dueDate;
		firePropertyChange("dueDate", old, dueDate);
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		Action oldAction = this.action;
		this.action = action;
		firePropertyChange("action", oldAction, action);
	}
}
