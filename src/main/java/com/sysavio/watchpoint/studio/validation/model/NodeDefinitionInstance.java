/*
 * Links a node definition used as a node to the container it sits in, with the container's type
 * fixed by the type parameter so subclasses can return it without casts.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.jpdl.model.NodeElementContainer;

public  abstract class NodeDefinitionInstance<NEC extends NodeElementContainer>
{
   	protected NEC container;
   	protected NodeDefinition nodeInstance;
   	
	/**
	 * Takes the node first and the container second, the reverse of the field order.
	 */
	public NodeDefinitionInstance(NodeDefinition nodeInstance, NEC container)
	{
		this.container=container;
		this.nodeInstance=nodeInstance;		
	}   		
	
	public NEC getContainer() {
		return container;
	}
	
	public NodeDefinition getNodeInstance() {
		return nodeInstance;
	}   	
}
