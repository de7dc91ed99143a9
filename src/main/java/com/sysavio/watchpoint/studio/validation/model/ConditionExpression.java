/*
 * Validation context for a condition expression on a transition leaving a node, evaluated against
 * the variables of its enclosing container. The constructors fix the container to either a
 * workflow template or a node definition, which the base class's isTemplateContainer and
 * isNodeDefinitionContainer later tell apart.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.List;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

public class ConditionExpression  extends ContainerValidationContext
{
	
	protected NodeElement node;
	protected Transition transition;
	
	/**
	 * Both overloads behave the same; the base class copies the variable list, so later changes to
	 * the caller's list are not seen here.
	 */
	public ConditionExpression(WorkflowTemplate container, List<ContainerVariable> variables, NodeElement validationNode,Transition validationTransition)
	{
		super(container, variables);
		this.node = validationNode;
		this.transition = validationTransition;		
	}	
	
	public ConditionExpression(NodeDefinition container, List<ContainerVariable> variables, NodeElement validationNode,Transition validationTransition)
	{
		super(container, variables);
		this.node = validationNode;
		this.transition = validationTransition;		
	}	
	
	public NodeElement getNode() {
		return node;
	}
	
	public Transition getTransition()
	{
		return transition;
	}
}
