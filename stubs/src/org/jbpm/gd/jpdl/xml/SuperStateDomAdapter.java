/*
 * Stand-in for the process designer's jPDL XML adapter for super-state (a node holding nodes), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.SuperState;

public class SuperStateDomAdapter extends NodeDomAdapter {

	/** The jPDL node tags, each of node type "node-element". */
	static void putNodeElementTypes(Map nodeTypes) {
		// Only six tags are mapped here, so children tagged node, state, task-node, process-state
		// or mail-node, which jPDL defines as nodes, never reach the model in this stub.
		for (String tag : new String[] { "start-state", "end-state", "decision", "fork", "join", "super-state" }) {
			nodeTypes.put(tag, "node-element");
		}
	}

	protected Map getNodeTypes() {
		Map nodeTypes = super.getNodeTypes();
		putNodeElementTypes(nodeTypes);
		return nodeTypes;
	}

	protected void initializeContent() {
		addElements(((SuperState) getSemanticElement()).getNodeElements());
	}

	protected void doModelAdd(XmlAdapter childAdapter) {
		if ("node-element".equals(getNodeType(childAdapter.getElementType()))) {
			((SuperState) getSemanticElement()).addNodeElement((NodeElement) read(childAdapter));
		} else {
			super.doModelAdd(childAdapter);
		}
	}

	protected void doModelRemove(XmlAdapter childAdapter) {
		if ("node-element".equals(getNodeType(childAdapter.getElementType()))) {
			((SuperState) getSemanticElement()).removeNodeElement((NodeElement) childAdapter.getSemanticElement());
		} else {
			super.doModelRemove(childAdapter);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("nodeElementAdd".equals(event.getPropertyName())) {
			addElement((SemanticElement) event.getNewValue());
		} else if ("nodeElementRemove".equals(event.getPropertyName())) {
			removeElement((SemanticElement) event.getOldValue());
		} else {
			super.propertyChange(event);
		}
	}
}
