/*
 * Extends the variable adapter so the WPVariable's type stays mirrored in the element's type
 * attribute in both directions. Setup copies it from model to DOM or from DOM to model, depending
 * on which side the adapter is built from, and later changes flow through propertyChange (model to
 * DOM) and doModelUpdate (DOM to model).
 */
package com.sysavio.watchpoint.studio.ui.xml;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.xml.VariableDomAdapter;

/**
 * @see com.sysavio.watchpoint.studio.ui.model.WPVariable
 */
public class WPVariableDomAdapter extends VariableDomAdapter {

	/**
	 * @see org.jbpm.gd.common.xml.XmlAdapter#initialize()
	 */
	protected void initialize() {
		super.initialize();
		WPVariable variable = (WPVariable) getSemanticElement();
		if (variable != null) {
			this.setAttribute("type", variable.getType());
		}
	}

	/**
	 * @see org.jbpm.gd.common.xml.AbstractXmlAdapter#initialize(org.jbpm.gd.common.model.SemanticElement)
	 */
	public void initialize(SemanticElement semanticElement) {
		// Base setup runs first; the type is then read from the DOM attribute into the model.
		super.initialize(semanticElement);
		
		// transfer attribute settings to the new instance
		WPVariable variable = (WPVariable) semanticElement;
		variable.setType(getAttribute("type"));
	}

	/**
	 * @see org.jbpm.gd.common.xml.AbstractXmlAdapter#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		// The type attribute is written before the base handler sees the same event.
		if ("type".equals(pce.getPropertyName())) {
			this.setAttribute("type", (String)pce.getNewValue());
		}
		super.propertyChange(pce);
	}

	/**
	 * @see org.jbpm.gd.jpdl.xml.DomModelAdapter#doModelUpdate(java.lang.String, java.lang.String)
	 */
	protected void doModelUpdate(String attrname, String attrvalue) {
		WPVariable variable = (WPVariable) getSemanticElement();
		if ("type".equals(attrname)) {
			variable.setType(attrvalue);
		} else {
			super.doModelUpdate(attrname, attrvalue);
		}
	}

}
