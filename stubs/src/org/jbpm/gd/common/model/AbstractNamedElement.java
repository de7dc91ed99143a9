/*
 * Stand-in for the process designer's named element base class, written from the project's
 * callers: setName tells listeners of "name" (old, new).
 */
package org.jbpm.gd.common.model;

public class AbstractNamedElement extends AbstractSemanticElement implements NamedElement {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		firePropertyChange("name", oldName, name);
	}
}
