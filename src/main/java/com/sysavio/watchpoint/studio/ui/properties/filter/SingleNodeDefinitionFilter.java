/*
 * Accepts a selected element only when it is a node definition whose node type is SingleNode. The
 * container is ignored, and null or other element types are rejected.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

public class SingleNodeDefinitionFilter extends WPPropertyFilter {
	protected boolean selectModelElement(SemanticElement modelElement) {
			
		if(!(modelElement instanceof NodeDefinition))
			return false;
			
		NodeDefinition nodeDef = (NodeDefinition)modelElement;
		if(nodeDef.getNodeType() == NodeDefinitionType.SingleNode)
			return true;
			
		return false;
	}
}
