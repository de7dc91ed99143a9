/*
 * Stand-in for the process designer's jPDL XML adapter for task (name, description and controller), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.Description;
import org.jbpm.gd.jpdl.model.Task;

public class TaskDomAdapter extends JpdlElementDomAdapter {

	/**
	 * Only the name attribute is read in this stub; the designer's adapter also reads other task
	 * attributes, such as due-date, blocking and priority.
	 */
	protected void readNode() {
		((Task) getSemanticElement()).setName(getAttribute("name"));
	}

	protected void initialize() {
		super.initialize();
		Task task = (Task) getSemanticElement();
		if (task != null) {
			setAttribute("name", task.getName());
			addElement(task.getDescription());
			addElement(task.getController());
		}
	}

	protected void doModelAdd(XmlAdapter childAdapter) {
		if ("controller".equals(childAdapter.getElementType())) {
			((Task) getSemanticElement()).setController((Controller) read(childAdapter));
		} else if ("description".equals(childAdapter.getElementType())) {
			((Task) getSemanticElement()).setDescription((Description) read(childAdapter));
		}
	}

	protected void doModelRemove(XmlAdapter childAdapter) {
		if ("controller".equals(childAdapter.getElementType())) {
			((Task) getSemanticElement()).setController(null);
		} else if ("description".equals(childAdapter.getElementType())) {
			((Task) getSemanticElement()).setDescription(null);
		}
	}

	protected void doModelUpdate(String name, String value) {
		if ("name".equals(name)) {
			((Task) getSemanticElement()).setName(value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		if ("name".equals(name)) {
			setAttribute("name", (String) event.getNewValue());
		} else if ("controller".equals(name) || "description".equals(name)) {
			setElement(name, (SemanticElement) event.getOldValue(), (SemanticElement) event.getNewValue());
		}
	}
}
