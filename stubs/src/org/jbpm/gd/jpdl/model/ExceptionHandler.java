/*
 * Stand-in for the process designer's jPDL model (exception-handler), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.AbstractSemanticElement;

public class ExceptionHandler extends AbstractSemanticElement {

	private String exceptionClass;

	public String getExceptionClass() {
		return exceptionClass;
	}

	public void setExceptionClass(String exceptionClass) {
		String old = this.exceptionClass;
		this.exceptionClass = exceptionClass;
		firePropertyChange("exceptionClass", old, exceptionClass);
	}

}
