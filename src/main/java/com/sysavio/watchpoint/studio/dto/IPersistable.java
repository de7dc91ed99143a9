package com.sysavio.watchpoint.studio.dto;

import java.io.Serializable;

/**
 * The interface to all persistable data.
 */
public interface IPersistable extends IWatchPointDTO, Cloneable
{
	/**
	 * Id of an object not yet given one; the DTOs compare such objects by identity.
	 */
	public static final long DEFAULT_ID = -1L;
	
	/**
	 * Return the key for this object.
	 * @return Object key
	 */
	public Serializable getKey();
	
	/**
	 * Clone this object.
	 * @return Cloned object.
	 * @throws CloneNotSupportedException
	 */
	public IPersistable clone() throws CloneNotSupportedException;	
}
