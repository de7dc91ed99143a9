/*
 * Stand-in for the process designer's generic element, written from the project's callers: a free
 * XML element kept as its tag (the name), its text (the value) and its child elements.
 */
package org.jbpm.gd.common.model;

import java.util.ArrayList;
import java.util.List;

public class GenericElement extends AbstractNamedElement {

	private String value;
	private final List<GenericElement> genericElements = new ArrayList<GenericElement>();

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		String oldValue = this.value;
		this.value = value;
		firePropertyChange("value", oldValue, value);
	}

	/** A copy, never null, so callers may remove children while walking it. */
	public GenericElement[] getGenericElements() {
		return genericElements.toArray(new GenericElement[genericElements.size()]);
	}

	public void addGenericElement(GenericElement element) {
		genericElements.add(element);
		firePropertyChange("genericElementAdd", null, element);
	}

	public void removeGenericElement(GenericElement element) {
		genericElements.remove(element);
		firePropertyChange("genericElementRemove", element, null);
	}
}
