package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Transition that skips adding an Action whose ref name is already present, and that looks up and
 * removes actions by ref name.
 */
public class WPTransition extends Transition {

	@Override
	public void addActionElement(ActionElement actionElement) {
		// Non-Action elements, and Actions with a null ref name, are always added, because
		// hasAction never matches null.
		if (actionElement instanceof Action) {
			String refName = ((Action) actionElement).getRefName();
			if (hasAction(refName)) {
				return;
			}
		}
		super.addActionElement(actionElement);
	}

	public void removeAction(String refName) {
		// Only the first Action with the ref name is removed; with no match the transition is left
		// unchanged.
		ActionElement element = getAction(refName);
		if (element != null) {
			super.removeActionElement(element);
		}
	}

	public boolean hasAction(String refName) {
		ActionElement[] elements = getActionElements();
		for (ActionElement element: elements) {
			if (element instanceof Action) {
				String elementRefName = ((Action) element).getRefName();
				// Actions with a null ref name never match.
				if (elementRefName != null && elementRefName.equals(refName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public ActionElement getAction(String refName) {
		ActionElement[] elements = getActionElements();
		for (ActionElement element: elements) {
			if (element instanceof Action) {
				String elementRefName = ((Action) element).getRefName();
				if (elementRefName != null && elementRefName.equals(refName)) {
					return element;
				}
			}
		}
		return null;
	}
}
