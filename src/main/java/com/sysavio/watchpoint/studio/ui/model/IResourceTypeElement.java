/*
 * Resource-group element that also exposes a numeric resource type.
 */
package com.sysavio.watchpoint.studio.ui.model;

public interface IResourceTypeElement extends IResourceGroupElement {
	public long getResourceType();
}
