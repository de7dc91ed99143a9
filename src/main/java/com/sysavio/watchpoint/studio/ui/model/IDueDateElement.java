/*
 * Contract for elements whose due date can be read and set as a string.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.common.model.SemanticElement;

public interface IDueDateElement extends SemanticElement {
	public void setDueDate(String date);
	public String getDueDate();
}
