/*
 * Stand-in for the process designer's jPDL XML adapter for any jPDL element (the common base), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;

/**
 * After reading the DOM into its element, the adapter follows the element's changes.
 */
public abstract class JpdlElementDomAdapter extends XmlAdapter {

	public void initialize(SemanticElement semanticElement) {
		super.initialize(semanticElement);
		if (semanticElement != null) {
			semanticElement.removePropertyChangeListener(this);
			semanticElement.addPropertyChangeListener(this);
		}
	}

	/** Creates the semantic element for a child and reads the child's DOM into it. */
	protected SemanticElement read(XmlAdapter childAdapter) {
		SemanticElement element = createSemanticElementFor(childAdapter);
		childAdapter.initialize(element);
		return element;
	}
}
