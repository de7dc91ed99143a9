/*
 * Shared base for the validation contexts: stores the enclosing container and a private copy of
 * its variables. Subclasses add the element being checked, and rules ask the container kind via
 * the instanceof checks.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.NodeElementContainer;

public abstract class ContainerValidationContext
{
	
	protected NodeElementContainer container;	
	protected List<ContainerVariable> variables;
	
	protected ContainerValidationContext(NodeElementContainer container, List<ContainerVariable> variables)
	{
		// Always starts with a new list, so a null argument yields an empty list rather than null,
		// and the caller's list is copied, not shared.
		this.variables = new ArrayList<ContainerVariable>();
		this.container = container;
		if(variables != null)
		{
			this.variables.addAll(variables);
		}
	}
	
	public NodeElementContainer getContainer() {
		return container;
	}
	
	public List<ContainerVariable> getContainerVariables() {
		return variables;
	}	
	
	/**
	 * Exactly one of this and isNodeDefinitionContainer is true for the subclasses shown, since
	 * each constructor takes one of the two types.
	 */
	public boolean isTemplateContainer()
	{
		return container instanceof WorkflowTemplate;
	}
	
	public boolean isNodeDefinitionContainer()
	{
		return container instanceof NodeDefinition;
	}
}
