/*
 * Accepts duration elements that have a container, but never automatic task nodes. When both the
 * element and its container are node definitions, their names must be equal.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Filter applied when determining whether a duration section
 * should be invoked.
 *
 */
public class DurationSectionFilter extends WPPropertyFilter {	
	protected boolean selectModelElement(SemanticElement modelElement) {
		if(!(modelElement instanceof IDurationElement)) {
			return false;
		}		
		
		if(container == null) {
			return false;
		}
		
		// Names are compared with equals, so a nested definition with a different name is rejected
		// and only the container's own definition passes.
		if(modelElement instanceof NodeDefinition && container instanceof NodeDefinition) {
			NodeDefinition myNodeDef = (NodeDefinition)container;			
			if(!((NodeDefinition)modelElement).getName().equals(myNodeDef.getName()))
				return false;
		}
		
        // Rejects automatic task nodes even when they implement IDurationElement and passed the
        // earlier checks.
        if(modelElement instanceof AutomaticTaskNode)
			return false;
		
		return true;
	}
}
