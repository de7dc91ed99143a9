/*
 * Shows the custom action section only for an automatic task node selected inside a container. The
 * node is rejected when that container is a SingleNode definition.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Prevents invocation of the custom action section.
 *
 */
public class CustomActionFilter extends WPPropertyFilter {
	
	protected boolean selectModelElement(SemanticElement modelElement) {		
		// container is set by WPPropertyFilter.select; null means the selection had no node
		// container.
		if(container == null)
			return false;
        
		// nodeDefType stays null for containers that are not node definitions, so only a
		// NodeDefinition container can trigger the SingleNode rejection.
		NodeDefinitionType nodeDefType = (container instanceof NodeDefinition)
				? ((NodeDefinition)container).getNodeType() : null;
        
		if(!(modelElement instanceof AutomaticTaskNode)) 
            return false;
		
		if(container instanceof NodeDefinition && nodeDefType == NodeDefinitionType.SingleNode)
			return false;
		
		return true;
	}

}
