/*
 * Stand-in for the process designer's jPDL model (event), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.common.model.AbstractSemanticElement;

public class Event extends AbstractSemanticElement {

	private String type;
	private final List<ActionElement> actionElements = new ArrayList<ActionElement>();

	/** For example "node-enter" or "node-leave". */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		String oldType = this.type;
		this.type = type;
		firePropertyChange("type", oldType, type);
	}

	/** A copy, never null, so elements may be removed while walking it. */
	public ActionElement[] getActionElements() {
		return actionElements.toArray(new ActionElement[actionElements.size()]);
	}

	public void addActionElement(ActionElement actionElement) {
		actionElements.add(actionElement);
		firePropertyChange("actionElementAdd", null, actionElement);
	}

	public void removeActionElement(ActionElement actionElement) {
		actionElements.remove(actionElement);
		firePropertyChange("actionElementRemove", actionElement, null);
	}
}
