package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.part.NodeGraphicalEditPart;

/**
 * Extends the notation element node edit part to fill in functionality related to 
 * node renaming by installing a direct edit policy on nodes.
 *
 */
public abstract class WPNodeGraphicalEditPart extends NodeGraphicalEditPart {
    private static final String DIRECT_EDIT_POLICY = "DirectEditPolicy";

	/**
	 * @param element
	 */
	public WPNodeGraphicalEditPart(NotationElement element) {
		super(element);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	@Override
	protected void createEditPolicies() {
		// Super runs first, so installing under the same "DirectEditPolicy" role replaces any base
		// policy with the validating one.
		super.createEditPolicies();
		installEditPolicy(DIRECT_EDIT_POLICY, new WPDirectEditPolicy());
	}
}
