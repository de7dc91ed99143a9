package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import org.jbpm.gd.jpdl.model.Variable;

/**
 * A variable as a container offers it to its nodes: under the variable's name (template start
 * state variables) or under its mapped name (super state node definition variables, which carry no
 * name), with the variable's type.
 */
public class ContainerVariable
{
	private String name;
	private String type;

	public ContainerVariable(Variable variable)
	{
		this(variable, true);
	}

	/**
	 * @param useName true to offer the variable under its name, false under its mapped name
	 */
	public ContainerVariable(Variable variable, boolean useName)
	{
		this.name = useName ? variable.getName() : variable.getMappedName();
		// Only a WPVariable carries a type.
		if (variable instanceof WPVariable)
		{
			this.type = ((WPVariable) variable).getType();
		}
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
