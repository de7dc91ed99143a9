/*
 * Stand-in for the process designer's jPDL XML adapter for start-state (a node with a task), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Task;

/**
 * Adds one task child to the node adapter, written via initializeContent; removing it nulls the
 * task, and other cases go to NodeDomAdapter.
 */
public class StartStateDomAdapter extends NodeDomAdapter {

	protected Map getNodeTypes() {
		Map nodeTypes = super.getNodeTypes();
		nodeTypes.put("task", "task");
		return nodeTypes;
	}

	protected void initializeContent() {
		addElement(((StartState) getSemanticElement()).getTask());
	}

	protected void doModelAdd(XmlAdapter childAdapter) {
		if ("task".equals(childAdapter.getElementType())) {
			((StartState) getSemanticElement()).setTask((Task) read(childAdapter));
		} else {
			super.doModelAdd(childAdapter);
		}
	}

	protected void doModelRemove(XmlAdapter childAdapter) {
		if ("task".equals(childAdapter.getElementType())) {
			((StartState) getSemanticElement()).setTask(null);
		} else {
			super.doModelRemove(childAdapter);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("task".equals(event.getPropertyName())) {
			setElement("task", (SemanticElement) event.getOldValue(), (SemanticElement) event.getNewValue());
		} else {
			super.propertyChange(event);
		}
	}
}
