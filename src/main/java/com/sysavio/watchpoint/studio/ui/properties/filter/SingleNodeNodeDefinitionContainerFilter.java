package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * <code>SingleNodeNodeDefinitionContainerFilter</code>
 * determines whether an object can contain another
 * node definition.
 * <pre>
 * Requirements:
 * 1. only a single node definition can contain node items
 * </pre>
 *
 */
public class SingleNodeNodeDefinitionContainerFilter extends WPPropertyFilter {
	/**
	 * Matches elements that are not node definitions and sit directly in a SingleNode node
	 * definition. A null element, a definition itself, or any other container gives false.
	 */
	protected boolean selectModelElement(SemanticElement modelElement) {
		if (container == null)
			return false;
		
		NodeElementContainer myContainer = container;
		
		if(modelElement != null) {
			if(modelElement instanceof NodeDefinition)
				return false;
		
			if(!(myContainer instanceof NodeDefinition))
				return false;
		
			NodeDefinition nodeDef = (NodeDefinition)myContainer;
			if(nodeDef.getNodeType() == NodeDefinitionType.SingleNode)
				return true;
		}
		
		return false;
	}	
}
