/*
 * Validation context for an element with a due date, paired with the variables of its enclosing
 * workflow template or node definition so a due-date expression can be checked against them.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.List;

public class DueDateExpression  extends ContainerValidationContext
{
	protected IDueDateElement node;
	
	/**
	 * The overloads differ only in container type; the base class copies the variable list and
	 * turns null into an empty one.
	 */
	public DueDateExpression(WorkflowTemplate container, List<ContainerVariable> variables, IDueDateElement validationNode)
	{
		super(container, variables);
		this.node = validationNode;
	}	

	public DueDateExpression(NodeDefinition container, List<ContainerVariable> variables, IDueDateElement validationNode)
	{
		super(container, variables);
		this.node = validationNode;
	}	
	
	public IDueDateElement getDueDateElement() {
		return node;
	}
}
