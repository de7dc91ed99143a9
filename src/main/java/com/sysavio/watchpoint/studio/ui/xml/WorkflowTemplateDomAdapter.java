/*
 * Adapts the process-definition DOM adapter to a WorkflowTemplate with task elements and
 * protection keys. Element names are mapped to adapter types, DOM additions and removals are
 * mirrored into the template's node and protection-key lists, and model events for protection keys
 * and the version are written back to the DOM. Anything not handled here falls through to the base
 * adapter.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import com.sysavio.watchpoint.studio.ui.model.ProtectionKey;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.xml.ProcessDefinitionDomAdapter;

/**
 * @see com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate
 */
public class WorkflowTemplateDomAdapter extends ProcessDefinitionDomAdapter {

	public Map getNodeTypes() {
		Map nodeTypes = super.getNodeTypes();
		// Three element names share the node-element type, while protection-key keeps its own;
		// entries are put into the map returned by the base class.
		nodeTypes.put("nodeDefinition", "node-element");
		nodeTypes.put("auto-task", "node-element");
		nodeTypes.put("manual-task", "node-element");
		nodeTypes.put("protection-key", "protection-key");
		return nodeTypes;
	}
	
	/**
	 * @see org.jbpm.gd.common.xml.AbstractXmlAdapter#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		// pkAdd and pkRemove add or remove the key's element; version is written as an attribute
		// via toString.
		if ("pkAdd".equals(pce.getPropertyName())) {
			this.addElement((ProtectionKey)pce.getNewValue());
			
		} else if ("pkRemove".equals(pce.getPropertyName())) {
			this.removeElement((ProtectionKey)pce.getOldValue());
			
		} else if ("version".equals(pce.getPropertyName())) {
			this.setAttribute("version", pce.getNewValue().toString());
			
		} else {
			super.propertyChange(pce);
		}
	}

	/**
	 * @see org.jbpm.gd.jpdl.xml.DomModelAdapter#doModelUpdate(java.lang.String, java.lang.String)
	 */
	protected void doModelUpdate(String attrname, String attrvalue) {
		WorkflowTemplate workflowTemplate = (WorkflowTemplate) getSemanticElement();
		if ("version".equals(attrname)) {
			// A non-numeric version makes Integer.parseInt throw NumberFormatException.
			workflowTemplate.setVersion(Integer.parseInt(attrvalue));
		} else {
			super.doModelUpdate(attrname, attrvalue);
		}
	}

	/**
	* @see org.jbpm.gd.common.xml.AbstractXmlAdapter#doModelAdd(org.jbpm.gd.common.xml.XmlAdapter)
	*/
	protected void doModelAdd(XmlAdapter xmlAdapter) {
		
		String nodeType = xmlAdapter.getElementType();      

		SemanticElement se = createSemanticElementFor(xmlAdapter);
		// When no semantic element can be made, the add is dropped, including for types the base
		// class would handle.
		if (se == null) {
			return;
		}
			
		WorkflowTemplate workflowTemplate = (WorkflowTemplate) getSemanticElement();
		if ("protection-key".equals(nodeType)) {
			// Each adapter is initialized with its new element before that element joins the
			// template's list.
			xmlAdapter.initialize(se);
			workflowTemplate.addProtectionKey((ProtectionKey) se);
			
		} else if ("auto-task".equals(nodeType) ||
					"manual-task".equals(nodeType) ||
					"nodeDefinition".equals(nodeType)) {
			xmlAdapter.initialize(se);
			// add node element to the Node list
			workflowTemplate.addNodeElement((AbstractNode) se);

		} else {
			super.doModelAdd(xmlAdapter);
		}
	}

	/**
	* @see org.jbpm.gd.common.xml.AbstractXmlAdapter#doModelRemove(org.jbpm.gd.common.xml.XmlAdapter)
	*/
	protected void doModelRemove(XmlAdapter xmlAdapter) {
	
	   String nodeType = xmlAdapter.getElementType();
	
	   WorkflowTemplate workflowTemplate = (WorkflowTemplate) getSemanticElement();
	
	   // Removal also accepts node-element, the type shared by the three task names, and takes the
	   // element from the adapter rather than creating one.
	   if ("protection-key".equals(nodeType)) {
		   ProtectionKey pk = (ProtectionKey) xmlAdapter.getSemanticElement();
		   workflowTemplate.removeProtectionKey(pk);
			
		} else if ("auto-task".equals(nodeType) ||
					"manual-task".equals(nodeType) ||
					"nodeDefinition".equals(nodeType) ||
					"node-element".equals(nodeType)) {
			AbstractNode nodeElement = (AbstractNode) xmlAdapter.getSemanticElement();
			workflowTemplate.removeNodeElement(nodeElement);

		} else {
		   super.doModelRemove(xmlAdapter);
	   }
	}
}
