/*
 * Keeps a task node's XML element and its AbstractTaskNode model in step, covering the action,
 * script, create-timer, cancel-timer and resource-group children on top of what TaskNodeDomAdapter
 * handles. getNodeTypes tells the base adapter which child element names it recognises.
 * initialize() writes the model's children into XML. doModelAdd and doModelRemove push XML child
 * changes into the model, and propertyChange pushes model changes back into XML. Any child kind
 * not matched here falls through to the superclass.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import com.sysavio.watchpoint.studio.ui.model.AbstractTaskNode;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.CancelTimer;
import org.jbpm.gd.jpdl.model.CreateTimer;
import org.jbpm.gd.jpdl.model.Script;
import org.jbpm.gd.jpdl.xml.TaskNodeDomAdapter;

public class AbstractTaskNodeDomAdapter extends TaskNodeDomAdapter
{
	/**
	 * Cached in a static field on the first getNodeTypes call and reused by every instance.
	 * AutomaticTaskNodeDomAdapter and ManualTaskNodeDomAdapter do not override getNodeTypes, so
	 * they share this map too.
	 */
	private static Map NODE_TYPES = null;

	protected Map getNodeTypes()
	{
		if (NODE_TYPES == null)
		{
			NODE_TYPES = super.getNodeTypes();
			// All four action-like children map to the one node type "action-element", while
			// resource-group gets a type of its own.
			NODE_TYPES.put("action", "action-element");
			NODE_TYPES.put("script", "action-element");
			NODE_TYPES.put("create-timer", "action-element");
			NODE_TYPES.put("cancel-timer", "action-element");
			NODE_TYPES.put("resource-group", "resource-group");
		}

		return NODE_TYPES;
	}

	protected void initialize()
	{
		super.initialize();

		// With no model there is nothing to mirror into XML, so only the base setup runs.
		if (getSemanticElement() == null)
			return;

		AbstractTaskNode atn = (AbstractTaskNode) getSemanticElement();
		// Of the node's children, this method adds only the resource group, the action and the
		// script.
		addElement(atn.getResourceGroup());
		addElement(atn.getAction());
		addElement(atn.getScript());
		
	}


	public void initialize(SemanticElement semanticElement) {

		super.initialize(semanticElement);
		
	}

	protected void doModelAdd(XmlAdapter xmlAdapter)
	{
		String type = xmlAdapter.getElementType();

		// Each matched branch initializes the new element from the XML adapter before setting it
		// on the node, so the node receives an element already filled from its attributes.
		SemanticElement newSemanticElement = createSemanticElementFor(xmlAdapter);
		AbstractTaskNode tn = (AbstractTaskNode) getSemanticElement();

		if ("action".equals(type))
		{
			xmlAdapter.initialize(newSemanticElement);
			tn.setAction((Action) newSemanticElement);
		}
		else if ("script".equals(type))
		{
			xmlAdapter.initialize(newSemanticElement);
			tn.setScript((Script) newSemanticElement);
		}
		else if ("create-timer".equals(type))
		{
			xmlAdapter.initialize(newSemanticElement);
			tn.setCreateTimer((CreateTimer) newSemanticElement);
		}
		else if ("cancel-timer".equals(type))
		{
			xmlAdapter.initialize(newSemanticElement);
			tn.setCancelTimer((CancelTimer) newSemanticElement);
		}
		else if ("resource-group".equals(type))
		{
			xmlAdapter.initialize(newSemanticElement);
			tn.setResourceGroup((ResourceGroup) newSemanticElement);
		}
		else
			super.doModelAdd(xmlAdapter);
	}

	protected void doModelRemove(XmlAdapter xmlAdapter)
	{
		String type = xmlAdapter.getElementType();
		AbstractTaskNode tn = (AbstractTaskNode) getSemanticElement();

		// Removing a child clears the matching single-valued slot on the node by setting it to
		// null; for example, removing a script element calls setScript(null).
		if ("action".equals(type))
			tn.setAction(null);
		else if ("script".equals(type))
			tn.setScript(null);
		else if ("create-timer".equals(type))
			tn.setCreateTimer(null);
		else if ("cancel-timer".equals(type))
			tn.setCancelTimer(null);
		else if ("resource-group".equals(type))
			tn.setResourceGroup(null);
		else
			super.doModelRemove(xmlAdapter);
	}

	protected void doModelUpdate(String name, String value)
	{
		super.doModelUpdate(name, value);
		
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		
		// Maps model property names to XML element names, passing both the old and new values to
		// setElement. The camel-case createTimer and cancelTimer become create-timer and
		// cancel-timer, and resourceGroupAdd becomes resource-group.
		if ("action".equals(evt.getPropertyName()))
			setElement("action", (SemanticElement) evt.getOldValue(), (SemanticElement) evt.getNewValue());
		else if ("script".equals(evt.getPropertyName()))
			setElement("script", (SemanticElement) evt.getOldValue(), (SemanticElement) evt.getNewValue());
		else if ("createTimer".equals(evt.getPropertyName()))
			setElement("create-timer", (SemanticElement) evt.getOldValue(), (SemanticElement) evt.getNewValue());
		else if ("cancelTimer".equals(evt.getPropertyName()))
			setElement("cancel-timer", (SemanticElement) evt.getOldValue(), (SemanticElement) evt.getNewValue());
		else if ("cancelTimer".equals(evt.getPropertyName()))
			setElement("cancel-timer", (SemanticElement) evt.getOldValue(), (SemanticElement) evt.getNewValue());
		else if ("resourceGroupAdd".equals(evt.getPropertyName())) 
			setElement("resource-group", (SemanticElement) evt.getOldValue(), (SemanticElement) evt.getNewValue());
		else
			super.propertyChange(evt);
	}
}
