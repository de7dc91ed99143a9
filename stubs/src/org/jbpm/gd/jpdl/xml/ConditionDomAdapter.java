/*
 * Stand-in for the process designer's jPDL XML adapter for a transition's condition (its expression attribute), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.jpdl.model.Condition;

public class ConditionDomAdapter extends JpdlElementDomAdapter {

	protected void readNode() {
		String expression = getAttribute("expression");
		if (expression == null && getTextContent().length() > 0) {
			// the other jPDL form: <condition>expression</condition>
			expression = getTextContent();
		}
		((Condition) getSemanticElement()).setExpression(expression);
	}

	protected void initialize() {
		super.initialize();
		Condition element = (Condition) getSemanticElement();
		if (element != null) {
			setAttribute("expression", element.getExpression());
		}
	}

	protected void doModelUpdate(String name, String value) {
		if ("expression".equals(name)) {
			((Condition) getSemanticElement()).setExpression(value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("expression".equals(event.getPropertyName())) {
			setAttribute("expression", (String) event.getNewValue());
		}
	}
}
