/*
 * Stand-in for the process designer's jPDL XML adapter for controller (class and variables), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Syncs the class attribute and variable children with the Controller both ways: DOM edits update
 * the model, and its property events rewrite the DOM.
 */
public class ControllerDomAdapter extends JpdlElementDomAdapter {

	protected void readNode() {
		((Controller) getSemanticElement()).setClassName(getAttribute("class"));
	}

	protected void initialize() {
		super.initialize();
		Controller controller = (Controller) getSemanticElement();
		if (controller != null) {
			setAttribute("class", controller.getClassName());
			addElements(controller.getVariables());
		}
	}

	protected void doModelAdd(XmlAdapter childAdapter) {
		if ("variable".equals(childAdapter.getElementType())) {
			((Controller) getSemanticElement()).addVariable((Variable) read(childAdapter));
		}
	}

	protected void doModelRemove(XmlAdapter childAdapter) {
		if ("variable".equals(childAdapter.getElementType())) {
			((Controller) getSemanticElement()).removeVariable((Variable) childAdapter.getSemanticElement());
		}
	}

	protected void doModelUpdate(String name, String value) {
		if ("class".equals(name)) {
			((Controller) getSemanticElement()).setClassName(value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		if ("className".equals(name)) {
			setAttribute("class", (String) event.getNewValue());
		} else if ("variableAdd".equals(name)) {
			addElement((SemanticElement) event.getNewValue());
		} else if ("variableRemove".equals(name)) {
			removeElement((SemanticElement) event.getOldValue());
		}
	}
}
