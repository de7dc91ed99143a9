/*
 * Stand-in for the process designer's generic element adapter, written from the project's callers:
 * it binds any XML element to a GenericElement (name = tag, value = trimmed text, children =
 * generic elements) and mirrors the element's changes back into the DOM.
 */
package org.jbpm.gd.common.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.common.model.SemanticElement;

public class GenericElementXmlAdapter extends XmlAdapter {

	public void initialize(SemanticElement semanticElement) {
		super.initialize(semanticElement);
		if (semanticElement != null) {
			semanticElement.removePropertyChangeListener(this);
			semanticElement.addPropertyChangeListener(this);
		}
	}

	protected void readNode() {
		GenericElement element = (GenericElement) getSemanticElement();
		element.setName(getNode().getNodeName());
		element.setValue(getTextContent());
	}

	protected void initialize() {
		super.initialize();
		GenericElement element = (GenericElement) getSemanticElement();
		if (element == null) {
			return;
		}
		if (element.getValue() != null && element.getValue().length() > 0) {
			setTextContent(element.getValue());
		}
		addElements(element.getGenericElements());
	}

	protected boolean holdsGenericElements() {
		return true;
	}

	protected void doModelAdd(XmlAdapter childAdapter) {
		SemanticElement child = createSemanticElementFor(childAdapter);
		childAdapter.initialize(child);
		((GenericElement) getSemanticElement()).addGenericElement((GenericElement) child);
	}

	protected void doModelRemove(XmlAdapter childAdapter) {
		((GenericElement) getSemanticElement()).removeGenericElement((GenericElement) childAdapter.getSemanticElement());
	}

	protected void doModelUpdate(String name, String value) {
		if ("#text".equals(name) || "#cdata-section".equals(name)) {
			((GenericElement) getSemanticElement()).setValue(getTextContent());
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		if ("value".equals(name)) {
			setTextContent((String) event.getNewValue());
		} else if ("genericElementAdd".equals(name)) {
			addElement((SemanticElement) event.getNewValue());
		} else if ("genericElementRemove".equals(name)) {
			removeElement((SemanticElement) event.getOldValue());
		}
	}
}
