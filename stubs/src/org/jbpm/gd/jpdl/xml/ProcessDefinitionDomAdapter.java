/*
 * Stand-in for the process designer's jPDL XML adapter for process-definition (the root: name and nodes), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.ProcessDefinition;

public class ProcessDefinitionDomAdapter extends JpdlElementDomAdapter {

	protected Map getNodeTypes() {
		Map nodeTypes = super.getNodeTypes();
		SuperStateDomAdapter.putNodeElementTypes(nodeTypes);
		return nodeTypes;
	}

	protected void readNode() {
		((ProcessDefinition) getSemanticElement()).setName(getAttribute("name"));
	}

	protected void initialize() {
		super.initialize();
		ProcessDefinition processDefinition = (ProcessDefinition) getSemanticElement();
		if (processDefinition != null) {
			setAttribute("name", processDefinition.getName());
			addElements(processDefinition.getNodeElements());
		}
	}

	/**
	 * Only children whose tag maps to "node-element" reach the model in this stub; the designer's
	 * adapter also adds other root children, such as swimlanes, actions, events and tasks, to the
	 * process definition.
	 */
	protected void doModelAdd(XmlAdapter childAdapter) {
		if ("node-element".equals(getNodeType(childAdapter.getElementType()))) {
			((ProcessDefinition) getSemanticElement()).addNodeElement((NodeElement) read(childAdapter));
		}
	}

	protected void doModelRemove(XmlAdapter childAdapter) {
		if ("node-element".equals(getNodeType(childAdapter.getElementType()))) {
			((ProcessDefinition) getSemanticElement()).removeNodeElement((NodeElement) childAdapter.getSemanticElement());
		}
	}

	protected void doModelUpdate(String name, String value) {
		if ("name".equals(name)) {
			((ProcessDefinition) getSemanticElement()).setName(value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		if ("name".equals(name)) {
			setAttribute("name", (String) event.getNewValue());
		} else if ("nodeElementAdd".equals(name)) {
			addElement((SemanticElement) event.getNewValue());
		} else if ("nodeElementRemove".equals(name)) {
			removeElement((SemanticElement) event.getOldValue());
		}
	}
}
