package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.part.LabelGraphicalEditPart;
import org.jbpm.gd.common.policy.LabelGraphicalNodeEditPolicy;

/**
 * Extends base LabelGraphicalEditPart to add a direct edit policy with validation
 * for watchpoint node name.
 *
 */
public class WPLabelGraphicalEditPart extends LabelGraphicalEditPart {

	/**
	 * @param element
	 */
	public WPLabelGraphicalEditPart(NotationElement element) {
		super(element);
	}

	/**
	 * No super call, so these two are the only policies installed; direct edits on labels go
	 * through name validation.
	 */
	protected void createEditPolicies() {
	    installEditPolicy("DirectEditPolicy", new WPDirectEditPolicy());
	    installEditPolicy("GraphicalNodeEditPolciy", new LabelGraphicalNodeEditPolicy());
	}
}
