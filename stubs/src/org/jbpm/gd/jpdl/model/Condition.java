/*
 * Stand-in for the process designer's jPDL model (a transition's condition), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.AbstractSemanticElement;

public class Condition extends AbstractSemanticElement {

	private String expression;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		String old = this.expression;
		this.expression = expression;
		firePropertyChange("expression", old, expression);
	}

}
