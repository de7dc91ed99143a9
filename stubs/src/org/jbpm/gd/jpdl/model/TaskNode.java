/*
 * Stand-in for the process designer's jPDL model (task-node), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import java.util.ArrayList;
import java.util.List;

public class TaskNode extends AbstractNode {

	private final List<Task> tasks = new ArrayList<Task>();

	/** A copy, never null. */
	public Task[] getTasks() {
		return tasks.toArray(new Task[tasks.size()]);
	}

	public void addTask(Task task) {
		tasks.add(task);
		firePropertyChange("taskAdd", null, task);
	}

	public void removeTask(Task task) {
		tasks.remove(task);
		firePropertyChange("taskRemove", task, null);
	}

	public String getNamePrefix() {
		return "task-node";
	}
}
