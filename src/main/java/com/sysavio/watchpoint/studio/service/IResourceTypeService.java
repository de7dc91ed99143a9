package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.List;
import java.util.Map;

/**
 * Type ids are primitive longs. isResourceTypeNameUnique and isResourceTypeSystemIdUnique return
 * true when the value is already taken, so callers must read true as a clash. The two
 * getUnusedResourceTypeMessages overloads differ in scope. One excludes messages used by node
 * definitions of draft templates. The other excludes only messages used by the given node
 * definition.
 */
public interface IResourceTypeService extends IService {

	/**
	 * Retrieve all non-deleted rt's for management and editing screen
	 * @return returns all non-deleted rt's for management and editing screen
	 */
	List<ResourceType> getResourceTypeList();
	/**
	 * For View pane, retrieve all from DB and managed entities that are
	 * not deleted and has a uid with a non-OPEN status 
	 * @return returns list of all non-deleted rt's from DB and managed entities for WorkflowView Pane
	 */
	List<ResourceType> getViewableResourceTypeList();
	/**
	 * For View pane, retrieve all from DB and managed entities that are
	 * not deleted and has a uid with a non-OPEN status, excluding resource types that are OOB
	 * @return returns list of all non-deleted rt's from DB and managed entities for WorkflowView Pane, excluding resource types that are OOB
	 */
	List<ResourceType> getViewableNonOOBResourceTypeList();
	
	/**
	 * No user name or lock is involved in resource type changes, unlike node definitions and
	 * templates.
	 */
	ResourceType createResourceType(ResourceType newResourceType) ;
	
	ResourceType updateResourceType(ResourceType resourceType);
	
	/**
	 * Deleting a type still referenced by node definitions or resource groups is reported as a
	 * ReferenceDeletionException listing those references.
	 */
	void deleteResourceType(long resourceTypeId);
	
	/**
	 * Exports the Resource type
	 * @param resourceTypeId id of the resource type to be exported
	 * @param exportOptions
	 * @return <code>ResourceType</code> that was successfully exported
	 * @throws ExportFailureException
	 */
	ResourceType exportResourceType(long resourceTypeId, Map<String, Object> exportOptions) throws ExportFailureException;
	
	/**
	 * Looked up by numeric id, while getResourceTypeBySystemId matches the string systemID.
	 */
	ResourceType getResourceType(long resourceTypeId);
	
	/**
	 * Returns REFRESH/MANAGED <code>ResourceType</code> by its <code>systemID</code> or null if not found
	 * @param systemID
	 * @return <code>ResourceType</code> fetched by <code>systemID</code> or null if not found
	 */
	ResourceType getResourceTypeBySystemId(String systemID);
	
	/**
	 * Lookup by display name, separate from both the id and the systemID.
	 */
	ResourceType getResourceTypeByName(String name);
	
	/**Validates resource type(For resource type, connection type,message)
	 * @param id
	 * @return List of ValidationMessage
	 */
	List<ValidationMessage>validateResourceType(long id);
	/**
	 * Checks if the ResourceType name is unique.
	 * @param name name of the ResourceType
	 * @return Returns <code>true</code> if the ResourceType with <code>name</code>, matching the predetermined pattern, already exists 
	 * else <code>false</code>     
	 */
	boolean isResourceTypeNameUnique(String name);
	
	/**
	 * Checks if the ResourceType SystemId is unique.
	 * @param systemId systemId of the ResourceType
	 * @return Returns <code>true</code> if the ResourceType with <code>systemId</code>, matching the predetermined pattern, already exists 
	 * else <code>false</code>     
	 */
	boolean isResourceTypeSystemIdUnique(String systemId);
	
	/**
	 * 
	 * checks if the message name is unique.
	 * 
	 * @param resourceTypeId
	 * @param messageDefName
	 * @return
	 */
	boolean isMessageNameUnique(long resourceTypeId, String messageDefName);
	
	/**
	 * Retrives list of messages of the resource type
	 * @param resourceTypeId Resource Type ID
	 * @return List of messages
	 */
	List<Message> getResourceTypeMessages(long resourceTypeId);
	
	/**
	 * Retrives list of messages of the resource type.
	 * Excludes the messages that are used by Node Definitions of draft template.
	 * @param resourceTypeId
	 * @return
	 */
	List<Message> getUnusedResourceTypeMessages(long resourceTypeId);
	
	/**
	 * @param resourceTypeId The ResourceType identifier.
	 * @param nodeDefinitionId The NodeDefinition identifier.
	 * @return List of messages which are not used by {@code NodeDefinition}
	 */
	List<Message> getUnusedResourceTypeMessages(long resourceTypeId, long nodeDefinitionId);
	
	
	/**
	 * Find message by its unique identifier
	 * @param messageUID
	 * @return the message with matching UID otherwise null is returned
	 */
	Message findMessageByUID(String messageUID);
	
	/**
	 * @return list of all connection types
	 */
	List<ConnectionType> getAllConnectionTypes();
	
	/**
	 * @param message The Message to be persisted.
	 * @return the saved Message
	 */
	Message createMessage(Message message);
	
	/**
	 * Deletes the <code>Message</code> by id
	 * @param messageId Message identifier
	 */
	void deleteMessage(long messageId);
}
