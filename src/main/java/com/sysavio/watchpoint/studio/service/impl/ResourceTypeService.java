package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.dataaccess.ConnectionTypeDAI;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.MessageDAI;
import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceGroupDAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.WatchPointDTOExporterFactory;
import com.sysavio.watchpoint.studio.service.IMessageUIDGenerator;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service for resource types and their messages. Each public method forwards to performOperation,
 * which is given the parameter types and arguments of the call. The protected overload of the same
 * name takes those parameters plus a trailing IPersistenceContext and does the work. Keep the two
 * signatures in step. A type's version rises only when it goes from clean (exported) to dirty.
 * Many edits between two exports therefore share one version.
 */
public class ResourceTypeService extends ServiceImpl implements IResourceTypeService
{
    /**
     * Max number of retries to generate a unique Message UID
     */
    private static final int MAX_UIDGEN_RETRY_COUNT = 100;

    // --- IResourceTypeService ---

    @SuppressWarnings("unchecked")
    @Override
    public List<ResourceType> getResourceTypeList()
    {
        // An empty Class array matches the protected overload whose only parameter is the context.
        return (List<ResourceType>)performOperation(new Class[0]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ResourceType> getViewableResourceTypeList()
    {
        return (List<ResourceType>)performOperation(new Class[0]);
    }

    @Override
    public List<ResourceType> getViewableNonOOBResourceTypeList()
    {
        // A new list is always returned. It is empty when the viewable list is null or holds only
        // out-of-the-box types.
        List<ResourceType> resourceTypeList = new ArrayList<>();
        List<ResourceType> viewableResourceTypeList = getViewableResourceTypeList();
        if (viewableResourceTypeList != null)
        {
            for (ResourceType type : viewableResourceTypeList)
            {
                if (!type.isOutOfTheBox()) resourceTypeList.add(type);
            }
            return resourceTypeList;
        }
        else return resourceTypeList;
    }

    @Override
    public ResourceType getResourceType(long id)
    {
        return (ResourceType)performOperation(new Class[] {long.class}, id);
    }

    @Override
    public ResourceType getResourceTypeByName(String name)
    {
        // This has the same parameter types as getResourceTypeBySystemId, so only the method name
        // tells the two apart.
        return (ResourceType)performOperation(new Class[] {String.class}, name);
    }

    @Override
    public ResourceType getResourceTypeBySystemId(String systemId)
    {
        return (ResourceType)performOperation(new Class[] {String.class}, systemId);
    }

    @Override
    public ResourceType createResourceType(ResourceType type)
    {
        return (ResourceType)performOperation(new Class[] {ResourceType.class}, type);
    }

    @Override
    public ResourceType updateResourceType(ResourceType type)
    {
        return (ResourceType)performOperation(new Class[] {ResourceType.class}, type);
    }

    @Override
    public void deleteResourceType(long id)
    {
        performOperation(new Class[] {long.class}, id);
    }

    @Override
    public ResourceType exportResourceType(long id, Map<String, Object> exportOptions)
        throws ExportFailureException
    {
        // The protected overload persists the version and dirty changes before the exporter runs.
        // The exporter receives the updated record.
        ResourceType resourceType = (ResourceType)performOperation(new Class[] {long.class}, id);
        WatchPointDTOExporterFactory.createFactory().getExporter(ResourceType.class).export(resourceType, exportOptions);
        return resourceType;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ValidationMessage> validateResourceType(long id)
    {
        return (List<ValidationMessage>)performOperation(new Class[] {long.class}, id);
    }

    @Override
    public boolean isResourceTypeNameUnique(String name)
    {
        // The result is unboxed, so a null result would throw NullPointerException.
        return ((Boolean)performOperation(new Class[] {String.class}, name)).booleanValue();
    }

    @Override
    public boolean isResourceTypeSystemIdUnique(String id)
    {
        return ((Boolean)performOperation(new Class[] {String.class}, id)).booleanValue();
    }

    @Override
    public boolean isMessageNameUnique(long resourceTypeId, String name)
    {
        return ((Boolean)performOperation(new Class[] {long.class, String.class},
            resourceTypeId, name)).booleanValue();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Message> getResourceTypeMessages(long id)
    {
        return (List<Message>)performOperation(new Class[] {long.class}, id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Message> getUnusedResourceTypeMessages(long resourceTypeId)
    {
        return (List<Message>)performOperation(new Class[] {long.class}, resourceTypeId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Message> getUnusedResourceTypeMessages(long resourceTypeId, long messageId)
    {
        return (List<Message>)performOperation(new Class[] {long.class, long.class},
            resourceTypeId, messageId);
    }

    @Override
    public Message findMessageByUID(String uid)
    {
        return (Message)performOperation(new Class[] {String.class}, uid);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ConnectionType> getAllConnectionTypes()
    {
        return (List<ConnectionType>)performOperation(new Class[0]);
    }

    @Override
    public Message createMessage(Message message)
    {
        return (Message)performOperation(new Class[] {Message.class}, message);
    }

    @Override
    public void deleteMessage(long id)
    {
        performOperation(new Class[] {long.class}, id);
    }

    @SuppressWarnings("unchecked")
    protected List<ResourceType> getResourceTypeList(IPersistenceContext context)
    {
        ResourceTypeDAI dao = createResourceTypeDAO(context);
        return dao.findAll();
    }

    @SuppressWarnings("unchecked")
    protected List<ResourceType> getViewableResourceTypeList(IPersistenceContext context)
    {
        ResourceTypeDAI dao = createResourceTypeDAO(context);
        return dao.findAllViewable();
    }

    /**
     * Unlike the lookups by name or system ID, this throws a ServiceException for an unknown id
     * instead of returning null.
     */
    protected ResourceType getResourceType(long id, IPersistenceContext context)
    {
        ResourceTypeDAI dao = createResourceTypeDAO(context);
        return lockResourceType(id, dao);
    }

    protected ResourceType getResourceTypeByName(String name, IPersistenceContext context)
    {
        ResourceTypeDAI dao = createResourceTypeDAO(context);
        ResourceType resourceType = dao.findByName(name);
        return resourceType;
    }

    protected ResourceType getResourceTypeBySystemId(String systemId, IPersistenceContext context)
    {
        ResourceTypeDAI dao = createResourceTypeDAO(context);
        ResourceType resourceType = dao.findBySystemId(systemId);
        return resourceType;
    }

    protected ResourceType createResourceType(ResourceType resourceType, IPersistenceContext context)
    {
        // Initialize the ResourceType with defaults
        resourceType.setId(ResourceType.DEFAULT_ID);
        // Version 1 together with dirty=true marks a type that has never been exported.
        // validateDeletion allows deletion only in that state.
        resourceType.setVersion(1);
        resourceType.setDirty(true);
        resourceType.setCreateDate(new Date());
        // The sequence number starts at 1. generateMessageUID advances it each time it generates a
        // UID.
        resourceType.setMessageSequenceNumber(1);
        // Any messages supplied by the caller are dropped. Messages are added one at a time
        // through createMessage.
        resourceType.setMessages(new HashSet<Message>());
        // Make sure trailing and leading whitespaces in name and systemId are trimmed
        String name = resourceType.getName();
        // Trimming happens before validation, so the uniqueness checks see the stored form of the
        // name and system ID.
        if (name != null) resourceType.setName(name.trim());
        String systemId = resourceType.getSystemId();
        if (systemId != null) resourceType.setSystemId(systemId.trim());
        // Validate the ResourceType for creation
        validateCreation(resourceType, context);
        // Create the ResourceType
        ResourceTypeDAI dao = createResourceTypeDAO(context);
        resourceType = dao.create(resourceType);
        // Return ResourceType
        return resourceType;
    }

    protected ResourceType updateResourceType(ResourceType resourceType, IPersistenceContext context)
    {
        long id = resourceType.getId();
        ResourceTypeDAI resourceTypeDao = createResourceTypeDAO(context);
        // The stored copy is fetched through the lock call. Both the out-of-the-box check and the
        // version rule use this copy, never the caller's copy.
        ResourceType modifiedOrExisting = lockResourceType(id, resourceTypeDao);
        if (modifiedOrExisting.isOutOfTheBox())
            throw new ServiceException(
                ServiceErrorCode.RESOURCE_TYPE_CANNOT_UPDATE_OOBRESTYPE, 
                "Modifying an out-of-the-box Resource Type is not allowed.");

        // Update values that should have not been modified from original
        int version = modifiedOrExisting.getVersion();
        // The version only changes on the first edit after an export. Example: stored version 3
        // and clean becomes 4 and dirty; a second edit leaves it at 4.
        if (!modifiedOrExisting.isDirty()) version++;
        resourceType.setVersion(version);
        resourceType.setDirty(true);
        // The sequence number always comes from the stored type, so an update cannot rewind it and
        // make UIDs repeat.
        resourceType.setMessageSequenceNumber(modifiedOrExisting.getMessageSequenceNumber());
        // Keep only the Messages that already exist in the stored ResourceType
        resourceType.setMessages(getMessagesForUpdate(resourceType, modifiedOrExisting));

        // Validate the ResourceType for modification
        validateModification(resourceType, modifiedOrExisting, context);

        // Update Messages
        MessageDAI messageDao = createMessageDAO(context);
        // Messages are written before the resource type itself. All changes share the same
        // persistence context.
        for (Message message : resourceType.getMessages())
        {
            messageDao.update(message);
        }

        // Update the ResourceType and return
        return resourceTypeDao.update(resourceType);
    }

    protected void deleteResourceType(long id, IPersistenceContext context)
    {
        ResourceTypeDAI resourceTypeDao = createResourceTypeDAO(context);
        MessageDAI messageDao = createMessageDAO(context);
        ResourceType resourceType = lockResourceType(id, resourceTypeDao);
        // Validate the ResourceType for deletion
        validateDeletion(resourceType, context);
        // Delete Messages
        Set<Message> messages = resourceType.getMessages();
        if (messages != null)
        {
            for (Message message : messages)
            {
                messageDao.delete(message.getId());
            }
        }
        // Delete the ResourceType
        resourceTypeDao.delete(id);
    }

    protected ResourceType exportResourceType(long id, IPersistenceContext context)
    {
        ResourceTypeDAI resourceTypeDao = createResourceTypeDAO(context);
        ResourceType resourceType = lockResourceType(id, resourceTypeDao);
        // Validate the ResourceType for export
        validateExport(resourceType);
        // Update values that should have not been modified from original
        if (!resourceType.isDirty())
        {
            // Exporting a clean type still bumps its version. Example: exported at 4, exported
            // again gives 5. Exporting a dirty type keeps its current version and only clears the
            // flag.
            int version = resourceType.getVersion() + 1;
            resourceType.setVersion(version);
        }
        resourceType.setDirty(false);
        // Update the ResourceType and return
        return resourceTypeDao.update(resourceType);
    }

    protected List<ValidationMessage> validateResourceType(long id, IPersistenceContext context)
    {
        ResourceTypeDAI dao = createResourceTypeDAO(context);
        return validateResourceType(lockResourceType(id, dao));
    }

    protected boolean isResourceTypeNameUnique(String name, IPersistenceContext context)
    {
        ResourceTypeDAI dao = createResourceTypeDAO(context);
        int count = dao.getCountByName(name);
        // Unique means the count is exactly zero.
        if (count == 0) return true;
        else return false;
    }

    protected boolean isResourceTypeSystemIdUnique(String systemId, IPersistenceContext context)
    {
        ResourceTypeDAI dao = createResourceTypeDAO(context);
        int count = dao.getCountBySystemId(systemId);
        if (count == 0) return true;
        else return false;
    }

    protected boolean isMessageNameUnique(long resourceTypeId, String name, IPersistenceContext context)
    {
        MessageDAI dao = createMessageDAO(context);
        int count = dao.getCountByResourceTypeAndName(resourceTypeId, name);
        if (count == 0) return true;
        else return false;
    }

    @SuppressWarnings("unchecked")
    protected List<Message> getResourceTypeMessages(long id, IPersistenceContext context)
    {
        ResourceTypeDAI dao = createResourceTypeDAO(context);
        return dao.getMessagesById(id);
    }

    protected List<Message> getUnusedResourceTypeMessages(long resourceTypeId, IPersistenceContext context)
    {
        MessageDAI dao = createMessageDAO(context);
        return dao.findUnusedByResourceType(resourceTypeId);
    }

    protected List<Message> getUnusedResourceTypeMessages(long resourceTypeId, long nodeDefinitionId, IPersistenceContext context)
    {
        MessageDAI dao = createMessageDAO(context);
        return dao.findUnusedByResourceType(resourceTypeId, nodeDefinitionId);
    }

    protected Message findMessageByUID(String uid, IPersistenceContext context)
    {
        MessageDAI dao = createMessageDAO(context);
        return dao.findByUID(uid);
    }

    @SuppressWarnings("unchecked")
    protected List<ConnectionType> getAllConnectionTypes(IPersistenceContext context)
    {
        ConnectionTypeDAI dao = createConnectionTypeDAO(context);
        return dao.findAll();
    }

    protected Message createMessage(Message message, IPersistenceContext context)
    {
        // The caller's message must carry a ResourceType with the target id. The stored type is
        // then looked up through the lock call.
        long resourceTypeId = message.getResourceType().getId();
        // Get the ResourceType using the ResourceType ID
        ResourceTypeDAI resourceTypeDao = createResourceTypeDAO(context);
        ResourceType type = lockResourceType(resourceTypeId, resourceTypeDao);
        // Validate that the ResourceType is not an out-of-the-box ResourceType
        if (type.isOutOfTheBox())
        {
            throw new ServiceException(
                ServiceErrorCode.MESSAGE_CANNOT_CREATE_OOBRESTYPE,
                "Cannot create a new Message for an out-of-the-box Resource Type.");
        }
        // Generate the UID, if needed.
        ResourceType typeCopy = type.clone();
        // Add the new Message to the ResourceType copy which will be used for generating the UID.
        typeCopy.addMessage(message);
        // A message that already has a UID keeps it. Its uniqueness is still checked in
        // validateMessageCreation.
        if (message.isUIDGenerationRequired())
        {
            generateMessageUID(typeCopy, message);
            // This runs only after generation succeeds. When generation fails, the exception skips
            // this line and the copy's advanced counter is lost.
            type.setMessageSequenceNumber(typeCopy.getMessageSequenceNumber());
        }
        // Make sure Message name and UID don't have leading/trailing whitespace.
        String name = message.getName();
        // Trimming happens after UID generation but before validation. Uniqueness is therefore
        // checked on the trimmed values.
        if (name != null) message.setName(name.trim());
        String uid = message.getUid();
        if (uid != null) message.setUid(uid.trim());
        // Validate the Message
        validateMessageCreation(message, context);
        // Update the ResourceType version
        int version = type.getVersion();
        // If the ResourceType is not dirty, increase its version
        if (!type.isDirty()) version++;
        // Update the ResourceType dirty and version values, and store in the DB.
        type.setVersion(version);
        // The resource type is updated before the message is created, and only after validation
        // has passed.
        type.setDirty(true);
        resourceTypeDao.update(type);
        // Create the Message and return
        MessageDAI dao = createMessageDAO(context);
        return dao.create(message);
    }

    protected void deleteMessage(long id, IPersistenceContext context)
    {
        MessageDAI messageDao = createMessageDAO(context);
        // Get the Message
        Message message = messageDao.find(id);
        // Deleting a message that does not exist does nothing; no exception is thrown.
        if (message == null) return;
        // Get the ResourceType of the Message using Message ID
        long resourceTypeId = message.getResourceType().getId();
        ResourceTypeDAI resourceTypeDao = createResourceTypeDAO(context);
        ResourceType type = lockResourceType(resourceTypeId, resourceTypeDao);
        // Validate the Message can be deleted
        validateMessageDeletion(message, type, context);
        // If the ResourceType is not dirty, increase its version, set it dirty and persist
        if (!type.isDirty())
        {
            type.setVersion(type.getVersion() + 1);
            type.setDirty(true);
            resourceTypeDao.update(type);
        }
        // Delete the Message and return
        messageDao.delete(id);
    }

    // --- Helper ---

    /**
     * Validates the creation of a ResourceType; throws exception if related validations fail.
     * 
     * @param resourceType ResourceType to validate
     * @param context entity manager
     */
    private void validateCreation(ResourceType resourceType, IPersistenceContext context)
    {
        List<ValidationMessage> messageList = new ArrayList<ValidationMessage>();
        // Validate that the ResourceType is not an out-of-the-box resource type.
        if (resourceType.isOutOfTheBox())
        {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_CANNOT_CREATE_OOB;
            messageList.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        }
        // Validate that the ResourceType has a unique name and ID
        validateUniqueResourceTypeName(resourceType, context, messageList);
        // This uses the trimmed system ID. A null value is passed to the DAO as is.
        if (!isResourceTypeSystemIdUnique(resourceType.getSystemId(), context))
        {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_NOT_UNIQUE;
            messageList.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        }
        // Validate the resource type
        List<ValidationMessage> validationMessageList = validateResourceType(resourceType);
        // The validation service may return null, so its result is added only when present.
        if (validationMessageList != null) messageList.addAll(validationMessageList);
        // If there are validation errors, throw exception
        if (isInvalid(messageList))
        {
            String message = "The Resource Type failed validation during creation.";
            throw new ServiceValidationException(message, messageList);
        }
    }

    /**
     * Validates the modification of a ResourceType; throws exception if related validations fail.
     * 
     * @param modifiedResourceType ResourceType DTO which has modifications
     * @param existingResourceType ResourceType DTO which is currently stored in the DB
     * @param context entity manager
     */
    private void validateModification(
        ResourceType modifiedResourceType,
        ResourceType existingResourceType,
        IPersistenceContext context)
    {
        List<ValidationMessage> messageList = new ArrayList<ValidationMessage>();
        // Validate name change
        if (!existingResourceType.getName().equalsIgnoreCase(modifiedResourceType.getName()))
        {
            validateUniqueResourceTypeName(modifiedResourceType, context, messageList);
        }
        // Validate systemId change
        if (!existingResourceType.getSystemId().equals(modifiedResourceType.getSystemId()))
        {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_CHANGED;
            messageList.add(new ValidationMessage(modifiedResourceType, ValidationMessageType.Error, code));
        }
        // Validate message modification
        if (modifiedResourceType.getMessages() != null)
        {
            Map<String, Message> existingUidMessageMap = new HashMap<>();
            for (Message message : existingResourceType.getMessages())
            {
                // Messages are matched by getKey() and not by UID, so a changed UID can still be
                // paired with its stored message.
                existingUidMessageMap.put(message.getKey(), message);
            }
            for (Message modifiedMessage : modifiedResourceType.getMessages())
            {
                Message existingMessage = existingUidMessageMap.get(modifiedMessage.getKey());
                // Messages not present in the stored type are not checked here.
                if (existingMessage == null) continue;
                // Validate UID change
                if (!existingMessage.getUid().equals(modifiedMessage.getUid()))
                {
                    ValidationMessageCode errorCode = ValidationMessageCode.MESSAGE_UID_CHANGED;
                    messageList.add(new ValidationMessage(
                        modifiedMessage, ValidationMessageType.Error, errorCode));
                }
                // Validate direction change
                if (existingMessage.isIncoming() != modifiedMessage.isIncoming())
                {
                    ValidationMessageCode errorCode = ValidationMessageCode.MESSAGE_DIRECTION_CHANGED;
                    messageList.add(new ValidationMessage(
                        modifiedMessage, ValidationMessageType.Error, errorCode));
                }
            }
        }
        // Validate resource type
        List<ValidationMessage> validationMessageList = validateResourceType(modifiedResourceType);
        if (validationMessageList != null) messageList.addAll(validationMessageList);
        // If there are validation errors, throw exception
        if (isInvalid(messageList))
        {
            String message = "The Resource Type failed validation during modification.";
            throw new ServiceValidationException(message, messageList);
        }
    }

    /**
     * Validates the deletion of a ResourceType; throws exception if related validations fail.
     * 
     * @param resourceType ResourceType DTO
     * @param context entity manager
     */
    private void validateDeletion(ResourceType resourceType, IPersistenceContext context)
    {
        // Out of the box resource types cannot be deleted
        if (resourceType.isOutOfTheBox())
        {
            throw new ServiceException(
                ServiceErrorCode.RT_DELETE_OOB_ERROR,
                "Cannot delete an out-of-the-box Resource Type.");
        }
        // If the ResourceType is dirty and has no exports, validate if no references to it in DB. Otherwise, cannot be deleted.
        if (resourceType.getVersion() <= 1 && resourceType.isDirty())
        {
            long resourceTypeId = resourceType.getId();
            // If used in a resource group DO, cannot be deleted
            if (createResourceGroupDAO(context).getCountByResourceType(resourceTypeId) > 0)
            {
                throw new ServiceException(
                    ServiceErrorCode.RT_DELETE_USED_BY_RESOURCE_GROUP_ERROR,
                    "The resource type is being used by existing resource groups, cannot delete this resource type.");
            }
            // If used in a node definition, cannot be deleted
            if (createNodeDefinitionDAO(context).getCountByResourceType(resourceTypeId) > 0)
            {
                throw new ServiceException(
                    ServiceErrorCode.RT_DELETE_USED_BY_NODE_DEFN_ERROR,
                    "The resource type is being used by existing node definitions, cannot delete this resource type.");
            }
        }
        else
        {
            throw new ServiceException(
                ServiceErrorCode.RT_DELETE_EXPORTED_ERROR,
                "The resource type has already been exported, cannot delete this resource type.");
        }
    }

    /**
     * Validates a ResourceType upon export; throws exception if related validations fail.
     * 
     * @param resourceType ResourceType DTO to validate
     */
    private void validateExport(ResourceType resourceType)
    {
        // A type whose adaptor is NONE may be exported with no messages. A null adaptor type is
        // not NONE, so it also needs at least one message.
        if (resourceType.getAdaptorType() != AdaptorType.NONE)
        {
            Set<Message> messages = resourceType.getMessages();
            if (messages == null || messages.isEmpty())
            {
                List<ValidationMessage> messageList = new ArrayList<ValidationMessage>();
                ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_CANNOT_EXPORT_NO_MESSAGES;
                messageList.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
                String message = "The resource type has adaptor defined, but does not have messages. Cannot export this resource type.";
                throw new ServiceValidationException(message, messageList);
            }
        }
    }

    /**
     * Validates a ResourceType.
     * 
     * @param resourceType ResourceType DTO to validate
     * 
     * @return the validation messages
     */
    private List<ValidationMessage> validateResourceType(ResourceType resourceType)
    {
        return ValidationServiceFactory.createFactory().createValidationService().validateResourceType(resourceType);
    }

    /**
     * Checks for name uniqueness of a ResourceType.
     * 
     * @param resourceType ResourceType DTO with fields to validate
     * @param context IPersistenceContext Persistence Context to use for accessing persisted entities
     * @param messageList ValidationMessages identified during the validations
     */
    private void validateUniqueResourceTypeName(
        ResourceType resourceType,
        IPersistenceContext context,
        List<ValidationMessage> messageList)
    {
        if (!isResourceTypeNameUnique(resourceType.getName(), context))
        {
            ValidationMessageCode errorCode = ValidationMessageCode.RESOURCE_TYPE_NAME_NOT_UNIQUE;
            messageList.add(new ValidationMessage(
                resourceType, ValidationMessageType.Error, errorCode));
        }
    }
    
    /**
     * Determines if the collection of ValidationMessages contain any errors or warnings.
     * 
     * @param messageList the ValidationMessages collection
     * 
     * @return true if there are any error or warning messages
     */
    private boolean isInvalid(List<ValidationMessage> messageList)
    {
        boolean invalid = false;
        if (messageList != null)
        {
            for (ValidationMessage msg : messageList)
            {
                // Warnings block the operation as well as errors. Info-level messages alone do
                // not.
                if (msg.getType() == ValidationMessageType.Error
                    || msg.getType() == ValidationMessageType.Warning)
                {
                    invalid = true;
                    break;
                }
            }
        }
        return invalid;
    }

    /**
     * Validates the creation of a Message; throws exception if related validations fail.
     * 
     * @param message Message to validate
     * @param context entity manager
     */
    private void validateMessageCreation(Message message, IPersistenceContext context)
    {
        List<ValidationMessage> messageList = new ArrayList<ValidationMessage>();
        long resourceTypeId = message.getResourceType().getId();
        // The adaptor type checked is the one on the message's own ResourceType reference, not on
        // the locked stored type.
        AdaptorType adaptorType = message.getResourceType().getAdaptorType();
        String name = message.getName();
        // ResourceType of the message cannot be AdaptorType.NONE
        if (adaptorType == null || adaptorType == AdaptorType.NONE)
        {
            ValidationMessageCode errorCode = ValidationMessageCode.RESOURCE_TYPE_ADAPTOR_TYPE_INVALID;
            messageList.add(new ValidationMessage(
                message, ValidationMessageType.Error, errorCode));
        }
        // Validate name uniqueness within the resource type
        if (!isMessageNameUnique(resourceTypeId, name, context))
        {
            ValidationMessageCode errorCode = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_NAME_NOT_UNIQUE;
            messageList.add(new ValidationMessage(
                message, ValidationMessageType.Error, errorCode));
        }
        // Validate UID uniqueness
        if (!isMessageUidUnique(message, context))
        {
            ValidationMessageCode errorCode = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_UID_NOT_UNIQUE;
            messageList.add(new ValidationMessage(
                message, ValidationMessageType.Error, errorCode));
        }
        // Validate the message
        List<ValidationMessage> validationMessageList = validateMessage(message);
        if (validationMessageList != null) messageList.addAll(validationMessageList);
        // If there are validation errors, throw exception
        if (isInvalid(messageList))
        {
            String errorMessage = "The Message failed validation during creation.";
            throw new ServiceValidationException(errorMessage, messageList);
        }
    }

    /**
     * Validates the deletion of a Message; throws exception if related validations fail.
     * 
     * @param message Message DTO
     * @param resourceType ResourceType DTO that the Message refers to
     * @param context entity manager
     */
    private void validateMessageDeletion(
        Message message,
        ResourceType resourceType,
        IPersistenceContext context)
    {
        // Message of an out-of-the-box resource type cannot be deleted
        if (resourceType.isOutOfTheBox())
        {
            throw new ServiceException(
                ServiceErrorCode.RT_MESSAGE_DELETE_OOBRESTYPE_ERROR,
                "Cannot delete a Message that belongs to an out-of-the-box Resource Type.");
        }
        // Message that are used by node definition DOs cannot be deleted
        long messageId = message.getId();
        if (createNodeDefinitionDAO(context).getCountByMessage(messageId) > 0)
        {
            throw new ServiceException(
                ServiceErrorCode.RT_MESSAGE_DELETE_USED_BY_NODE_DEFN_ERROR,
                "The message is being used by existing node definitions, cannot delete this message.");
        }
    }

    /**
     * Validates a Message.
     * 
     * @param message Message DTO to validate
     * 
     * @return the validation messages
     */
    private List<ValidationMessage> validateMessage(Message message)
    {
        return ValidationServiceFactory.createFactory().createValidationService().validateMessage(message);
    }

    /**
     * Checks if a Message UID is unique.
     * 
     * @param message Message DTO with fields to validate
     * @param context IPersistenceContext Persistence Context to use for accessing persisted entities
     */
    private boolean isMessageUidUnique(Message message, IPersistenceContext context)
    {
        MessageDAI messageDao = createMessageDAO(context);
        int count = messageDao.getCountByUID(message.getUid());
        if (count == 0) return true;
        else return false;
    }   

    /**
     * Gets and locks a ResourceType.
     * 
     * @param id ResourceType ID
     * @param resourceTypeDao ResourceTypeDAI
     * 
     * @return the ResourceType with locked
     */
    private ResourceType lockResourceType(long id, ResourceTypeDAI resourceTypeDao)
    {
        // Every id-based operation goes through here. A missing type always ends in a
        // ServiceException and never yields a null result.
        ResourceType resourceType = resourceTypeDao.lock(id);
        if (resourceType == null)
        {
            throw new ServiceException(
                ServiceErrorCode.RT_OPERATION_ON_DELETED_RESOURCE_TYPE,
                "The Resource Type has already been deleted, cannot perform operation on this Resource Type."
                );
        }
        return resourceType;
    }

    /**
     * Creates a ResourceTypeDAI instance using a persistence context.
     * 
     * @param context entity manager
     * 
     * @return a ResourceTypeDAI instance
     */
    private ResourceTypeDAI createResourceTypeDAO(IPersistenceContext context)
    {
        return (ResourceTypeDAI)daFactory.createDataAccessObject(ResourceType.class, context);
    }

    /**
     * Creates a ResourceGroupDAI instance using a persistence context.
     * 
     * @param context entity manager
     * 
     * @return a ResourceGroupDAI instance
     */
    private ResourceGroupDAI createResourceGroupDAO(IPersistenceContext context)
    {
        return (ResourceGroupDAI)daFactory.createDataAccessObject(ResourceGroup.class, context);
    }

    /**
     * Creates a NodeDefinitionDTODAI instance using a persistence context.
     * 
     * @param context entity manager
     * 
     * @return a NodeDefinitionDTODAI instance
     */
    private NodeDefinitionDTODAI createNodeDefinitionDAO(IPersistenceContext context)
    {
        return (NodeDefinitionDTODAI)daFactory.createDataAccessObject(NodeDefinitionDTO.class, context);
    }

    /**
     * Creates a ConnectionTypeDAI instance using a persistence context.
     * 
     * @param context entity manager
     * 
     * @return a ConnectionTypeDAI instance
     */
    private ConnectionTypeDAI createConnectionTypeDAO(IPersistenceContext context)
    {
        return (ConnectionTypeDAI)daFactory.createDataAccessObject(ConnectionType.class, context);
    }

    /**
     * Creates a MessageDAI instance using a persistence context.
     * 
     * @param context entity manager
     * 
     * @return a MessageDAI instance
     */
    private MessageDAI createMessageDAO(IPersistenceContext context)
    {
        return (MessageDAI)daFactory.createDataAccessObject(Message.class, context);
    }

    /**
     * Prepares the modified ResourceType's Messages for update. Keeps only the modified
     * Messages that also exist in the stored ResourceType.
     * 
     * @param modifiedResourceType ResourceType DTO which has modifications
     * @param existingResourceType ResourceType DTO which is currently stored in the DB
     * 
     * @return the ResourceType's Message set
     */
    private Set<Message> getMessagesForUpdate(
        ResourceType modifiedResourceType,
        ResourceType existingResourceType)
    {
        Set<Message> messages = new HashSet<>();
        Set<Message> modifiedMessages = modifiedResourceType.getMessages();
        Set<Message> existingMessages = existingResourceType.getMessages();
        // When either set is null the result is an empty set, so the update loop in
        // updateResourceType then writes no messages.
        if (modifiedMessages != null && existingMessages != null)
        {
            for (Message message : modifiedMessages)
            {
                // Retain the existing Message
                if (existingMessages.contains(message))
                {
                    messages.add(message);
                }
            }
            return messages;
        }
        else return messages;
    }

    /**
     * Generates a message UID that is not in use by any other message of the resource type.
     * 
     * @param existingResourceType the resource type to get the used UIDs
     * @param message the message to populate the generated UID
     */
    private void generateMessageUID(ResourceType existingResourceType, Message message)
    {
        // Get the currently used uids
        Set<String> usedUids = new HashSet<>();
        // Only messages that already hold a UID count as used. The new message is skipped because
        // it still needs generation.
        for (Message existingMessage : existingResourceType.getMessages())
        {
            if (existingMessage.isUIDGenerationRequired() == false)
            {
                usedUids.add(existingMessage.getUid());
            }
        }
        IMessageUIDGenerator gen = ServiceFactory.createFactory().createMessageUIDGenerator();
        int sequenceNo = existingResourceType.getMessageSequenceNumber();
        int maxRetries = MAX_UIDGEN_RETRY_COUNT;
        // There are at most MAX_UIDGEN_RETRY_COUNT attempts. The loop ends as soon as a free UID
        // has been assigned.
        while (message.isUIDGenerationRequired() && maxRetries > 0)
        {
            // Increment sequence # to get a new UID
            String newUID = gen.generateMessageUID(message, existingResourceType);
            // The counter advances after every attempt, including the one that succeeds. Example:
            // sequence 5, the first UID collides and the second is free, so the sequence ends at
            // 7.
            sequenceNo++;
            existingResourceType.setMessageSequenceNumber(sequenceNo);
            maxRetries--;
            if (!usedUids.contains(newUID))
            {
                message.setUid(newUID);
                message.setUIDGenerationRequired(false);
            }
        }
        // All attempts hit used UIDs. The counter has advanced by MAX_UIDGEN_RETRY_COUNT on the
        // copy only.
        if (message.isUIDGenerationRequired())
        {
            throw new ServiceException(
                ServiceErrorCode.RT_UID_GENERATION_ERROR, 
                "Failed to generate a Message UID for the resource type.");
        }
    }
}
