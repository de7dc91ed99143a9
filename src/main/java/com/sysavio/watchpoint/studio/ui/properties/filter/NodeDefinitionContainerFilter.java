/*
 * Accepts a selected node definition only when its container is a node definition with the same
 * name. Everything is rejected when the container is missing or of another type.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Determines whether a specified element contains a specified node definition.
 *
 */
public class NodeDefinitionContainerFilter extends WPPropertyFilter {
    protected boolean selectModelElement(SemanticElement modelElement) {
        if(container == null)
        	return false;
        
        if(!(container instanceof NodeDefinition))
            	return false;
        
        NodeDefinition nodeDef = (NodeDefinition)container;
       
        // Matching is by name, not identity: any node definition whose name equals the container's
        // passes.
        if(modelElement instanceof NodeDefinition &&
            nodeDef.getName().equals(((NodeDefinition)modelElement).getName())) 
                return true;
        
        return false;
    }
}
