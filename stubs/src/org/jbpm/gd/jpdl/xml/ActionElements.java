/*
 * Part of the process designer stand-in, written from the project's callers: the tags of the
 * action elements (what events and transitions run).
 */
package org.jbpm.gd.jpdl.xml;

final class ActionElements {

	static boolean isActionElement(String tag) {
		return "action".equals(tag) || "script".equals(tag) || "create-timer".equals(tag) || "cancel-timer".equals(tag);
	}
}
