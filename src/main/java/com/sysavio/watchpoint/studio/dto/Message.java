package com.sysavio.watchpoint.studio.dto;

/**
 * A message of a resource type, identified by its id; its UID names it towards the workflow
 * server.
 */
public class Message implements IWatchPointDTO, IPersistable
{
	private static final long serialVersionUID = 2715934082716359174L;

	/**
	 * Equals DEFAULT_ID, so a new message compares by identity until an id is set.
	 */
	private long id = DEFAULT_ID;
	private String name;
	private String uid;
	private String description;
	private String protocol;
	private boolean incoming;
	private boolean UIDGenerationRequired;
	private ResourceType resourceType;

	public Message()
	{
		super();
	}

	public Message(long id, String name)
	{
		super();
		this.id = id;
		this.name = name;
	}

	/**
	 * The key is the id as a String, so a message keeps its key when its UID changes.
	 */
	public String getKey()
	{
		return String.valueOf(id);
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public boolean isIncoming()
	{
		return incoming;
	}

	public void setIncoming(boolean incoming)
	{
		this.incoming = incoming;
	}

	public boolean isUIDGenerationRequired()
	{
		return UIDGenerationRequired;
	}

	public void setUIDGenerationRequired(boolean generationRequired)
	{
		UIDGenerationRequired = generationRequired;
	}

	public ResourceType getResourceType()
	{
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType)
	{
		this.resourceType = resourceType;
	}

	@Override
	public int hashCode()
	{
		return (id == DEFAULT_ID) ? super.hashCode() : new Long(id).hashCode() * 7 + 211;
	}

	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof Message)) {
			return false;
		}
		Message other = (Message) object;

		if (id == DEFAULT_ID && other.id == DEFAULT_ID) {
			return super.equals(other);
		}
		return id == other.id;
	}

	/**
	 * A shallow copy: the copy still points at the same resource type.
	 */
	@Override
	public Message clone()
	{
		Message cloned = null;
		try {
			cloned = (Message) super.clone();
		} catch (CloneNotSupportedException e) {}

		return cloned;
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
