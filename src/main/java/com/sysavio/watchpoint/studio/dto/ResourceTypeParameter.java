package com.sysavio.watchpoint.studio.dto;

/**
 * A named value of one parameter type (adaptor, initialization or heartbeat) of a resource type.
 * Type and name are unique together within a resource type.
 */
public class ResourceTypeParameter implements IWatchPointDTO, IPersistable
{
	private static final long serialVersionUID = -4820177431657722936L;

	/**
	 * Equals DEFAULT_ID, so a new parameter compares by identity until an id is set.
	 */
	private long id = DEFAULT_ID;
	private ResourceType resourceType;
	private ParameterType type;
	private String name;
	private String value;

	public ResourceTypeParameter()
	{
		super();
	}

	public ResourceTypeParameter(ResourceType resourceType, ParameterType type, String name, String value)
	{
		super();
		this.resourceType = resourceType;
		this.type = type;
		this.name = name;
		this.value = value;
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

	public ParameterType getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public int hashCode()
	{
		return (id == DEFAULT_ID) ? super.hashCode() : new Long(id).hashCode() * 5 + 137;
	}

	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof ResourceTypeParameter)) {
			return false;
		}
		ResourceTypeParameter other = (ResourceTypeParameter) object;

		if (id == DEFAULT_ID && other.id == DEFAULT_ID) {
			return super.equals(other);
		}
		return id == other.id;
	}

	/**
	 * A shallow copy that keeps the id and the resource type.
	 */
	@Override
	public ResourceTypeParameter clone()
	{
		ResourceTypeParameter cloned = null;
		try {
			cloned = (ResourceTypeParameter) super.clone();
		} catch (CloneNotSupportedException e) {}

		return cloned;
	}
}
