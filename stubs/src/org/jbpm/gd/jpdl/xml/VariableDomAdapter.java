/*
 * Stand-in for the process designer's jPDL XML adapter for variable (name, access, mapped name), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.jpdl.model.Variable;

/**
 * Syncs the name, access and mapped-name attributes with the Variable both ways; the model reports
 * the last one as mappedName.
 */
public class VariableDomAdapter extends JpdlElementDomAdapter {

	protected void readNode() {
		Variable variable = (Variable) getSemanticElement();
		variable.setName(getAttribute("name"));
		variable.setAccess(getAttribute("access"));
		variable.setMappedName(getAttribute("mapped-name"));
	}

	protected void initialize() {
		super.initialize();
		Variable variable = (Variable) getSemanticElement();
		if (variable != null) {
			setAttribute("name", variable.getName());
			setAttribute("access", variable.getAccess());
			setAttribute("mapped-name", variable.getMappedName());
		}
	}

	protected void doModelUpdate(String name, String value) {
		Variable variable = (Variable) getSemanticElement();
		if ("name".equals(name)) {
			variable.setName(value);
		} else if ("access".equals(name)) {
			variable.setAccess(value);
		} else if ("mapped-name".equals(name)) {
			variable.setMappedName(value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		if ("name".equals(name) || "access".equals(name)) {
			setAttribute(name, (String) event.getNewValue());
		} else if ("mappedName".equals(name)) {
			setAttribute("mapped-name", (String) event.getNewValue());
		}
	}
}
