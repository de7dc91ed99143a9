/*
 * Lets an element report whether it may be edited.
 */
package com.sysavio.watchpoint.studio.ui.model;

public interface IEditableElement {
	public boolean canEdit();
}
