/*
 * Holds a persistable lock record with an owner id, a creation time and a map of serializable
 * attributes; the public constructor stamps the current time. Equality follows the id once it
 * differs from DEFAULT_ID, and clone gives the copy its own date and map.
 */
package com.sysavio.watchpoint.studio.dto;

import com.sysavio.watchpoint.studio.lock.ILock;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StudioLock implements IWatchPointDTO, ILock, IPersistable
{
	private static final long serialVersionUID = -5870976733047525375L;

	private long id = DEFAULT_ID;
	
	private String ownerId;
	
	private Date createDate;
	
	/**
	 * Starts as an empty map, so getAttributes returns non-null unless setAttributes assigns null.
	 */
	Map<String,Serializable> attributes = new HashMap<String, Serializable>();
	
	protected StudioLock(){};

	public StudioLock(String ownerId)
	{
		this.ownerId = ownerId;
		this.createDate = new Date();
	}
	
	public Long getKey()
	{
		return id;
	}

	public long getId()
	{
		return id;
	}
	
	public void setId(long id)
	{
		this.id = id;
	}
	
	public Date getCreateDate()
	{
		return createDate;
	}
	
	public void setCreateDate(Date createDate) 
	{
		this.createDate = createDate;
	}

	public String getOwnerId()
	{
		return ownerId;
	}
	
	public void setOwnerId(String ownerId)
	{
		this.ownerId = ownerId;
	}
	
	@Override
	public Map<String,Serializable> getAttributes() {
		return attributes;
	}

	@Override
	public void setAttributes(Map<String,Serializable> attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * Identity hash until an id is set; id 7 gives 7 * 3 + 433 = 454.
	 */
	@Override
	public int hashCode()
	{
		return (id == DEFAULT_ID) ? super.hashCode() : new Long(id).hashCode() * 3 + 433;
	}

	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof StudioLock)) {
			return false;
		}
		StudioLock other = (StudioLock) object;

		if (this.id == DEFAULT_ID && other.id == DEFAULT_ID) {
			return super.equals(other);
		} else if (this.id == other.id) {
			return true;
		}
		return false;
	}

	@Override
	public StudioLock clone()
	{
		StudioLock newStudioLock = null;
		try {
			newStudioLock = (StudioLock) super.clone();

			if (createDate != null) {
				newStudioLock.createDate = (Date) createDate.clone();
			}
			
			if (attributes != null) {
				// The new HashMap holds the same keys and values, so the attribute values
				// themselves stay shared with the original.
				newStudioLock.attributes = new HashMap<String,Serializable>(attributes);
			}

		} catch (CloneNotSupportedException e) {
			// This should never happen
		}

		return newStudioLock;
	}

}
