/*
 * Stand-in for the process designer's jPDL XML adapter for exception-handler (its exception class), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.jpdl.model.ExceptionHandler;

/**
 * Syncs only the exception-class attribute with the ExceptionHandler, both ways.
 */
public class ExceptionHandlerDomAdapter extends JpdlElementDomAdapter {

	protected void readNode() {
		((ExceptionHandler) getSemanticElement()).setExceptionClass(getAttribute("exception-class"));
	}

	protected void initialize() {
		super.initialize();
		ExceptionHandler element = (ExceptionHandler) getSemanticElement();
		if (element != null) {
			setAttribute("exception-class", element.getExceptionClass());
		}
	}

	protected void doModelUpdate(String name, String value) {
		if ("exception-class".equals(name)) {
			((ExceptionHandler) getSemanticElement()).setExceptionClass(value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("exceptionClass".equals(event.getPropertyName())) {
			setAttribute("exception-class", (String) event.getNewValue());
		}
	}
}
