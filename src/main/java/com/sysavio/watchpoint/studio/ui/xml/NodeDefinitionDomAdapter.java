/*
 * Links an XML element to a NodeDefinition model, covering the attributes name, definitionName, id
 * and resourceType, plus child nodes, transitions, variables and a description.
 * initialize(SemanticElement) reads XML into the model and registers this adapter as a listener,
 * after which propertyChange turns model events into XML changes. initialize() writes the model
 * into XML, and doModelAdd, doModelRemove and doModelUpdate carry XML edits back into the model.
 * The model holds id and resourceType as numbers, and the XML holds them as decimal text.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.Description;
import org.jbpm.gd.jpdl.model.Event;
import org.jbpm.gd.jpdl.model.ExceptionHandler;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

public class NodeDefinitionDomAdapter extends XmlAdapter
{
	

	public void initialize(SemanticElement semanticElement) {
		super.initialize(semanticElement);
		NodeDefinition nd = (NodeDefinition) semanticElement;
		// name, resourceType and id are copied only when present and non-empty, so an empty
		// attribute leaves the model's current value alone. resourceType and id go through
		// Long.parseLong, which throws NumberFormatException on text such as "abc".
		if ((getAttribute("name") != null) && !(getAttribute("name").equals("")))
			nd.setName(this.getAttribute("name"));
		// definitionName is copied with no check, so a missing attribute is passed on as whatever
		// getAttribute returns.
		nd.setDefinitionName(this.getAttribute("definitionName"));
		if ((getAttribute("resourceType") != null) && !(getAttribute("resourceType").equals("")))
			nd.setResourceType(Long.parseLong(this.getAttribute("resourceType")));
		if ((getAttribute("id") != null) && !(getAttribute("id").equals("")))
			nd.setId(Long.parseLong(this.getAttribute("id")));
			
		// This registration is what lets propertyChange hear later model edits; without it the XML
		// would stop following the model.
		nd.addPropertyChangeListener(this);
		
	}

	public Map getNodeTypes()
	{
		// Unlike the task-node adapters, this method does not cache the map, so the five entries
		// are put into whatever super.getNodeTypes() returns on each call.
		Map map = super.getNodeTypes();
		map.put("auto-task", "node-element");
		map.put("super-state", "node-element");
		map.put("transition", "transition");
		map.put("variable", "variable");
		map.put("description", "description");
		return map;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Transitions and variables arrive as add or remove events carrying one element each,
		// while auto-task, super-state and description are single slots passed to setElement. id
		// and resourceType are turned into text with toString, so a null new value throws
		// NullPointerException. Events with any other name are ignored.
		if ("auto-task".equals(evt.getPropertyName()))
		{
			setElement("auto-task", (SemanticElement) evt.getOldValue(), (SemanticElement) evt.getNewValue());
		} else if ("super-state".equals(evt.getPropertyName()))
		{
			setElement("super-state", (SemanticElement) evt.getOldValue(), (SemanticElement) evt.getNewValue());
		} else if ("transitionAdd".equals(evt.getPropertyName()))
		{
			addElement((Transition) evt.getNewValue());
		} else if ("transitionRemove".equals(evt.getPropertyName()))
		{
			removeElement((Transition) evt.getOldValue());
		
		}
		else if ("name".equals(evt.getPropertyName()))
		{
			setAttribute("name", (String) evt.getNewValue());
			
		}  else if ("resourceType".equals(evt.getPropertyName()))
		{
			setAttribute("resourceType", evt.getNewValue().toString());
			
		}  else if ("definitionName".equals(evt.getPropertyName()))
		{
			setAttribute("definitionName", (String)evt.getNewValue());
			
		} else if ("id".equals(evt.getPropertyName()))
		{
			setAttribute("id", evt.getNewValue().toString());
			
		}  
		else if ("variableAdd".equals(evt.getPropertyName()))
		{
			addElement((WPVariable) evt.getNewValue());
		} else if ("variableRemove".equals(evt.getPropertyName()))
		{
			removeElement((WPVariable) evt.getOldValue());
		}
		else if ("description".equals(evt.getPropertyName()))
		{
			setElement("description", (SemanticElement) evt.getOldValue(), (Description) evt.getNewValue());
		}
		
		
	}
	
	protected void initialize()
	{
		super.initialize();

		if (getSemanticElement() == null)
			return;

		NodeDefinition nd = (NodeDefinition) getSemanticElement();
		setAttribute("name", nd.getName());
		setAttribute("definitionName", nd.getDefinitionName());
		// String.valueOf writes the numeric fields as decimal text; for example, an id of 42
		// becomes "42", which initialize(SemanticElement) parses back with Long.parseLong.
		setAttribute("id", String.valueOf(nd.getId()));
		setAttribute("resourceType", String.valueOf(nd.getResourceType()));
		

		addElements(nd.getNodeElements());
		// Variables are written only when the wrapped node is a NodeElementContainer. The list is
		// copied into a WPVariable array for addElements.
		if (nd.getNode() instanceof NodeElementContainer) {
			List variables = nd.getVariables();
			addElements((WPVariable[]) variables.toArray(new WPVariable[variables.size()]));
		}
		
		// Children are added in this order: node elements, then variables, then transitions, then
		// the description.
		addElements(nd.getTransitions());
		addElement(nd.getDescription());
		
	}
	
	protected void doModelAdd(XmlAdapter xmlAdapter)
	{
		String type = xmlAdapter.getElementType();
		// The new model element is created and initialized from its XML before the type is
		// checked, so whichever branch matches receives a filled element.
		SemanticElement newSemanticElement = createSemanticElementFor(xmlAdapter);
		xmlAdapter.initialize(newSemanticElement);
		NodeDefinition nd = (NodeDefinition) getSemanticElement();
		
		if ("event".equals(type))
			nd.addEvent((Event) newSemanticElement);
		else if ("exception-handler".equals(type))			
			nd.addExceptionHandler((ExceptionHandler) newSemanticElement);
		else if ("transition".equals(type))
			nd.addTransition((Transition) newSemanticElement);
		else if ("auto-task".equals(type))
			nd.setNode((AbstractNode)newSemanticElement);	
		else if ("super-state".equals(type))
			nd.setNode((AbstractNode)newSemanticElement);
		else if ("description".equals(getNodeType(type)))
		{
			nd.setDescription((Description) newSemanticElement);
		}
		else if ("transition".equals(type))
		{
		nd.addTransition((Transition) newSemanticElement);
		}	 
		else if ("variable".equals(type))
		{
		nd.addVariable((WPVariable) newSemanticElement);
		}	 
		else if ("description".equals(getNodeType(type)))
		{
		nd.setDescription((Description) newSemanticElement);
		}
	}

	/**
	 * Only transitions, variables and the description are taken out of the model here. Other
	 * child types stay.
	 */
	protected void doModelRemove(XmlAdapter xmlAdapter)
	{
		String type = xmlAdapter.getElementType();
		NodeDefinition nd = (NodeDefinition) getSemanticElement();

	
		if ("transition".equals(type))
		{
		nd.removeTransition((Transition) xmlAdapter.getSemanticElement());
		}	
		else if ("variable".equals(type))
		{
		// A variable is removed by its mapped name rather than by object identity.
		nd.removeVariable(((WPVariable) xmlAdapter.getSemanticElement()).getMappedName());
		}
		else if ("description".equals(getNodeType(type)))
		{
		nd.setDescription(null);
		}
	}

	protected void doModelUpdate(String name, String value)
	{
		NodeDefinition nd = (NodeDefinition) getSemanticElement();

		// Only name, resourceType and definitionName reach the model; other attribute edits, id
		// among them, are not applied. resourceType is parsed with Long.parseLong, so a
		// non-numeric value throws.
		if ("name".equals(name))
			nd.setName(value);
		else if ("resourceType".equals(name))
			nd.setResourceType(Long.parseLong(value));
		else if ("definitionName".equals(name))
			nd.setDefinitionName(value);
	   
	}

	
}
