/*
 * Contract for elements assigned to one resource group that can be read and replaced.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.common.model.SemanticElement;

public interface IResourceGroupElement extends SemanticElement {
	public void setResourceGroup(ResourceGroup resourceGroup);
	public ResourceGroup getResourceGroup();
}
