package com.sysavio.watchpoint.studio.dto;

/**
 * The interface to all versionable data.
 */
public interface IVersionable extends IPersistable
{
	/**
	 * @return version number
	 */
	public int getVersion();
	
	/**
	 * @param version version number to set
	 */
	public void setVersion(int version);
	
	/**
	 * @return if the entity is dirty relative to it's version
	 */
	public boolean isDirty();
	
	/**
	 * @param dirty if the entity is dirty relative to it's version
	 */
	public void setDirty(boolean dirty);
}
