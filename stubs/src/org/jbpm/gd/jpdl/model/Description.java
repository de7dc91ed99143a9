/*
 * Stand-in for the process designer's jPDL model (description), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.AbstractSemanticElement;

public class Description extends AbstractSemanticElement {

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		String old = this.description;
		this.description = description;
		firePropertyChange("description", old, description);
	}

}
