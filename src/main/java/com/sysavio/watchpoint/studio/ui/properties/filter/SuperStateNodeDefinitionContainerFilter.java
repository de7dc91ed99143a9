package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Used to determine if properties are to be returned for
 * manipulation of a specified node definition.
 *
 */
public class SuperStateNodeDefinitionContainerFilter extends WPPropertyFilter {

	/**
	 * Matches node definitions of type SuperState. Unlike the container filters, this one never
	 * looks at the container.
	 */
	protected boolean selectModelElement(SemanticElement modelElement) {
		if (modelElement == null)
			return false;
				
		if(modelElement instanceof NodeDefinition) {
			NodeDefinition nodeDef = (NodeDefinition)modelElement;
			if(nodeDef.getNodeType() == NodeDefinitionType.SuperState)
				return true;
		}
		
		return false;
	}

}
