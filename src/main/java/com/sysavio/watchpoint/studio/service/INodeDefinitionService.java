package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;

import java.util.List;

/**
 * Ids are primitive longs, so there is never a null id. Edit, create and delete take userName and
 * overrideLock and acquire or check the edit lock for that user. Save and close take only
 * userName, so they cannot override another user's lock. View takes no user and does not lock.
 * Every method that changes or closes a definition also prunes unused messages from its
 * ResourceType. A change made outside these methods skips that cleanup. Create and save return a
 * clone, so later edits to the returned object are not persisted unless it is saved again.
 */
public interface INodeDefinitionService extends IService {
    
    /**
     * @return all node definitions
     */
    List<NodeDefinitionDTO> getAllNodeDefinitions();
    /**
     * @param resourceTypeId
     * @return list of node object instances, not including parent and child hierarchies, that use the given resourceType
     */
    List<NodeDefinitionDTO> getNodeDefinitionsByResourceType(long resourceTypeId);
    /**
     * @param resourceTypeId
     * @return list of node object instances, not including parent and child hierarchies, that use the given resourceType.
     * 	Only single instanced, hierarchy creating node definitions are returned
     */
    List<NodeDefinitionDTO> getSingleNodeDefinitionsByResourceType(long resourceTypeId);
    /**
     * retrieve the NodeDefinition with given id for viewing
     * @param id
     * @return NodeDefinitionDTO
     */
    NodeDefinitionDTO getNodeDefinitionForView(long id);
    /**
     * Retrieve the NodeDefinition with given id for editing.
     * Acquire a lock for the retrieved NodeDefinition
     * Removes all Messages from the ResourceType which are not used by NodeDefintion
     * @param id
     * @param userName
     * @param overrideLock If true then override any existing lock.
     * @return NodeDefinitionDTO
     */
    NodeDefinitionDTO getNodeDefinitionForEdit(long id, String userName, boolean overrideLock);
    /**
     * Creates and saves the NodeDefinition in PERSISTENT state and fetch the ResourceType and all entities encapsulated
     * by it. Acquire a lock for the created NodeDefinition.
     * Removes all Messages from the ResourceType which are not used by NodeDefintion
     * @param definition The NodeDefinition to be saved
     * @param userName
     * @param overrideLock If true, then override any existing lock.
     * @return (Cloned) NodeDefinitionDTO
     */
    NodeDefinitionDTO createNodeDefinition(NodeDefinitionDTO definition, String userName, boolean overrideLock);
    /**
     * Saves the NodeDefinition in PERSISTENT state and fetch the ResourceType and all entities encapsulated
     * by it.
     * Removes all Messages from the ResourceType which are not used by NodeDefintion
     * @param definition
     * @return (Cloned) NodeDefinitionDTO
     */
    NodeDefinitionDTO saveNodeDefinition(NodeDefinitionDTO definition, String userName);
    /**
     * Delete the NodeDefinition.
     * Removes all Messages from the ResourceType which are not used by NodeDefinition
     * @param nodeDefinitionId
     * @param userName
     * @param overrideLock If true, then override any existing lock.
     */
    void deleteNodeDefinition(long nodeDefinitionId, String userName, boolean overrideLock);
    /**
     * Closes the edit lock associated with given NodeDefinition id.
     * Removes all Messages from the ResourceType which are not used by NodeDefintion
     * @param nodeDefinitionId
     * @param userName
     */
    void closeNodeDefinition(long nodeDefinitionId, String userName);
    /**
     * @param name to check for existence in database and also managed entities
     * @return true if supplied name already exists in database and/or managed entities
     */
    boolean nameExists(String name);
    /**
     * @param nodeDefId The NodeDefinition identifier
     * @return true if the NodeDefinition is used by Template/s otherwise false
     */
    public boolean isUsedByTemplate(long nodeDefId);
    /**
     * @param nodeDefinitionId The NodeDefinition identifier
     * @return true if nodeDefinition is used as child in another referenced NodeDefinition or Template(Draft and Published)
     */
    public boolean isUsedByNodeDefinition(long nodeDefinitionId);
}
