package com.sysavio.watchpoint.studio.ui;

/**
 * Unchecked failure of a UI operation; its message is fit to show the user.
 */
public class UIException extends RuntimeException {

	private static final long serialVersionUID = 3604512687193315642L;

	public UIException(String message) {
		super(message);
	}

	public UIException(Throwable cause) {
		super(cause);
	}

	public UIException(String message, Throwable cause) {
		super(message, cause);
	}

}
