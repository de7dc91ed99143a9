/*
 * Holds a resource group's description, functional type, resource type, allocation strategy class
 * name, protection key and optional image, together with the version number and dirty flag
 * required by IVersionable. Equality and hashing use the id once it differs from DEFAULT_ID. clone
 * gives the copy its own resource type, protection key and image array.
 */
package com.sysavio.watchpoint.studio.dto;

/**
 * A Resource Group, which can contain 1-n Resources.
 */
public class ResourceGroup implements IWatchPointDTO, IPersistable, IVersionable
{
	private static final long serialVersionUID = 1752587187156740443L;
	
	private long id = DEFAULT_ID;
	private String name;
	private String description;
	private String functionalType;
	private ResourceType resourceType;
	private boolean internallyAcquired;
	private String allocationStrategyClassName;
	private ProtectionKey protectionKey;
	private byte[] imageContent;
	private String imageFileName;
	/**
	 * version and dirty are only stored; nothing in this class changes them besides their setters.
	 */
	private int version;
	private boolean dirty;
	
	public ResourceGroup() {}
	
	public Long getKey()
	{
		return id;
	}
	
	public long getId()
	{
		return this.id;
	}

	/**
	 * Takes a boxed Long, so passing null throws NullPointerException when it is unboxed into the
	 * long field.
	 */
	public void setId(Long newId)
	{
		this.id = newId;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * @return Returns the 'allocationStrategyClassName'.
	 */
	public String getAllocationStrategyClassName()
	{
		return this.allocationStrategyClassName;
	}
	
	/**
	 * @param allocationStrategyClassName The 'allocationStrategyClassName' to set.
	 */
	public void setAllocationStrategyClassName(String allocationStrategyClassName)
	{
		this.allocationStrategyClassName = allocationStrategyClassName;
	}

	public String getFunctionalType() {
		return functionalType;
	}

	public void setFunctionalType(String functionalType) {
		this.functionalType = functionalType;
	}

	/**
	 * Returns the stored array itself, so edits by the caller change this group's image.
	 */
	public byte[] getImageContent() {
		return imageContent;
	}

	public void setImageContent(byte[] imageContent) {
		this.imageContent = imageContent;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public boolean isInternallyAcquired() {
		return internallyAcquired;
	}

	public void setInternallyAcquired(boolean internallyAcquired) {
		this.internallyAcquired = internallyAcquired;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * @return the protectionKey
	 */
	public ProtectionKey getProtectionKey()
	{
		return protectionKey;
	}

	/**
	 * @param protectionKey the protectionKey to set
	 */
	public void setProtectionKey(ProtectionKey protectionKey)
	{
		this.protectionKey = protectionKey;
	}

	public boolean isDirty() {
		return this.dirty;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
		
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
	this.version = version;
	}
	
	/**
	 * @return int
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// For id 100 the hash is 100 * 7 - 847 = -147; unsaved groups use identity hashing.
		if (id == ResourceGroup.DEFAULT_ID)
			return super.hashCode();
		else
			return ((new Long( id ).hashCode() * 7) - 847);
	}
	
	/**
	 * @param o Object to compare
	 * @return boolean if this is equal to o
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof ResourceGroup))
			return false;
		
		ResourceGroup t = (ResourceGroup)o;
		// Only the id is compared, so groups with the same id but different names or versions are
		// equal.
		if ((id == ResourceGroup.DEFAULT_ID) && (t.id == ResourceGroup.DEFAULT_ID))
			return super.equals(t);
		else if (id == t.id)
			return true;
		else
			return false;
	}
	
	public ResourceGroup clone() {
		ResourceGroup cloned = null;
		
		try {
			// super.clone copies fields shallowly, so strings are shared, primitives are copied by
			// value, and the nested objects are replaced below.
			cloned = (ResourceGroup) super.clone();	
			
			if (this.resourceType != null) {
				cloned.resourceType = this.resourceType.clone();
			}
			if (this.protectionKey != null) {
				cloned.protectionKey = this.protectionKey.clone();
			}
			if (this.imageContent != null) {
				// A new array of the same length is filled with System.arraycopy, so the copy's
				// image can be edited without touching this group's bytes.
				int imageLength = this.imageContent.length;
				cloned.imageContent = new byte[imageLength];
				System.arraycopy(this.imageContent, 0, cloned.imageContent, 0, imageLength);
			}			
		} catch (CloneNotSupportedException e) {}
		
		return cloned;
	}
}
