/*
 * Stand-in for the process designer's jPDL XML adapter for transition (name, to, actions; the condition is written by subclasses), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Syncs name, to and action-element children with the Transition both ways; a condition child is
 * read into the model and cleared on removal, while initialize writes no condition itself.
 */
public class TransitionDomAdapter extends JpdlElementDomAdapter {

	protected void readNode() {
		Transition transition = (Transition) getSemanticElement();
		transition.setName(getAttribute("name"));
		transition.setTo(getAttribute("to"));
	}

	protected void initialize() {
		super.initialize();
		Transition transition = (Transition) getSemanticElement();
		if (transition != null) {
			setAttribute("name", transition.getName());
			setAttribute("to", transition.getTo());
			addElements(transition.getActionElements());
		}
	}

	protected void doModelAdd(XmlAdapter childAdapter) {
		String type = childAdapter.getElementType();
		Transition transition = (Transition) getSemanticElement();
		if ("condition".equals(type)) {
			transition.setCondition((Condition) read(childAdapter));
		} else if (ActionElements.isActionElement(type)) {
			transition.addActionElement((ActionElement) read(childAdapter));
		}
	}

	protected void doModelRemove(XmlAdapter childAdapter) {
		String type = childAdapter.getElementType();
		Transition transition = (Transition) getSemanticElement();
		if ("condition".equals(type)) {
			transition.setCondition(null);
		} else if (ActionElements.isActionElement(type)) {
			transition.removeActionElement((ActionElement) childAdapter.getSemanticElement());
		}
	}

	protected void doModelUpdate(String name, String value) {
		Transition transition = (Transition) getSemanticElement();
		if ("name".equals(name)) {
			transition.setName(value);
		} else if ("to".equals(name)) {
			transition.setTo(value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		if ("name".equals(name) || "to".equals(name)) {
			setAttribute(name, (String) event.getNewValue());
		} else if ("condition".equals(name)) {
			setElement("condition", (SemanticElement) event.getOldValue(), (SemanticElement) event.getNewValue());
		} else if ("actionElementAdd".equals(name)) {
			addElement((SemanticElement) event.getNewValue());
		} else if ("actionElementRemove".equals(name)) {
			removeElement((SemanticElement) event.getOldValue());
		}
	}
}
