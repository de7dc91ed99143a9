/*
 * Stand-in for the process designer's jPDL XML adapter for decision (a node with an expression), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.jpdl.model.Decision;

public class DecisionDomAdapter extends NodeDomAdapter {

	protected void readNode() {
		super.readNode();
		((Decision) getSemanticElement()).setExpression(getAttribute("expression"));
	}

	protected void initialize() {
		super.initialize();
		Decision decision = (Decision) getSemanticElement();
		if (decision != null) {
			setAttribute("expression", decision.getExpression());
		}
	}

	protected void doModelUpdate(String name, String value) {
		if ("expression".equals(name)) {
			((Decision) getSemanticElement()).setExpression(value);
		} else {
			super.doModelUpdate(name, value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("expression".equals(event.getPropertyName())) {
			setAttribute("expression", (String) event.getNewValue());
		} else {
			super.propertyChange(event);
		}
	}
}
