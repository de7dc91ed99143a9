package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Defines the available data access methods for Node Definition objects.
 */
public interface NodeDefinitionDTODAI extends DataAccessInterface<NodeDefinitionDTO, Long>
{

    /**
     * Returns a list of every NodeDefinitionDTO for the specified resource type ordered by name.
     * 
     * @param resourceTypeId identifies the Resource Type to search for Node Definitions in.
     * @return a list of Node Definitions for a particular Resource Type ordered by name.
     */
    public List<NodeDefinitionDTO> findByResourceType(final long resourceTypeId);

    /**
     * Returns a list of every NodeDefinitionDTO for the specified resource type ordered by name that is not
     * a SuperState.
     * 
     * @param resourceTypeId identifies the Resource Type to search for Node Definitions in.
     * @return a list of Node Definitions for a particular Resource Type ordered by name.
     */
    public List<NodeDefinitionDTO> findSingleNodeDefinitionsByResourceType(final long resourceTypeId);

    /**
     * Gets the Node Definitions with the specified keys.
     * 
     * Note: Keys not present in the database are NOT returned.
     * 
     * @param nodeDefinitionIds identifies the Node Definition keys to look for.
     * @return the list of Node Definitions with the specified keys.
     */
    public List<NodeDefinitionDTO> findByKeys(final Collection<Long> nodeDefinitionIds);

    /**
     * Gets all the Super State Node Definitions which uses the specified Node Definition.
     * 
     * @param nodeDefinitionId identifies the Node Definition to search for the usage of.
     * @return the list of all Super State Node Definitions that have a Super State Node 
     * which uses the specified Node Definition.
     */
    public List<NodeDefinitionDTO> findByParentUsage(final long nodeDefinitionId);

    /**
     * Finds all the Node Definitions that support the specified Messages for their particular Resource Type.
     * 
     * The list is filtered for Super State version = 0 to prevent duplication of Messages.  Additionally,
     * the names of Node Definitions is filtered to exclude names with 'OUTGOING' in them as the operation is
     * only used to search for Node Definitions used for the 'INCOMING' side of the link.
     * 
     * @param uids are the Messages to be looking for.
     * @return a list of NodeDefinitionDTO objects which support the specified Messages.
     */
    public List<NodeDefinitionDTO> findSuperStateNodeDefinitionsByMessages(final Set<Message> uids);

    /**
     * Finds all the "single" Node Definitions that support the specified Message for their particular Resource Type.
     * 
     * "Single" Node Definitions are the basic elements of a Workflow Template and are used for constructing the
     * Super State Node Definitions which are built in the super states roll up of versions.
     * 
     * The list is filtered for Super State version = 0 to prevent duplication of Messages.  Additionally,
     * the names of Node Definitions is filtered to exclude names with 'OUTGOING' in them as the operation is
     * only used to search for Node Definitions used for the 'INCOMING' side of the link.
     * 
     * @param messageId is the identifier Message to be searching for.
     * @return a list of NodeDefinitionDTO objects ordered by name for the corresponding resource type which 
     * support the specified Message.
     */
    public List<NodeDefinitionDTO> findSingleNodeDefinitionsByMessage(final long messageId);

    /**
     * Gets the count of all Super State Node Definitions which uses the specified Node Definition.
     * 
     * @param nodeDefinitionId identifies the Node Definition to search for the usage of.
     * @return the count of all Super State Node Definitions that have a Super State Node 
     * which uses the specified Node Definition.
     */
    public int getCountByParentUsage(final long nodeDefinitionId);

    /**
     * Gets the count of Node Definitions with the specified name.
     * 
     * @param nodeDefinitionName is the name of the Node Definition.
     * @return the count of matching Node Definitions.
     */
    public int getCountByName(final String nodeDefinitionName);

    /**
     * Gets the count of Node Definition associated with a particular resource type.
     * 
     * @param resourceTypeId is the unique identifier for the Resource Type.
     * @return the count of Node Definitions for the Resource Type.
     */
    public int getCountByResourceType ( long resourceTypeId );
    
    /**
     * Gets the count of Node Definition that produce the particular Message.
     * 
     * @param messageId is the unique identifier for the Message.
     * @return the count of Node Definitions for the Message.
     */
    public int getCountByMessage ( long messageId );

    /**
     * Deletes all other NodeDefinition's references for the particular NodeDefinition.
     * 
     * @param nodeDefinitionId identifies the NodeDefinition to be deleted.
     */
    public void deleteNodeDefinitionReferences ( long nodeDefinitionId );
}
