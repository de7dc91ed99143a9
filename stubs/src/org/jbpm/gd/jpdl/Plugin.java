/*
 * Stand-in for the process designer's plug-in class, written from the project's callers: the UI
 * plug-in base that the studio's activator extends.
 */
package org.jbpm.gd.jpdl;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Plugin extends AbstractUIPlugin {

	public Plugin() {
	}
}
