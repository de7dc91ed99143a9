/*
 * Stand-in for the process designer's jPDL model (start-state), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

public class StartState extends AbstractNode {

	private Task task;

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		Task oldTask = this.task;
		this.task = task;
		firePropertyChange("task", oldTask, task);
	}

	public String getNamePrefix() {
		return "start-state";
	}
}
