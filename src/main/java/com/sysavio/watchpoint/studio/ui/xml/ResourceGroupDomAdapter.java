/*
 * Mirrors a ResourceGroup's name between XML and model. initialize(SemanticElement) reads the name
 * and registers this adapter as a listener, and propertyChange writes later name changes back to
 * XML. initialize() writes the current name out, and doModelUpdate applies attribute edits.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;

public class ResourceGroupDomAdapter extends XmlAdapter
{
	

	public ResourceGroupDomAdapter()
	{
		super();
	}
	
	protected void initialize()
	{
		super.initialize();
		
		if (getSemanticElement() != null)
		{
			ResourceGroup rg = (ResourceGroup) getSemanticElement();
			setAttribute("name", rg.getName());
		}
	}

	protected void doModelAdd(XmlAdapter xmlAdapter)
	{}

	protected void doModelRemove(XmlAdapter xmlAdapter)
	{}

	protected void doModelUpdate(String name, String value)
	{
		ResourceGroup rg = (ResourceGroup) getSemanticElement();
		if ("name".equals(name))
			rg.setName(value);
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		if ("name".equals(evt.getPropertyName()))
			setAttribute("name", (String) evt.getNewValue());
	}

	public void initialize(SemanticElement semanticElement)
	{
		super.initialize(semanticElement);
		
		ResourceGroup rg = (ResourceGroup) semanticElement;
		rg.setName(this.getAttribute("name"));
		
		// The listener is added after the name is set, so any event raised by that setName call is
		// not seen by this adapter.
		rg.addPropertyChangeListener(this);
	}
}
