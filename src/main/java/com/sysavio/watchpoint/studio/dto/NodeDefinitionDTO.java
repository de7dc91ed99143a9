/*
 * Holds a node definition: its name, type, XML and gpd text, resource type, message set, child
 * definitions and lock, with identity taken from the database id once one is assigned. clone
 * produces a copy whose sets and lock can be changed without touching the original's.
 */
package com.sysavio.watchpoint.studio.dto;

import com.sysavio.watchpoint.studio.lock.ILock;
import com.sysavio.watchpoint.studio.lock.ILockable;

import java.util.HashSet;
import java.util.Set;

public class NodeDefinitionDTO implements IWatchPointDTO, IPersistable, ILockable
{
	private static final long serialVersionUID = -379014790956472071L;
	
	/**
	 * DEFAULT_ID (-1) marks an unsaved definition; hashCode and equals switch to object identity
	 * while it holds.
	 */
	private long id = DEFAULT_ID;
	private String name;
	private NodeDefinitionType type;
	private String xml;
	private String gpd;
	private ResourceType resourceType;
	private Set<Message> messages;
	private Set<NodeDefinitionDTO> children;
	private ILock entityLock;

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

	public ResourceType getResourceType()
	{
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType)
	{
		this.resourceType = resourceType;
	}

	public NodeDefinitionType getType()
	{
		return type;
	}

	public void setType(NodeDefinitionType type)
	{
		this.type = type;
	}

	public String getXml()
	{
		return xml;
	}

	public void setXml(String xml)
	{
		this.xml = xml;
	}

	/**
	 * @return Returns the messages.
	 */
	public Set<Message> getMessages()
	{
		return messages;
	}

	/**
	 * @param messages The messages to set.
	 */
	public void setMessages(Set<Message> messages)
	{
		this.messages = messages;
	}

	/**
	 * @return Returns the children.
	 */
	public Set<NodeDefinitionDTO> getChildren()
	{
		return children;
	}

	/**
	 * @param children The children to set.
	 */
	public void setChildren(Set<NodeDefinitionDTO> children)
	{
		this.children = children;
	}

	public String getGpd()
	{
		return gpd;
	}

	public void setGpd(String gpd)
	{
		this.gpd = gpd;
	}
	
	public ILock getLock()
	{
		return entityLock;
	}

	public void setLock(ILock entityLock)
	{
		this.entityLock = entityLock;
	}
	
	/**
	 * For id 5 the hash is 5 * 7 - 127 = -92; the value changes when an id is assigned, so the
	 * object must not sit in a hash set across that change.
	 */
	public int hashCode()
	{
		if (id == NodeDefinitionDTO.DEFAULT_ID)
			return super.hashCode();
		else
			return (new Long(this.id).hashCode() * 7) - 127 ;
	}
	
	public boolean equals(Object o)
	{
		if (!(o instanceof NodeDefinitionDTO))
			return false;
		
		NodeDefinitionDTO t = (NodeDefinitionDTO) o;
		// Two unsaved objects are equal only if they are the same instance, and a saved one never
		// equals an unsaved one because their ids differ.
		if ((id == NodeDefinitionDTO.DEFAULT_ID) && (t.id == NodeDefinitionDTO.DEFAULT_ID))
			return super.equals( t );
		else if (id == t.id)
			return true;
		else
			return false;
	}
	
	public NodeDefinitionDTO clone() {
		NodeDefinitionDTO cloned = null;
		// If the lock's clone throws CloneNotSupportedException, it is swallowed and the partly
		// copied object is returned.
		try {
			cloned = (NodeDefinitionDTO) super.clone();
			
			if (this.messages != null) {
				// The sets are new, but the Message and NodeDefinitionDTO elements inside them are
				// shared with the original.
				cloned.messages = new HashSet<Message>(this.messages);
			}
			if (this.children != null) {
				cloned.children = new HashSet<NodeDefinitionDTO>(this.children);
			}
			if (this.entityLock != null) {
				cloned.entityLock = this.entityLock.clone();
			}
		} catch (CloneNotSupportedException e) {}
		
		return cloned;
	}
}
