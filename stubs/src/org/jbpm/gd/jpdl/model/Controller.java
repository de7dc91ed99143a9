/*
 * Stand-in for the process designer's jPDL model (a task's controller), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.common.model.AbstractSemanticElement;

public class Controller extends AbstractSemanticElement implements VariableContainer {

	private String className;
	private final List<Variable> variables = new ArrayList<Variable>();

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		String old = this.className;
		this.className = className;
		firePropertyChange("className", old, className);
	}

	/** A copy, never null. */
	public Variable[] getVariables() {
		return variables.toArray(new Variable[variables.size()]);
	}

	public void addVariable(Variable variable) {
		variables.add(variable);
		firePropertyChange("variableAdd", null, variable);
	}

	public void removeVariable(Variable variable) {
		variables.remove(variable);
		firePropertyChange("variableRemove", variable, null);
	}
}
