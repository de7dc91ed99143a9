/*
 * Names a protection key and uses its database id as identity, falling back to object identity
 * while the id is still DEFAULT_ID; clone gives a shallow copy.
 */
package com.sysavio.watchpoint.studio.dto;

/**
 * A protection key, identified by its id and name.
 */
public class ProtectionKey implements IWatchPointDTO, IPersistable
{
	private static final long serialVersionUID = 4903785147395933396L;
	
	private long id = DEFAULT_ID;
	private String name;

	public ProtectionKey()
	{
		super();
	}

	/**
	 * Leaves id at DEFAULT_ID, so the key counts as unsaved until setId is called.
	 */
	public ProtectionKey(String name)
	{
		super();
		this.name = name;
	}

	public ProtectionKey(long id, String name)
	{
		super();
		this.id = id;
		this.name = name;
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

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return int
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// For id 10 the hash is 10 * 6 - 279 = -219.
		if (id == ProtectionKey.DEFAULT_ID)
			return super.hashCode();
		else
			return ((new Long(id).hashCode() * 6) - 279);
	}

	/**
	 * @param o Object to compare
	 * @return boolean if this is equal to o
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof ProtectionKey))
			return false;

		ProtectionKey t = (ProtectionKey) o;
		// Two unsaved keys match only when they are the same instance.
		if ((id == ProtectionKey.DEFAULT_ID) && (t.id == ProtectionKey.DEFAULT_ID))
			return super.equals(t);
		else if (id == t.id)
			return true;
		else
			return false;
	}
	
	public ProtectionKey clone() {
		ProtectionKey cloned = null;
		try {
			cloned = (ProtectionKey) super.clone();
		} catch (CloneNotSupportedException e) {}

		return cloned;
	}
}
