/*
 * Stand-in for the process designer's logger, written from the project's callers: errors go to
 * the platform log.
 */
package org.jbpm.gd.jpdl;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Logger {

	private static final String PLUGIN_ID = "org.jbpm.gd.jpdl";

	public static void logError(String message, Throwable t) {
		ILog.of(Logger.class).log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
	}
}
