/*
 * Fixes the container type to NodeDefinition, for a node definition used inside another node
 * definition.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

public class SuperStateNodeDefinitionInstance  extends NodeDefinitionInstance<NodeDefinition>
{	
	public SuperStateNodeDefinitionInstance(NodeDefinition nodeInstance, NodeDefinition container)
	{
		super(nodeInstance, container);
	}	
}
