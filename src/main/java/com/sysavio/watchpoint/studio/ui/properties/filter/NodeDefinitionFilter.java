package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Provides a light implementation check that a model
 * element is a node definition.
 *
 */
public class NodeDefinitionFilter extends WPPropertyFilter {
    
    /**
     * A plain type check. The container is ignored, so node definitions match at any level.
     */
    protected boolean selectModelElement(SemanticElement modelElement) {
		return modelElement instanceof NodeDefinition;
	}

}
