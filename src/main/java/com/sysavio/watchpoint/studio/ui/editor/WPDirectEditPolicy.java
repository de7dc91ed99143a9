/*
 * Validates a name typed into a diagram's in-place editor and wraps it in a ChangeNameCommand for
 * the host's semantic element. The trimmed editor value is rejected by throwing
 * StudioRuntimeException if it is blank for an element whose name is mandatory, or if a node
 * element would take a name already held by another node in its root container. Otherwise the
 * rename command is returned for the framework to run.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.DirectEditRequest;
import org.jbpm.gd.common.command.ChangeNameCommand;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.policy.DirectEditPolicy;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.notation.JpdlRootContainer;

/**
 * OVerride base JPDL Direct Edit Policy to be able to validate name of node target elements
 * to be unique.
 *
 */
public class WPDirectEditPolicy extends DirectEditPolicy {

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected Command getDirectEditCommand(DirectEditRequest edit) {
		// Trimming first means "  " counts as blank and " A " is checked and saved as "A".
		String name = edit.getCellEditor().getValue().toString().trim();
		NamedElement node = (NamedElement) ((NotationElement)getHost().getModel()).getSemanticElement();
		if (node.isNameMandatory() && "".equals(name)) {
			throw new StudioRuntimeException("Name cannot be blank.");
		}
        // check for duplicate name level 1
		if (node instanceof NodeElement) {
			final Object parent = getHost().getParent().getModel();
			// Keeping the current name skips the lookup, so a node never clashes with itself; the
			// check applies only when the parent is a JpdlRootContainer holding a
			// NodeElementContainer.
			if (name.equals(node.getName()) == false && parent instanceof JpdlRootContainer && 
				((JpdlRootContainer) parent).getSemanticElement() instanceof NodeElementContainer && 
				((NodeElementContainer) (((JpdlRootContainer) parent).getSemanticElement())).getNodeElementByName(name) != null) {
			throw new StudioRuntimeException("There is already a node named " + name + ".");				
			}
		}
		ChangeNameCommand cncmd = new ChangeNameCommand();
		cncmd.setNamedElement(node);
		cncmd.setName(name);
		return cncmd;
	}
	
}
