/*
 * Ref names put on template actions; NodeGroup uses the timer-fire and timer-delete names for its
 * enter timer and its leave action.
 */
package com.sysavio.watchpoint.studio.ui.model;

public class TemplateActionRefNames {

	public static final String RESOURCE_REQUEST_ACTION = "resource-request";
	public static final String RESOURCE_RELEASE_ACTION = "resource-release";
	public static final String TIMER_FIRE_ACTION = "timer-fire";
	public static final String TIMER_DELETE_ACTION = "timer-delete";

	private TemplateActionRefNames() {
	}
}
