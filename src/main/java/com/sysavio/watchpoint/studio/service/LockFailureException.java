package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.lock.ILockable;

/**
 *  This exception should be thrown when there is problem in acquiring lock for a template,node or if released lock 
 *  is not previously owned by the caller
 * 
 *
 */
public class LockFailureException extends ServiceException {

	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -320597402434322093L;

	/**
	 * The entity whose lock could not be taken or released; it may be null.
	 */
	private ILockable entity = null;
	

	/**
	 * Every constructor stores the entity, so callers can report the current lock holder.
	 */
	public LockFailureException(ServiceErrorCode serviceErrorCode,ILockable entity) {
		super(serviceErrorCode);
		this.entity = entity;
		
	}

	public LockFailureException(ServiceErrorCode serviceErrorCode,ILockable entity, Throwable cause) {
		super(serviceErrorCode,cause);
		this.entity = entity;
	}

	public LockFailureException(ServiceErrorCode serviceErrorCode,ILockable entity, String message, Throwable cause) {
		super(serviceErrorCode,message, cause);
		this.entity = entity;
	}

	public LockFailureException(ServiceErrorCode serviceErrorCode,ILockable entity, String message) {
		super(serviceErrorCode,message);
		this.entity = entity;
	}
	
	
	/**
	 * @return ILockable entity
	 */
	public ILockable getLockableEntity(){
		// Returned as stored; null if constructed with null.
		return entity;
	}

}
