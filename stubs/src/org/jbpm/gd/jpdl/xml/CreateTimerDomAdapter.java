/*
 * Stand-in for the process designer's jPDL XML adapter for create-timer (name, due date and its action), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.CreateTimer;

/**
 * Syncs the name and duedate attributes and a single action child with the CreateTimer both ways;
 * removing the action element sets the model's action to null.
 */
public class CreateTimerDomAdapter extends JpdlElementDomAdapter {

	protected void readNode() {
		CreateTimer timer = (CreateTimer) getSemanticElement();
		timer.setName(getAttribute("name"));
		timer.setDueDate(getAttribute("duedate"));
	}

	protected void initialize() {
		super.initialize();
		CreateTimer timer = (CreateTimer) getSemanticElement();
		if (timer != null) {
			setAttribute("name", timer.getName());
			setAttribute("duedate", timer.getDueDate());
			addElement(timer.getAction());
		}
	}

	protected void doModelAdd(XmlAdapter childAdapter) {
		if ("action".equals(childAdapter.getElementType())) {
			((CreateTimer) getSemanticElement()).setAction((Action) read(childAdapter));
		}
	}

	protected void doModelRemove(XmlAdapter childAdapter) {
		if ("action".equals(childAdapter.getElementType())) {
			((CreateTimer) getSemanticElement()).setAction(null);
		}
	}

	protected void doModelUpdate(String name, String value) {
		CreateTimer timer = (CreateTimer) getSemanticElement();
		if ("name".equals(name)) {
			timer.setName(value);
		} else if ("duedate".equals(name)) {
			timer.setDueDate(value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		if ("name".equals(name)) {
			setAttribute("name", (String) event.getNewValue());
		} else if ("dueDate".equals(name)) {
			setAttribute("duedate", (String) event.getNewValue());
		} else if ("action".equals(name)) {
			setElement("action", (SemanticElement) event.getOldValue(), (SemanticElement) event.getNewValue());
		}
	}
}
