/*
 * Validation context for an element with a duration, paired with the variables of its enclosing
 * workflow template or node definition so a duration expression can be checked against them.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.List;

public class DurationExpression  extends ContainerValidationContext
{
	protected IDurationElement node;
	
	/**
	 * The overloads differ only in container type; the base class copies the variable list and
	 * turns null into an empty one.
	 */
	public DurationExpression(WorkflowTemplate container, List<ContainerVariable> variables, IDurationElement validationNode)
	{
		super(container, variables);
		this.node = validationNode;
	}	

	public DurationExpression(NodeDefinition container, List<ContainerVariable> variables, IDurationElement validationNode)
	{
		super(container, variables);
		this.node = validationNode;
	}	
	
	public IDurationElement getDurationElement() {
		return node;
	}
}
