/*
 * Holds one action variable being validated: the element carrying its name and value, plus an
 * optional owning node and configuration, which the action-variable rules read through the
 * getters.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.actionconfig.ActionVariableConfiguration;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.NodeElement;

public class ActionVariable
{
	NodeElement node;
	GenericElement element;
	ActionVariableConfiguration configuration;
		
	/**
	 * Leaves node and configuration null, so ActionVariableValueRule treats the value as optional
	 * because its required check needs a non-null configuration.
	 */
	public ActionVariable(GenericElement element)
	{
		this(null, element, null);
	}
	
	public ActionVariable(AutomaticTaskNode node, GenericElement element, ActionVariableConfiguration config)
	{
		this.node = node;
		this.element = element;
		this.configuration = config;
	}
	
	public NodeElement getNode() {
		return node;
	}

	public GenericElement getElement() {
		return element;
	}

	public ActionVariableConfiguration getConfiguration() {
		return configuration;
	}	
}
