package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;

import java.util.List;
import java.util.Set;

/**
 * Defines the available data access methods for ResourceType objects.
 */
public interface ResourceTypeDAI extends DataAccessInterface<ResourceType, Long>
{
    /**
     * Returns all viewable resource types currently existing in the database.
     * Viewable resource types are predicated on a couple things:
     * [1] they are the latest version of the resource type
     * [2] they are not the Human resource type
     * 
     * @return all viewable resource types sorted by name.
     */
    List<ResourceType> findAllViewable();

    /**
     * Finds a resource type with the specified resource type system ID, null if none exists.
     * 
     * @param systemId the resource type system ID to look for.
     * @return the resource type, null if none exist.
     */
    public ResourceType findBySystemId(String systemId);

    /**
     * Finds a specific version of a resource type with the specified name, null if none exists.
     * 
     * @param resourceTypeName the name of the resourceType to retrieve.
     * @return the resource type with the specified name, null if none exists.
     */
    public ResourceType findByName(String resourceTypeName);

    /**
     * Finds all Messages that are associated with the specified resource 
     * type from the persistence store.
     * 
     * @param resourceTypeId the resource type ID to look for messages for.
     * @return the list of Messages associated with the specified resource type 
     * from the persistence store.
     */
    public List<Message> getMessagesById(long resourceTypeId);

    /**
     * Finds all Messages with the specified unique message IDs.
     * 
     * @param uids the set of unique message IDs to look for.
     * @return the list of all Messages with the specified unique message IDs.
     */
    public List<Message> getMessagesByUid(Set<String> uids);

    /**
     * Check if the resource type is shipped Out Of The Box.
     * 
     * @param resourceTypeId the resource type ID to check.
     * @return true if the resource type is shipped Out Of The Box; false, otherwise.
     */
    public boolean isOutOfTheBox(long resourceTypeId);

    /**
     * Gets the count of ResourceType objects with the specified ResourceType system ID.
     * 
     * @param systemId the resource type system ID.
     * @return the count of matching ResourceType system IDs.
     */
    public int getCountBySystemId(String systemId);

    /**
     * Gets the count of ResourceType objects with the specified ResourceType name.
     * 
     * @param resourceTypeName the resource type name.
     * @return the count of matching ResourceType names.
     */
    public int getCountByName(String resourceTypeName);
}
