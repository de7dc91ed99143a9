package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;

import java.util.List;
import java.util.Map;

/**
 * Group lookups work by id, by name or by resource type. isNameExists ignores case, so "Group" and
 * "group" count as the same name.
 */
public interface IResourceGroupService extends IService {
    
    /**
     * First version number for a new resource group
     */
    public static final int FIRST_VERSION = 1;
    /**
     * @return list of all non deleted resource groups
     */
    List<ResourceGroup> getAllResourceGroups();
    
    /**
     * @returns the list of ResourceGroups for a particular ResourceType
     */
    List<ResourceGroup> getResourceGroupsByResourceType(long resourceTypeId);
    
    /**
     * Returns all resource groups that used by human resource type
     * @return
     */
    List<ResourceGroup> getResourceGroupsByHumanResourceType();
    
    /**
     * Returns the resource group with the given id
     * @return
     */
    ResourceGroup getResourceGroup(long id);
    
    /**
     * @returns the ResourceGroups for a particular name
     */
    ResourceGroup getResourceGroupByName(String name);
    
    /**
     * @param resource group name
     * @return protection key associated with ResourceGroup
     */
    ProtectionKey getProtectionKeyByResourceGroupName(String resourceGroupName);
    
    /**
     * @return list of all functional types across all resource groups based on resourceTypeId
     */
    List<String> getAllFunctionalTypesForResourceType(long resourceTypeId);
    
    /**
     * Check if there is already any resource group which exists with the same name (ignore case) or not
     * @param name of the resource group
     */
    boolean isNameExists(String name);
    
    // Create, update and delete operations
    ResourceGroup createResourceGroup(ResourceGroup resourceGroup);
    /**
     * Unlike templates and node definitions, group changes take no user name, so no edit lock
     * applies here.
     */
    ResourceGroup updateResourceGroup(ResourceGroup resourceGroup);
    /**
     * The whole group is passed in, not an id as with resource types.
     */
    void deleteResourceGroup(ResourceGroup resourceGroup);
    
    /**
     * Exports resource group
     * @param resourceGroup
     * @param exportOptions
     * @return exported resource group
     * @throws ExportFailureException
     */
    ResourceGroup exportResourceGroup(ResourceGroup resourceGroup, Map<String, Object> exportOptions) throws ExportFailureException;
    
    /**
     * @return the list of ProtectionKeys
     */
    List<ProtectionKey> getAllProtectionKeys();

}
