/*
 * Stand-in for the process designer's jPDL model (decision), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

public class Decision extends AbstractNode {

	private String expression;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		String oldExpression = this.expression;
		this.expression = expression;
		firePropertyChange("expression", oldExpression, expression);
	}

	public String getNamePrefix() {
		return "decision";
	}
}
