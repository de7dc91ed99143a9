package com.sysavio.watchpoint.studio.dto;

/**
 * The connection type.
 */
public class ConnectionType implements IWatchPointDTO, IPersistable
{
	private static final long serialVersionUID = 4355535381486852915L;
	
	/**
	 * DEFAULT_ID marks an unassigned id; hashCode and equals then fall back to object identity.
	 */
	private long id = DEFAULT_ID;
	private String name;

	/**
	 * Create a new ConnectionType with the default ID.
	 */
	public ConnectionType()
	{
	}

	/**
	 * Create a new ConnectionType with the specified ID and name.
	 * @param id ID to use.
	 * @param name Name to use.
	 */
	public ConnectionType(long id, String name)
	{
		setId(id);
		setName(name);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.dto.IPersistable#getKey()
	 */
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
		// The unassigned case hashes by identity to match equals. Example: id 3 gives 3*4+572 =
		// 584. Changing the id while the object sits in a hash collection strands it.
		if (id == ConnectionType.DEFAULT_ID)
			return super.hashCode();
		else
			return ((new Long( id )).hashCode() * 4) + 572;
	}

	/**
	 * @param o Object to compare
	 * @return boolean if this is equal to o
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof ConnectionType))
			return false;

		ConnectionType t = (ConnectionType) o;
		// An unassigned id equals only the same instance, and an assigned id matches only an equal
		// id, never an unassigned one.
		if ((id == ConnectionType.DEFAULT_ID) && (t.id == ConnectionType.DEFAULT_ID))
			return super.equals( t );
		else if (id == t.id)
			return true;
		else
			return false;
	}
	
	public ConnectionType clone() {
		ConnectionType cloned = null;
		try {
			// Cannot throw because IPersistable extends Cloneable; the copy is shallow, sharing
			// only the immutable name.
			cloned = (ConnectionType) super.clone();
		} catch (CloneNotSupportedException e) {}
		
		return cloned;
	}
}
