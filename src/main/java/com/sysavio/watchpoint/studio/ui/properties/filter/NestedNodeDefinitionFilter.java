package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * This filter allows all node definitions except the 
 * node definition that internally contains this element.
 *
 */
public class NestedNodeDefinitionFilter extends WPPropertyFilter {

	/**
	 * Inside a node definition, matches every other node definition, compared by name. Outside
	 * one, nothing matches.
	 */
	protected boolean selectModelElement(SemanticElement modelElement) {
		
		if(container == null || !(container instanceof NodeDefinition))
			return false;
		
		NodeDefinition myNodeDefinition = (NodeDefinition)container;
		
		if(modelElement instanceof NodeDefinition &&
			!(myNodeDefinition.getName().equals(((NodeDefinition)modelElement).getName())))
			return true;
		
		return false;
	}

}
