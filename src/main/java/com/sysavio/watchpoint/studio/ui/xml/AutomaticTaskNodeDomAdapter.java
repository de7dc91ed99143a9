/*
 * Adds the duration and taskDuration attributes of an AutomaticTaskNode to the task-node mapping.
 * initialize(SemanticElement) reads them from XML into the model, and initialize() writes them
 * from the model into XML. doModelUpdate handles attribute edits, propertyChange handles model
 * edits, and every other name is passed to AbstractTaskNodeDomAdapter.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;

public class AutomaticTaskNodeDomAdapter extends AbstractTaskNodeDomAdapter
{
	public void initialize(SemanticElement semanticElement)
	{
		// The superclass setup runs first; both attributes are then copied exactly as getAttribute
		// returns them, with no null or empty check.
		super.initialize(semanticElement);
		AutomaticTaskNode atn = (AutomaticTaskNode) semanticElement;
		atn.setDuration(getAttribute("duration"));
		atn.setTaskDuration(getAttribute("taskDuration"));
	}

	protected void doModelAdd(XmlAdapter xmlAdapter)
	{
		super.doModelAdd(xmlAdapter);
	}

	protected void doModelRemove(XmlAdapter xmlAdapter)
	{
		super.doModelRemove(xmlAdapter);
	}

	protected void doModelUpdate(String name, String value)
	{
		AutomaticTaskNode atn = (AutomaticTaskNode) getSemanticElement();

		if ("duration".equals(name))
			atn.setDuration(value);
		else if ("taskDuration".equals(name))
			atn.setTaskDuration(value);
		else
			super.doModelUpdate(name, value);
	}

	public void propertyChange(PropertyChangeEvent event)
	{
		if ("duration".equals(event.getPropertyName()))
			setAttribute("duration", (String) event.getNewValue());
		else if ("taskDuration".equals(event.getPropertyName()))
			setAttribute("taskDuration", (String) event.getNewValue());
		else
			super.propertyChange(event);
	}

	protected void initialize()
	{
		// The base setup, including the child elements, runs before the two attributes are
		// written.
		super.initialize();

		if (getSemanticElement() == null)
			return;

		AutomaticTaskNode atn = (AutomaticTaskNode) getSemanticElement();
		setAttribute("duration", atn.getDuration());
		setAttribute("taskDuration", atn.getTaskDuration());
	}

}
