/*
 * Contract for elements carrying two string durations: one for the element and one for its task.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.common.model.SemanticElement;

public interface IDurationElement extends SemanticElement {
	public void setDuration(String duration);
	public String getDuration();
	public void setTaskDuration(String taskDuration);
	public String getTaskDuration();
}
