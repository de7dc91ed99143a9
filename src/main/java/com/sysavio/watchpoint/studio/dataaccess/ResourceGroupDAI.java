package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;

import java.util.Collection;
import java.util.List;

/**
 * Defines the available data access methods for Resource Group objects.
 */
public interface ResourceGroupDAI extends DataAccessInterface<ResourceGroup, Long>
{

    /**
     * Gets the Resource Group objects for the specified Resource Type identifier 
     * from the data store.  The group objects are ordered by name.
     * 
     * @param resourceTypeId identifies the Resource Type
     * @return the list of Resource Group objects for the specified Resource Type sorted by name.
     */
	public List<ResourceGroup> findByResourceType( final long resourceTypeId );

    /**
     * Gets the Resource Group objects for the Resource Type identified by its system ID string
     * rather than by its numeric key.
     */
    public List<ResourceGroup> findByResourceTypeSystemId( final String resourceTypeSystemId );

    /**
     * Gets the Resource Group objects whose names appear in the given collection. Any collection
     * type is accepted, so callers may pass a Set or a List.
     */
    public List<ResourceGroup> findByNames( final Collection<String> resourceGroupNames );

    /**
     * Retrieves the specific version of the named Resource Group from the data store.
     * 
     * @param name identifies the resource group.
     * @return the Resource Group object with the specified name.
     */
	public ResourceGroup findByName( final String name );
	
	/**
	 * Finds a Protection Key by name through the Resource Group data access object, so callers
	 * that already hold this DAO need not create a ProtectionKeyDAI.
	 */
	public ProtectionKey findProtectionKeyByName( final String name );

    /**
     * Gets a sorted list of every functional type of all Resource Group objects for the specified 
     * Resource Type identifier from the data store.
     * 
     * @param resourceTypeId identifies the Resource Type
     * @return the list of sorted functional type associated with the specified Resource Type.
     */
	public List<String> getAllFunctionalTypesForResourceType( final long resourceTypeId );
	
	/**
	 * Checks if a Resource Group with the specified name exists in the data source.  This does not check whether
	 * a specific version already exists; it strictly checks if ANY version of the specified Resource Group name
	 * exists.
	 * 
	 * @param name identifies the Resource Group name used.
	 * @return true if a Resource Group with the specified name exists (any version).
	 */
    public boolean isNameExists( final String name );

    /**
     * Gets the count of Resource Groups associated with the specified Resource 
     * Type identifier.
     * 
     * @param resourceTypeId identifies the Resource Type
     * @return the count of Resource Groups for the Resource Type.
     */
    public int getCountByResourceType ( long resourceTypeId );
	
}
