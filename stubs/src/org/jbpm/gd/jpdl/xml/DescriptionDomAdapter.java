/*
 * Stand-in for the process designer's jPDL XML adapter for description (its text), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.jpdl.model.Description;

/**
 * Mirrors the element's text, plain or CDATA, into the Description and back.
 */
public class DescriptionDomAdapter extends JpdlElementDomAdapter {

	protected void readNode() {
		((Description) getSemanticElement()).setDescription(getTextContent());
	}

	protected void initialize() {
		super.initialize();
		Description description = (Description) getSemanticElement();
		if (description != null) {
			setTextContent(description.getDescription());
		}
	}

	protected void doModelUpdate(String name, String value) {
		if ("#text".equals(name) || "#cdata-section".equals(name)) {
			((Description) getSemanticElement()).setDescription(getTextContent());
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("description".equals(event.getPropertyName())) {
			setTextContent((String) event.getNewValue());
		}
	}
}
