/*
 * Keeps a ProtectionKey's name in step with the name attribute of its XML element, in both
 * directions. It has no child elements, so doModelAdd and doModelRemove do nothing.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import com.sysavio.watchpoint.studio.ui.model.ProtectionKey;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;

public class ProtectionKeyDomAdapter extends XmlAdapter
{
	private static final String NAME_ATTR = "name";
	public ProtectionKeyDomAdapter()
	{
	
	}

	
	public void initialize(SemanticElement semanticElement) {
		super.initialize(semanticElement);

		// Unlike ResourceGroupDomAdapter, this method does not register the adapter as a property
		// listener on the key.
		ProtectionKey pk = (ProtectionKey) semanticElement;
		pk.setName(this.getAttribute(NAME_ATTR));
	}

	protected void doModelAdd(XmlAdapter xmlAdapter)
	{
		
	}

	protected void doModelRemove(XmlAdapter xmlAdapter)
	{
		
	}

	protected void doModelUpdate(String name, String value)
	{
		ProtectionKey pk = (ProtectionKey) getSemanticElement();

		// Only the name attribute is mapped, so edits to any other attribute are not applied to
		// the key.
		if (NAME_ATTR.equals(name))
		{
			pk.setName(value);
		}
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		if (NAME_ATTR.equals(evt.getPropertyName()))
			setAttribute(NAME_ATTR, (String) evt.getNewValue());
	}

 
}
