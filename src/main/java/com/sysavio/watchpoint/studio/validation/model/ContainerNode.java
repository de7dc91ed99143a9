/*
 * Validation context pairing one node with its enclosing container and that container's variables;
 * the two constructors limit the container to a workflow template or a node definition.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.List;

import org.jbpm.gd.jpdl.model.NodeElement;

public class ContainerNode extends ContainerValidationContext
{	
	protected NodeElement node;
			
	public ContainerNode(WorkflowTemplate container, List<ContainerVariable> variables, NodeElement validationNode)
	{
		super(container, variables);
		this.node = validationNode;		
	}
	
	/**
	 * Same as the template overload except for the container type, which decides what
	 * isNodeDefinitionContainer reports.
	 */
	public ContainerNode(NodeDefinition container, List<ContainerVariable> variables, NodeElement validationNode)
	{
		super(container, variables);
		this.node = validationNode;		
	}		
	
	public NodeElement getNode() {
		return node;
	}
}
