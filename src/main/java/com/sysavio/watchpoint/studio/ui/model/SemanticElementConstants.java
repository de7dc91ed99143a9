package com.sysavio.watchpoint.studio.ui.model;

/**
 * Semantic element ids passed to getFactory().createById to build model elements. The studio's own
 * elements use the com.sysavio prefix; the others use the jbpm prefix.
 */
public final class SemanticElementConstants {
	private SemanticElementConstants() {}

	public static final String TEMPLATE_SEID =  "org.jbpm.gd.jpdl.processDefinition";
	public static final String NODE_DEFN_SEID = "com.sysavio.watchpoint.studio.nodeDefinition";	
	// The Script SEID
	public static final String SCRIPT_SEID = "org.jbpm.gd.jpdl.script";

	// The Action's SEID
	public static final String ACTION_SEID = "org.jbpm.gd.jpdl.action";

	// The Controllers SEID
	public static final String CONTROLLER_SEID = "org.jbpm.gd.jpdl.controller";

	// The Task's SEID
	public static final String TASK_SEID = "org.jbpm.gd.jpdl.task";
	// The Event's SEID
	public static final String EVENT_SEID = "org.jbpm.gd.jpdl.event";
	// The CreateTimer's SEID
	public static final String CREATE_TIMER_SEID = "org.jbpm.gd.jpdl.createTimer";

	// The GenericElement's SEID
	public static final String GENERIC_ELEMENT_SEID = "org.jbpm.gd.jpdl.genericElement";

	// The Variable's SEID
	public static final String VARIABLE_SEID = "org.jbpm.gd.jpdl.variable";

	public static final String RESOURCEGROUP_SEID = "com.sysavio.watchpoint.studio.resourceGroup";
	// The ProtectionKey's SEID
	public static final String PROTECTIONKEY_SEID = "org.jbpm.gd.jpdl.protectionKey";
	// the Condition's SEID
	public static final String CONDITION_SEID = "org.jbpm.gd.jpdl.condition";

}
