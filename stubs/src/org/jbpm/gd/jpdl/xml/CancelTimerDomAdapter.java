/*
 * Stand-in for the process designer's jPDL XML adapter for cancel-timer (its name), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.jpdl.model.CancelTimer;

public class CancelTimerDomAdapter extends JpdlElementDomAdapter {

	protected void readNode() {
		((CancelTimer) getSemanticElement()).setName(getAttribute("name"));
	}

	protected void initialize() {
		super.initialize();
		CancelTimer element = (CancelTimer) getSemanticElement();
		if (element != null) {
			setAttribute("name", element.getName());
		}
	}

	protected void doModelUpdate(String name, String value) {
		if ("name".equals(name)) {
			((CancelTimer) getSemanticElement()).setName(value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("name".equals(event.getPropertyName())) {
			setAttribute("name", (String) event.getNewValue());
		}
	}
}
