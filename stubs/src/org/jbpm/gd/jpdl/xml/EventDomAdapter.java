/*
 * Stand-in for the process designer's jPDL XML adapter for event (type and action elements), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.Event;

/**
 * Syncs the type attribute and action-element children with the Event both ways, using
 * ActionElements to decide which child tags count as actions.
 */
public class EventDomAdapter extends JpdlElementDomAdapter {

	protected void readNode() {
		((Event) getSemanticElement()).setType(getAttribute("type"));
	}

	protected void initialize() {
		super.initialize();
		Event event = (Event) getSemanticElement();
		if (event != null) {
			setAttribute("type", event.getType());
			addElements(event.getActionElements());
		}
	}

	protected void doModelAdd(XmlAdapter childAdapter) {
		if (ActionElements.isActionElement(childAdapter.getElementType())) {
			((Event) getSemanticElement()).addActionElement((ActionElement) read(childAdapter));
		}
	}

	protected void doModelRemove(XmlAdapter childAdapter) {
		if (ActionElements.isActionElement(childAdapter.getElementType())) {
			((Event) getSemanticElement()).removeActionElement((ActionElement) childAdapter.getSemanticElement());
		}
	}

	protected void doModelUpdate(String name, String value) {
		if ("type".equals(name)) {
			((Event) getSemanticElement()).setType(value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		if ("type".equals(name)) {
			setAttribute("type", (String) event.getNewValue());
		} else if ("actionElementAdd".equals(name)) {
			addElement((SemanticElement) event.getNewValue());
		} else if ("actionElementRemove".equals(name)) {
			removeElement((SemanticElement) event.getOldValue());
		}
	}
}
