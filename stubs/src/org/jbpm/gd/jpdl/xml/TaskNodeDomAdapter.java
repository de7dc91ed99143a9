/*
 * Stand-in for the process designer's jPDL XML adapter for task-node (a node with tasks), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.Task;
import org.jbpm.gd.jpdl.model.TaskNode;

/**
 * This stub neither reads nor writes the signal, create-tasks or end-tasks attributes of a
 * task-node, unlike the designer's adapter.
 */
public class TaskNodeDomAdapter extends NodeDomAdapter {

	protected Map getNodeTypes() {
		Map nodeTypes = super.getNodeTypes();
		nodeTypes.put("task", "task");
		return nodeTypes;
	}

	protected void initializeContent() {
		addElements(((TaskNode) getSemanticElement()).getTasks());
	}

	protected void doModelAdd(XmlAdapter childAdapter) {
		if ("task".equals(childAdapter.getElementType())) {
			((TaskNode) getSemanticElement()).addTask((Task) read(childAdapter));
		} else {
			super.doModelAdd(childAdapter);
		}
	}

	protected void doModelRemove(XmlAdapter childAdapter) {
		if ("task".equals(childAdapter.getElementType())) {
			((TaskNode) getSemanticElement()).removeTask((Task) childAdapter.getSemanticElement());
		} else {
			super.doModelRemove(childAdapter);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("taskAdd".equals(event.getPropertyName())) {
			addElement((SemanticElement) event.getNewValue());
		} else if ("taskRemove".equals(event.getPropertyName())) {
			removeElement((SemanticElement) event.getOldValue());
		} else {
			super.propertyChange(event);
		}
	}
}
