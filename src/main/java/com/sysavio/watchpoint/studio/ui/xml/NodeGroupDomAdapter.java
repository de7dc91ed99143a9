/*
 * Extends the super-state adapter for NodeGroup models. It adds the duration and taskDuration
 * attributes and a single resource-group child, and it accepts auto-task and nodeDefinition
 * children as node elements. initialize(SemanticElement) reads the attributes into the model, and
 * initialize() writes the attributes and the resource group out. The doModel methods carry XML
 * edits into the model and propertyChange carries model edits into XML, with unmatched cases
 * handed to SuperStateDomAdapter.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.xml.SuperStateDomAdapter;

public class NodeGroupDomAdapter extends SuperStateDomAdapter 
{
	/**
	 * This is a separate static cache from AbstractTaskNodeDomAdapter's. It is filled on the first
	 * getNodeTypes call and shared by all NodeGroup adapters.
	 */
	private static Map NODE_TYPES = null;
	
	
	public void initialize(SemanticElement semanticElement) {
		super.initialize(semanticElement);
		NodeGroup ng = (NodeGroup) semanticElement;
		
		ng.setDuration(this.getAttribute("duration"));
		ng.setTaskDuration(this.getAttribute("taskDuration"));

	}
	
	
	public void propertyChange(PropertyChangeEvent evt) {
		if ("resourceGroupAdd".equals(evt.getPropertyName()))
		{
			// A resourceGroupAdd event calls addElement with only the new value, whereas
			// AbstractTaskNodeDomAdapter passes both old and new values to setElement.
			addElement((SemanticElement) evt.getNewValue());
		}
			else if ("duration".equals(evt.getPropertyName()))
				setAttribute("duration", (String) evt.getNewValue());
			else if ("taskDuration".equals(evt.getPropertyName()))
				setAttribute("taskDuration", (String) evt.getNewValue());
		else
			super.propertyChange(evt);
	}
	
	
	protected Map getNodeTypes()
	{
		if (NODE_TYPES == null)
		{
			NODE_TYPES = super.getNodeTypes();
			// These three names let doModelAdd and doModelRemove match the node-element and
			// resource-group children below.
			NODE_TYPES.put("nodeDefinition", "node-element");
			NODE_TYPES.put("auto-task", "node-element");
			NODE_TYPES.put("resource-group", "resource-group");
			
		}

		return NODE_TYPES;
	}
	protected void initialize()
	{
		super.initialize();

		if (getSemanticElement() == null)
			return;
		
		NodeGroup ng = (NodeGroup) getSemanticElement();
		
		setAttribute("duration", ng.getDuration());
		setAttribute("taskDuration", ng.getTaskDuration());
		
		addElement(ng.getResourceGroup());	
	}
	
	protected void doModelAdd(XmlAdapter xmlAdapter)
	{		
		String type = xmlAdapter.getElementType();
		SemanticElement newSemanticElement = createSemanticElementFor(xmlAdapter);
		xmlAdapter.initialize(newSemanticElement);
		NodeGroup ng = (NodeGroup) getSemanticElement();

		// auto-task and nodeDefinition children both join the group's node-element list.
		if ("auto-task".equals(type) || "nodeDefinition".equals(type))
		{
			ng.addNodeElement((NodeElement) newSemanticElement);
		}
		else if ("resource-group".equals(type))
		{
			xmlAdapter.initialize(newSemanticElement);
			ng.setResourceGroup((ResourceGroup) newSemanticElement);
		}
		else
			super.doModelAdd(xmlAdapter);
		
	}
	
	protected void doModelUpdate(String name, String value)
	{
		NodeGroup ng = (NodeGroup) getSemanticElement();

		if ("duration".equals(name))
		{
			ng.setDuration(value);
		}
		else if ("taskDuration".equals(name))
		{
			ng.setTaskDuration(value);
		}
		else
		{
			super.doModelUpdate(name, value);
		}
	}
	
	protected void doModelRemove(XmlAdapter xmlAdapter)
	{
		String type = xmlAdapter.getElementType();
		NodeGroup ng = (NodeGroup) getSemanticElement();

		// Removal mirrors doModelAdd: node elements leave the list, and the resource-group slot is
		// set to null.
		if ("auto-task".equals(type) || "nodeDefinition".equals(type))
			ng.removeNodeElement((NodeElement) xmlAdapter.getSemanticElement());
		else if ("resource-group".equals(type))
			ng.setResourceGroup(null);
		else
			super.doModelRemove(xmlAdapter);
	}
}
