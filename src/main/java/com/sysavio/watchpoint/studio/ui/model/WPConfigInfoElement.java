/*
 * Generic element that keeps a list of child config info elements and fires an add or remove
 * property-change event on each change.
 */
package com.sysavio.watchpoint.studio.ui.model;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.common.model.GenericElement;

public class WPConfigInfoElement extends GenericElement {

	/** The child config info elements. */
	private List<WPConfigInfoElement> configInfoElements = new ArrayList<WPConfigInfoElement>();

	public WPConfigInfoElement() {
	}

	public void addConfigInfoElement(GenericElement child) {
		// The child must be a WPConfigInfoElement; otherwise the cast throws before the list or
		// listeners change.
		this.configInfoElements.add((WPConfigInfoElement) child);
		this.firePropertyChange("configInfoElementAdd", null, child);
	}	

	public void removeConfigInfoElement(GenericElement child) {
		this.configInfoElements.remove(child);
		// The remove event fires even when the child was not in the list.
		this.firePropertyChange("configInfoElementRemove", child, null);
	}			
}
