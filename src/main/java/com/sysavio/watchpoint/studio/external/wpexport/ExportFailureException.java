/*
 * Checked exception for a failed export, with optional message and cause.
 */
package com.sysavio.watchpoint.studio.external.wpexport;

public class ExportFailureException extends Exception {
	
	private static final long serialVersionUID = -7636098386717940854L;

	public ExportFailureException () {
		super();
	}
	
	public ExportFailureException (String message) {
		super (message);
	}
	
	public ExportFailureException (Throwable cause) {
		super(cause);
	}

	public ExportFailureException (String message, Throwable cause) {
		super(message, cause);
	}
}
