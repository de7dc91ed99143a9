/*
 * Stand-in for the process designer's jPDL model (task), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.AbstractNamedElement;

public class Task extends AbstractNamedElement implements DescribableElement {

	private Controller controller;
	private Description description;

	public Description getDescription() {
		return description;
	}

	public void setDescription(Description description) {
		Description oldDescription = this.description;
		this.description = description;
		firePropertyChange("description", oldDescription, description);
	}

	public Controller getController() {
		return controller;
	}

	public void setController(Controller controller) {
		Controller oldController = this.controller;
		this.controller = controller;
		firePropertyChange("controller", oldController, controller);
	}
}
