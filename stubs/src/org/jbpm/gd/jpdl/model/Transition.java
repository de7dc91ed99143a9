/*
 * Stand-in for the process designer's jPDL model (transition), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.common.model.AbstractNamedElement;

public class Transition extends AbstractNamedElement {

	private String to;
	private NodeElement source;
	private Condition condition;
	private final List<ActionElement> actionElements = new ArrayList<ActionElement>();

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		String oldTo = this.to;
		this.to = to;
		firePropertyChange("to", oldTo, to);
	}

	/** The node the transition leaves. It is not kept in the XML: readers set it after loading. */
	public NodeElement getSource() {
		return source;
	}

	public void setSource(NodeElement source) {
		this.source = source;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		Condition oldCondition = this.condition;
		this.condition = condition;
		firePropertyChange("condition", oldCondition, condition);
	}

	/** A copy, never null. */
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
