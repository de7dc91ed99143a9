/*
 * End state that limits where it may be placed. Any process definition accepts it, and a
 * NodeDefinition accepts it only when none of its elements is already an EndState. Every other
 * container refuses it.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.ProcessDefinition;

public class WPEndState extends EndState {

    public boolean isPossibleChildOf(NodeElementContainer container) {
    	if (container instanceof ProcessDefinition) {
    		return true;
    	} else if (container instanceof NodeDefinition) {
    		boolean hasEndState = hasEndState(container);
    		if (hasEndState) {
    			return false;
    		} else {
    			return true;
    		}
    	} else {
    		return false;
    	}
    }

    private boolean hasEndState(NodeElementContainer container) {
    	// For a NodeDefinition this goes through its getNodeElements, which lists a group's
    	// children or the single inner node.
    	NodeElement[] childElements = container.getNodeElements();
    	for (NodeElement element: childElements) {
    		if (element instanceof EndState) {
    			return true;
    		}
    	}
    	return false;
    }
}
