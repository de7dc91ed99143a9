/*
 * Stand-in for the process designer's named element base class, written from the project's
 * callers: setName tells listeners of "name" (old, new).
 */
package org.jbpm.gd.common.model;

import org.jbpm.gd.common.registry.ElementRegistry;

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

	public boolean isNameMandatory() {
		return false;
	}

	/** The label registered for the element's id, else its XML tag, else its class name. */
	public String getLabel() {
		ElementRegistry registry = ElementRegistry.getInstance();
		String label = registry.getLabel(getElementId());
		if (label == null) {
			label = registry.getTag(getElementId());
		}
		return label != null ? label : getClass().getSimpleName();
	}
}
