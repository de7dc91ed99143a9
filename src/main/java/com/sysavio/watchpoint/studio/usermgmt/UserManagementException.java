package com.sysavio.watchpoint.studio.usermgmt;

/**
 * Exception class for User Management.
 * 
 */
public class UserManagementException extends Exception {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = -6552339640558056748L;

	/**
	 * Default Constructor.
	 */
	public UserManagementException() {
		super();
	}

	/**
	 * Constructor with message.
	 * 
	 * @param message
	 *            message
	 */
	public UserManagementException(String message) {
		super(message);
	}

	/**
	 * Constructor with causing Throwable.
	 * 
	 * @param ex
	 *            Throwable
	 */
	public UserManagementException(Throwable ex) {
		// Throwable(Throwable) takes the cause's toString() as this exception's message.
		super(ex);
	}

	/**
	 * Constructor with message and causing Throwable.
	 * 
	 * @param message
	 *            message
	 * @param ex
	 *            Throwable
	 */
	public UserManagementException(String message, Throwable ex) {
		super(message, ex);
	}
}
