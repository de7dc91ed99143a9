/*
 * Contract for elements holding a list of variables, with removal by name returning the removed
 * variable.
 */
package com.sysavio.watchpoint.studio.ui.model;

import java.util.List;

import org.jbpm.gd.common.model.SemanticElement;

public interface IWPVariableContainer extends SemanticElement {
	public List<WPVariable> getVariables();
	public void addVariable(WPVariable variable);
	public WPVariable removeVariable(String variableName);
}
