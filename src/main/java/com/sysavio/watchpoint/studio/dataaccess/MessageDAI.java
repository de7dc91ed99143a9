package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.Message;

import java.util.List;

/**
 * Defines the available data access methods for Message objects keyed by a Long id. Adds lookups
 * by UID and by Resource Type.
 */
public interface MessageDAI extends DataAccessInterface<Message, Long>
{
    /**
     * Returns the unused Messages for the specified ResourceType.
     * 
     * @param resourceTypeId identifies the Resource Type.
     * @return the unused Messages for the specified Resource Type.
     */
    public List<Message> findUnusedByResourceType( final long resourceTypeId );

    /**
     * Same as the single-argument form, but also scoped to the given Node Definition. MessagePDAO
     * backs the two overloads with separate named queries.
     */
    public List<Message> findUnusedByResourceType( final long resourceTypeId, final long nodeDefinitionId );

    /**
     * Finds the unique message by the message UID.
     * 
     * @param messageUID is a valid messages UID.
     * @return the message with the UID.
     */
    public Message findByUID( String messageUID );

    /**
     * Finds the count of messages associated with a UID.
     * 
     * @param messageUID is a valid messages UID.
     * @return the count of messages with the UID.
     */
    public int getCountByUID( String messageUID );

    /**
     * Finds the count of messages associated with a ResourceType and a Name.
     * 
     * @param resourceTypeId is the identifier for the resource type associated with the message.
     * @param name is the name of the message for the resource type.
     * @return the count of messages with the ResourceType and Name.
     */
    public int getCountByResourceTypeAndName( long resourceTypeId, String name );
}
