/*
 * Validation context for a decision element, giving decision checks access to the variables of its
 * enclosing workflow template or node definition.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.List;

import org.jbpm.gd.jpdl.model.Decision;

public class DecisionExpression extends ContainerValidationContext
{
	
	protected Decision decision;
	
	/**
	 * The two overloads differ only in the container type, which fixes the answer of
	 * isTemplateContainer and isNodeDefinitionContainer.
	 */
	public DecisionExpression(WorkflowTemplate container, List<ContainerVariable> variables, Decision validationDecision)
	{
		super(container, variables);
		this.decision = validationDecision;		
	}
	
	public DecisionExpression(NodeDefinition container, List<ContainerVariable> variables, Decision validationDecision)
	{
		super(container, variables);
		this.decision = validationDecision;		
	}	
	
	public Decision getDecision() {
		return decision;
	}
}
