/*
 * Holds a workflow template as persisted data: its name, xml and gpd text, exportable and active
 * flags, the node definitions, resource groups and protection keys tied to it, and version and
 * dirty fields. A lock object can be attached through setLock and read back through getLock; this
 * class only stores it. Equality and hash code follow the id once it differs from DEFAULT_ID and
 * the instance before that. Clone copies the lock and two of the sets so the copy can change them
 * without affecting the original.
 */
package com.sysavio.watchpoint.studio.dto;

import com.sysavio.watchpoint.studio.lock.ILock;
import com.sysavio.watchpoint.studio.lock.ILockable;

import java.util.HashSet;
import java.util.Set;

/**
 * Defines everything needed to run a workflow
 * 
 */
public class WorkflowTemplateDTO implements IWatchPointDTO, ILockable, IVersionable, IPersistable
 {
	private static final long serialVersionUID = 8573005139082888461L;
	private long id = DEFAULT_ID;
	private String name;
	private String xml;
	private String gpd;
	private boolean exportable;
	private Set<NodeDefinitionDTO> nodeDefinitions;
	private Set<ResourceGroup> resourceGroups;
	private Set<ProtectionKey> protectionKeys;	
	
	private int version;
	private boolean dirty;
	
	/**
	 * Null until setLock is called.
	 */
	private ILock entityLock;
		
	/**
	 * New templates start active.
	 */
	private boolean active = true;
	
	public Long getKey()
	{
		return this.id;
	}
	
	public long getId()
	{
		return this.id;
	}
	
	public void setId(long id)
	{
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getXml() {
		return xml;
	}
	public void setXml(String xml) {
		this.xml = xml;
	}
	public String getGpd() {
		return gpd;
	}
	public void setGpd(String gpd) {
		this.gpd = gpd;
	}
	public Set<NodeDefinitionDTO> getNodeDefinitions() {
		return nodeDefinitions;
	}
	public void setNodeDefinitions(Set<NodeDefinitionDTO> nodeDefinitions) {
		this.nodeDefinitions = nodeDefinitions;
	}

	public Set<ResourceGroup> getResourceGroups()
	{
		return resourceGroups;
	}
	
	public void setResourceGroups(Set<ResourceGroup> resourceGroups)
	{
		this.resourceGroups = resourceGroups;
	}

	public Set<ProtectionKey> getProtectionKeys()
	{
		return protectionKeys;
	}

	public void setProtectionKeys(Set<ProtectionKey> protectionKeys)
	{
		this.protectionKeys = protectionKeys;
	}

	public boolean isExportable() {
		return exportable;
	}

	public void setExportable(boolean exportable) {
		this.exportable = exportable;
	}	
	
	@Override
	public ILock getLock() {
		return entityLock;
	}
	@Override
	public void setLock(ILock entityLock) {
		this.entityLock = entityLock;
	}
	
	public int getVersion()
	{
		return this.version;
	}
	public void setVersion(int version)
	{
		this.version = version;
	}
	
	public boolean isDirty()
	{
		return this.dirty;
	}
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}
	
	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Identity hash until an id is set; afterwards id 10 gives 10 * 3 - 43 = -13, so a hash can be
	 * negative.
	 */
	@Override
	public int hashCode() {
		return (id == DEFAULT_ID) ? super.hashCode() : new Long(id).hashCode() * 3 - 43;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof WorkflowTemplateDTO)) {
			return false;
		}
		WorkflowTemplateDTO other = (WorkflowTemplateDTO) object;

		if (id == DEFAULT_ID && other.id == DEFAULT_ID) {
			return super.equals(other);
		} else if (id == other.id) {
			return true;
		}
		return false;
	}

	/**
	 * Calls clone on the lock and builds new sets of the same node definitions and protection
	 * keys; resourceGroups keeps the reference copied by super.clone, so both objects see the same
	 * set. Returns null if super.clone throws CloneNotSupportedException.
	 */
	@Override
	public WorkflowTemplateDTO clone()
	{
		WorkflowTemplateDTO newWorkflowTemplateDTO = null;
		try {
			newWorkflowTemplateDTO = (WorkflowTemplateDTO)super.clone();

			if(getLock() != null) {
				newWorkflowTemplateDTO.setLock(getLock().clone());
			}
			
			if(nodeDefinitions != null) {
				newWorkflowTemplateDTO.nodeDefinitions = new HashSet<NodeDefinitionDTO>(nodeDefinitions);
			}	
			
			if(protectionKeys != null) {
				newWorkflowTemplateDTO.protectionKeys = new HashSet<ProtectionKey>(protectionKeys);
			}
		
		} catch (CloneNotSupportedException e) {
			// This should never happen
		}

		return newWorkflowTemplateDTO;
	}
}
