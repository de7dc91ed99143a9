/*
 * Makes drawing or reattaching an edge use the watchpoint commands, which give unnamed decision or
 * fork transitions a default name. It also stops edges from leaving an end state or arriving at a
 * start state.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.common.command.AbstractEdgeCreateCommand;
import org.jbpm.gd.common.command.AbstractEdgeMoveCommand;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.policy.NodeGraphicalNodeEditPolicy;

/**
 * 
 * Establish proper edge creation command on node by overriding create commands
 */
public class WPNodeGraphicalNodeEditPolicy
    extends NodeGraphicalNodeEditPolicy
{
    protected AbstractEdgeCreateCommand createEdgeCreateCommand()
    {
         return new WPEdgeCreateCommand();
    }

    protected AbstractEdgeMoveCommand createEdgeMoveCommand()
    {
        return new WPEdgeMoveCommand();
    }
    
    protected boolean canStart() {
		// An end-state host can never be an edge's source.
		if (((NotationElement)getHost().getModel()).getSemanticElement() instanceof EndState) {
			return false;
		}
		return true;
    }

	protected boolean canStop() {
		// A start-state host can never be an edge's target.
		if (((NotationElement)getHost().getModel()).getSemanticElement() instanceof StartState) {
			return false;
		}
		return true;
	}

}
