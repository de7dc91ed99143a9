package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.lock.ILock;
import com.sysavio.watchpoint.studio.lock.ILockOperationResult;
import com.sysavio.watchpoint.studio.lock.ILockStrategy;
import com.sysavio.watchpoint.studio.lock.ILockable;
import com.sysavio.watchpoint.studio.lock.LockAttributes;
import com.sysavio.watchpoint.studio.lock.LockFactory;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.LockFailureException;
import com.sysavio.watchpoint.studio.service.ReferenceDeletionException;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Each public method passes its parameter types and values to performOperation; the protected
 * overload with the same name takes those parameters plus an IPersistenceContext.
 */
public class NodeDefinitionService extends ServiceImpl implements INodeDefinitionService 
{
	private static final String NODE_DEFINITION_ID_XPATH = "//nodeDefinition/@id";
	private static final String SEND_MESSAGE_UID_XPATH = "//action/send";
	private static final String RECEIVE_MESSAGE_UID_XPATH = "//action/receive";
	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.service.INodeDefinitionService#getAllNodeDefinitions()
	 */
	public List<NodeDefinitionDTO> getAllNodeDefinitions()
	{
		// An empty type array matches the overload whose only parameter is the persistence
		// context.
		Object response = super.performOperation(new Class[0]);		
		return (List<NodeDefinitionDTO>)response;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.service.INodeDefinitionService#getNodeDefinitionsByResourceType(long)
	 */
	public List<NodeDefinitionDTO> getNodeDefinitionsByResourceType(long resourceTypeId)
	{
		// The primitive long.class is used to match the long parameter of the overload, not a
		// Long.
		final Object response = super.performOperation(new Class[]{long.class}, resourceTypeId);		
		return (List<NodeDefinitionDTO>)response;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.service.INodeDefinitionService#getSingleNodeDefinitionsByResourceType(long)
	 */
	public List<NodeDefinitionDTO> getSingleNodeDefinitionsByResourceType(long resourceTypeId)
	{
		Object response = super.performOperation(new Class[]{long.class}, resourceTypeId);		
		return (List<NodeDefinitionDTO>)response;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.service.INodeDefinitionService#getNodeDefinitionForView(long)
	 */
	public NodeDefinitionDTO getNodeDefinitionForView(long nodeDefId) 
	{
		Object response = super.performOperation(new Class[]{long.class}, nodeDefId);
		return (NodeDefinitionDTO)response;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.service.INodeDefinitionService#getNodeDefinitionForEdit(long, java.lang.String, boolean)
	 */
	public NodeDefinitionDTO getNodeDefinitionForEdit(long nodeDefId, String userName, boolean ignoreLock)
	{
		Object nodeDefObj = super
				.performOperation(	new Class[] { long.class, String.class, boolean.class },
									nodeDefId, userName, ignoreLock);
		
		return (NodeDefinitionDTO) nodeDefObj;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.service.INodeDefinitionService#createNodeDefinition(com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO, java.lang.String, boolean)
	 */
	public NodeDefinitionDTO createNodeDefinition(NodeDefinitionDTO nodedefinition, String userName, boolean lock)
	{
		Object nodeDefObj = super
				.performOperation(	new Class[] { NodeDefinitionDTO.class, String.class, boolean.class },
									nodedefinition, userName, lock);
		
		return (NodeDefinitionDTO) nodeDefObj;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.service.INodeDefinitionService#deleteNodeDefinition(long, java.lang.String, boolean)
	 */
	public void deleteNodeDefinition(long nodeDefId, String userName, boolean force)
	{
		super.performOperation(	new Class[] { long.class, String.class, boolean.class },
				nodeDefId, userName, force);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.service.INodeDefinitionService#saveNodeDefinition(com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO, java.lang.String)
	 */
	public NodeDefinitionDTO saveNodeDefinition(NodeDefinitionDTO nodedefinition, String userName)
	{
		Object nodeDefObj = super
				.performOperation(	new Class[] { NodeDefinitionDTO.class, String.class },
									nodedefinition, userName);
		
		return (NodeDefinitionDTO) nodeDefObj;
	}

	public void closeNodeDefinition(long nodeDefId, String userName)
	{
		super.performOperation(	new Class[] { long.class, String.class }, nodeDefId, userName);
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.service.INodeDefinitionService#nameExists(java.lang.String)
	 */
	public boolean nameExists(String name)
	{
		Object nameFound = super.performOperation(new Class[]{ String.class }, name);
		return (Boolean)nameFound;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.service.INodeDefinitionService#isUsedByTemplate(long)
	 */
	public boolean isUsedByTemplate(long nodeDefinitionId)
	{
		Object inUse = super.performOperation(new Class[]{ long.class }, nodeDefinitionId);
		return (Boolean)inUse;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.service.INodeDefinitionService#isUsedByNodeDefinition(long)
	 */
	public boolean isUsedByNodeDefinition(long nodeDefinitionId)
	{
		Object inUse = super.performOperation(new Class[]{ long.class }, nodeDefinitionId);
		return (Boolean)inUse;
	}

	
	
	protected List<NodeDefinitionDTO> getAllNodeDefinitions(IPersistenceContext persistenceContext)
	{
		return createNodeDefinitionDAO(persistenceContext).findAll();	
	}
	
	
	protected List<NodeDefinitionDTO> getNodeDefinitionsByResourceType(long resourceTypeId, IPersistenceContext persistenceContext)
	{
		return createNodeDefinitionDAO(persistenceContext).findByResourceType(resourceTypeId);	
	}

	List<NodeDefinitionDTO> getSingleNodeDefinitionsByResourceType(long resourceTypeId, IPersistenceContext persistenceContext)
	{
		return createNodeDefinitionDAO(persistenceContext).findSingleNodeDefinitionsByResourceType(resourceTypeId);
	}

	protected NodeDefinitionDTO getNodeDefinitionForView(	long 					nodeDefId, 
															IPersistenceContext 	persistenceContext)
	{
		return lockNodeDefinition(nodeDefId, createNodeDefinitionDAO(persistenceContext));
	}
	
	
	protected NodeDefinitionDTO getNodeDefinitionForEdit(	long 					nodeDefId, 
															String 					userName, 
															boolean 				ignoreLock, 
															IPersistenceContext 	persistenceContext)
	{
		// Out-of-the-box resource types are rejected before any user lock is attempted, so no lock
		// is taken on them.
		NodeDefinitionDTO nodeDefinition = lockNodeDefinition(nodeDefId, createNodeDefinitionDAO(persistenceContext));
		
		if (nodeDefinition.getResourceType().isOutOfTheBox())
		{
			throw new ServiceException(ServiceErrorCode.ND_EDIT_RESTYPE_OOB_ERROR);
		}
		
		// Add the user's lock to the node definition
		ILockStrategy lockStrategy = LockFactory.createFactory().createLockStrategy();
		Map<String, Object> lockAttributes = new HashMap<String, Object>();
		// With ignoreLock set, the strategy is asked to override a lock held by someone else.
		lockAttributes.put(LockAttributes.OVERRIDE_LOCK.toString(), ignoreLock);
		
		ILockOperationResult lockAttempt = lockStrategy.tryLock(userName, nodeDefinition, lockAttributes, persistenceContext);
		
		// Was the lock operation successful?
		if(lockAttempt.getOperationResult() == false)
		{	 
			String additionalInfo = "Failed to acquire a lock, cannot edit this node definition.";
			ILockable lockableObject = lockAttempt.getLockableEntity();
			throw new LockFailureException(ServiceErrorCode.ND_EDIT_LOCK_ERROR, lockableObject, additionalInfo);	
		}
		
		// Returns the entity from the lock result, not the copy loaded above.
		return (NodeDefinitionDTO)lockAttempt.getLockableEntity();
	}
	
	
	protected NodeDefinitionDTO createNodeDefinition(	NodeDefinitionDTO nodeDefinition, 
														String userName, 
														boolean lock, 
														IPersistenceContext persistenceContext)
	{
		//Reset the node definition ID for a new node definition.
		nodeDefinition.setId(NodeDefinitionDTO.DEFAULT_ID);
		
		// Parsing runs before any DAO call, so invalid or null XML fails with ND_INVALID_XML and
		// nothing is written.
		Document xmlDoc = loadNodeDefinitionDocument(nodeDefinition);
		String newName = nodeDefinition.getName();
		if (newName != null)
		{
			// Trimming before validation makes a whitespace-only name count as blank and checks
			// uniqueness on the trimmed name.
			nodeDefinition.setName(newName.trim());
		}
		
		// Find and set the node definition children and messages
		NodeDefinitionDTODAI nodeDefDAO = createNodeDefinitionDAO(persistenceContext);
		// Children and messages come only from the XML and replace whatever the caller set; this
		// must run before validation, which reads the messages.
		updateNodeDefinitionsUsed(nodeDefinition, xmlDoc, nodeDefDAO);
		ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(persistenceContext);
		updateMessagesUsed(nodeDefinition, xmlDoc, resourceTypeDAO);
		
		// Add the user's lock to the node definition
		ILock userLock = (lock ? LockFactory.createFactory().createLock(userName) : null); 
		nodeDefinition.setLock(userLock);
		
		validateNewNodeDefinition(nodeDefinition, persistenceContext);
		return nodeDefDAO.create(nodeDefinition);
	}

	
	protected void deleteNodeDefinition(	long 				nodeDefId, 
											String 				userName, 
											boolean				force,
											IPersistenceContext persistenceContext)
	{
		NodeDefinitionDTODAI nodeDefDAO = createNodeDefinitionDAO(persistenceContext);
		NodeDefinitionDTO nodeDefnInDB = lockNodeDefinition(nodeDefId, nodeDefDAO);
		
		// Check to see if the Node Definition belongs to an out-of-the-box Resource type.
		if(nodeDefnInDB.getResourceType().isOutOfTheBox())
		{
			throw new ServiceException(ServiceErrorCode.ND_DELETE_RESTYPE_OOB_ERROR);
		}
		
		// Can the existing lock be cancelled?
		ILock existingLock = nodeDefnInDB.getLock();
		// Delete is allowed when there is no lock or the lock belongs to this user; save, by
		// contrast, requires the user's lock.
		if ((existingLock != null) && !(existingLock.getOwnerId().equals(userName)))
		{
			throw new ServiceException(	ServiceErrorCode.ND_DELETE_LOCKED_ERROR,
										"The node definition is locked by another user, cannot delete this node definition.");
		}
		
		WorkflowTemplateDTODAI templateDAO = createTemplateDAO(persistenceContext);
		
		// With force set, references are not checked but are still removed below.
		if (!force)
		{
			// Does it belong to a workflow template or is it used by another node (as a child)?
			
			List<WorkflowTemplateDTO> referringTemplates = templateDAO.findByNodeDefinitionUsage(nodeDefId);
			List<NodeDefinitionDTO> referringNodeDefinition = nodeDefDAO.findByParentUsage(nodeDefId);
			
			// Raw list because it mixes templates and node definitions in one exception.
			List referringValidatables = new ArrayList();
			referringValidatables.addAll(referringTemplates);
			referringValidatables.addAll(referringNodeDefinition);
			
			if (!referringValidatables.isEmpty())
			{
				throw new ReferenceDeletionException(ServiceErrorCode.ND_NODE_DEFN_REFERENCED, referringValidatables);
			}
		}

		// References are removed before the definition itself is deleted.
		nodeDefDAO.deleteNodeDefinitionReferences(nodeDefId);
		templateDAO.deleteNodeDefinitionReferences(nodeDefId);
		nodeDefDAO.delete(nodeDefId);
	}
	

	protected NodeDefinitionDTO saveNodeDefinition(	NodeDefinitionDTO 	nodeDefinition, 
													String 				userName, 
													IPersistenceContext 	persistenceContext)
	{
		NodeDefinitionDTODAI nodeDefDAO = createNodeDefinitionDAO(persistenceContext);
		
		// We need to refresh the values in the DB and maintain the correct lock record.
		NodeDefinitionDTO nodeDefnInDB = nodeDefDAO.lock(nodeDefinition.getId());

		// Check to see if the Node Definition belongs to an out-of-the-box Resource type.
		if(nodeDefnInDB.getResourceType().isOutOfTheBox())
		{
			throw new ServiceException(ServiceErrorCode.ND_EDIT_RESTYPE_OOB_ERROR);
		}

		// Can the user save this node definition?
		ILock existingLock = nodeDefnInDB.getLock();
		// Save needs a lock owned by this user; an unlocked definition cannot be saved.
		if (existingLock == null || !existingLock.getOwnerId().equals(userName))
		{
			throw new ServiceException(	ServiceErrorCode.ND_SAVE_UNLOCKED_ERROR, 
										"The node definition is not currently locked for the user, cannot save this node definition.");
		}
		
		// Keeps the stored lock so a lock value in the caller's DTO is never written.
		nodeDefinition.setLock(nodeDefnInDB.getLock());
		// The type and resource type are set once, at creation; the editor's DTO holds neither.
		nodeDefinition.setType(nodeDefnInDB.getType());
		nodeDefinition.setResourceType(nodeDefnInDB.getResourceType());
                
		// Update all node definition children and messages
		Document xmlDoc = loadNodeDefinitionDocument(nodeDefinition);
		updateNodeDefinitionsUsed(nodeDefinition, xmlDoc, nodeDefDAO);
		ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(persistenceContext);
		updateMessagesUsed(nodeDefinition, xmlDoc, resourceTypeDAO);
		// Validation uses the name being saved, the stored type and the messages just derived from
		// the new XML.
		validateExistingNodeDefinition(nodeDefinition, nodeDefnInDB, persistenceContext);
		
		return nodeDefDAO.update(nodeDefinition);
	}



	protected void closeNodeDefinition(long nodeDefId, String userName, IPersistenceContext persistenceContext)
	{
		// Release the user's lock on the node definition with the given ID.
		NodeDefinitionDTO nodeDefinition = new NodeDefinitionDTO();
		// Only the ID is set; the rest of the DTO is left empty for the release call.
		nodeDefinition.setId(nodeDefId);		
		ILockStrategy strategy = LockFactory.createFactory().createLockStrategy();
		strategy.releaseLock(userName, nodeDefinition, persistenceContext);
	}
	
	
	protected boolean nameExists(String name, IPersistenceContext context)
	{
		// The name is counted as given, without the trim that create applies.
		if (createNodeDefinitionDAO(context).getCountByName(name) > 0)
		{
			return true;
		}
		return false;
	}

	
	protected boolean isUsedByTemplate(long nodeDefinitionId, IPersistenceContext context)
	{
		if (createTemplateDAO(context).getCountByNodeDefinitionUsage(nodeDefinitionId) > 0)
		{
			return true;
		}
		return false;
	}
	
	protected boolean isUsedByNodeDefinition(long nodeDefinitionId, IPersistenceContext context)
	{
		if (createNodeDefinitionDAO(context).getCountByParentUsage(nodeDefinitionId) > 0)
		{
			return true;
		}
		return false;
	}
	
	
	/**
	 * Creates the DAO implementation for the type {@link NodeDefinitionDTO}
	 * @param persistenceContext Indication of the persistence context in which the DAO should work
	 * @return The DAO
	 */
	protected NodeDefinitionDTODAI createNodeDefinitionDAO(IPersistenceContext persistenceContext)
	{
		Class<NodeDefinitionDTO> classRef = NodeDefinitionDTO.class;
		return (NodeDefinitionDTODAI)daFactory.createDataAccessObject(	classRef, 
																		persistenceContext);		
	}
	
	
	/**
	 * Creates the DAO implementation for the type {@link ResourceType}
	 * @param persistenceContext Indication of the persistence context in which the DAO should work
	 * @return The DAO
	 */
	protected ResourceTypeDAI createResourceTypeDAO(IPersistenceContext persistenceContext)
	{
		Class<ResourceType> classRef = ResourceType.class;
		return (ResourceTypeDAI)daFactory.createDataAccessObject(	classRef, 
																	persistenceContext);
	}
	
	/**
	 * Creates the DAO implementation for the type {@link WorkflowTemplateDTO}
	 * @param persistenceContext Indication of the persistence context in which the DAO should work
	 * @return The DAO
	 */
	protected WorkflowTemplateDTODAI createTemplateDAO(IPersistenceContext persistenceContext)
	{
		Class<WorkflowTemplateDTO> classRef = WorkflowTemplateDTO.class;
		return (WorkflowTemplateDTODAI)daFactory.createDataAccessObject( 	classRef, 
																			persistenceContext);
	}
	
	
	private NodeDefinitionDTO lockNodeDefinition(long nodeDefId, NodeDefinitionDTODAI nodeDefDAO)
	{
		return nodeDefDAO.lock(nodeDefId);
	}
	
	
	private Document loadNodeDefinitionDocument(NodeDefinitionDTO nodeDefinition)
	{
		try
		{
			//Load the XML into a DOM document, without resolving external entities
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External entities, external DTDs and XInclude are disabled, so parsing reads only
			// the given string.
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			String xmlPayload = nodeDefinition.getXml();
			// A null XML string throws here and is reported as ND_INVALID_XML by the catch below.
			StringReader stringReader = new StringReader(xmlPayload);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document xmlDoc = db.parse(new InputSource(stringReader));
			return xmlDoc;
		}
		catch (Exception parseError)
		{
			throw new ServiceException(ServiceErrorCode.ND_INVALID_XML, "Failed to load the node definition XML.", parseError);
		}
	}
	
	
	/**
	 * Updates the Node Definitions used by this node definition 
	 * @param nodeDefinition The NodeDefinition object on which to search for the Node Definition IDs.
	 * @param xmlDoc The node definition Document to check for any used Node Definition IDs.
	 * @param nodeDefDAO DAO for obtaining the Node Definition children from the datastore.
	 */
	private void updateNodeDefinitionsUsed(	NodeDefinitionDTO 		nodeDefinition,
											Document				xmlDoc,
											NodeDefinitionDTODAI 	nodeDefDAO)
	{
		// The empty set is attached first, so if extraction fails the definition is left with no
		// children.
		Set<NodeDefinitionDTO> childNodes = new HashSet<NodeDefinitionDTO>();
		nodeDefinition.setChildren(childNodes);
		Set<Long> nodeDefIds = new HashSet<Long>();
		try
		{
			//Locate and extract all of the nodeDefinition IDs in the Xpath lookup.
			XPathFactory xpFactory = XPathFactory.newInstance();
			XPath xPath = xpFactory.newXPath();
			NodeList nodeDefIdNodeSet = 
					(NodeList)xPath.evaluate(NODE_DEFINITION_ID_XPATH, xmlDoc, XPathConstants.NODESET);
			
			
			int nodeDefIdCount = (nodeDefIdNodeSet != null ? nodeDefIdNodeSet.getLength() : 0);
			for (int xmlIndex = 0; xmlIndex < nodeDefIdCount; xmlIndex++)
			{
				Node nodeDefIdNode = nodeDefIdNodeSet.item(xmlIndex);
				String strId = nodeDefIdNode.getNodeValue();
				// Blank IDs are skipped; a value that is not a plain number throws and is reported
				// as ND_NODE_DEFN_UPDATE_ERROR.
				if ((strId != null) && (strId.trim().length() > 0))
				{
					nodeDefIds.add(Long.parseLong(strId));
				}
			}

		}
		catch (Exception updateError)
		{
			throw new ServiceException(		ServiceErrorCode.ND_NODE_DEFN_UPDATE_ERROR, 
											"Failed to get the list of Node Definition Ids specified in the Node Definition XML.",
											updateError);
		}

	
		// The set holds each ID once; this lookup sits outside the try, so its errors are not
		// wrapped.
		List<NodeDefinitionDTO> referencedNodeDefs = nodeDefDAO.findByKeys(nodeDefIds);
		if (referencedNodeDefs != null)
		{
			childNodes.addAll(referencedNodeDefs);
		}
	}
	
	/**
	 * Locates the send/receive Message UIDs used by this node definition. Duplicates are discarded
	 * before making the query for the matching {@link Message}s
	 * @param nodeDefinition The {@link NodeDefinitionDTO} in which the Message UIDs are to be located.
	 * @param xmlDoc An XML document containing the same information as would be found in the field
	 * {@link NodeDefinitionDTO#getXml()}.
	 * @param resourceTypeDAO DAO for obtaining the messages used by this node definition from the data store 
	 */
	private void updateMessagesUsed(NodeDefinitionDTO nodeDefinition, Document xmlDoc, ResourceTypeDAI resourceTypeDAO)
	{
		Set<Message> childMessages = new HashSet<Message>();
		// As with children, the message set is replaced even if extraction later fails.
		nodeDefinition.setMessages(childMessages);
		Set<String> messageUids = new HashSet<String>();
		try
		{
			//Locate and extract all of the message UIDs in theXpath lookup.
			XPathFactory xpFactory = XPathFactory.newInstance();
			XPath xPath = xpFactory.newXPath();
			NodeList sendUidNodeSet = 
					(NodeList)xPath.evaluate(SEND_MESSAGE_UID_XPATH, xmlDoc, XPathConstants.NODESET);
			NodeList receiveUidNodeSet = 
					(NodeList)xPath.evaluate(RECEIVE_MESSAGE_UID_XPATH, xmlDoc, XPathConstants.NODESET);
			
			// Send and receive UIDs share one set, so a UID used both ways is queried once.
			addMessages(sendUidNodeSet, messageUids);
			addMessages(receiveUidNodeSet, messageUids);
		}
		catch (Exception updateError)
		{
			throw new ServiceException(		ServiceErrorCode.ND_MESSAGE_UPDATE_ERROR, 
											"Failed to get the list of Message Uids specified in the Node Definition XML.",
											updateError);
		}
		
		//Query the database for the matching messages
		List<Message> foundMessages = resourceTypeDAO.getMessagesByUid(messageUids);
		if (foundMessages != null)
		{
			childMessages.addAll(foundMessages);
		}
	}
	
	private void addMessages(NodeList messageUidNodeSet, Set<String> messageUidSet)
	{
		int messageUidNodeSize = (messageUidNodeSet != null ? messageUidNodeSet.getLength() : 0);
		for (int xmlIndex = 0; xmlIndex < messageUidNodeSize; xmlIndex++)
		{
			Node uidNode = messageUidNodeSet.item(xmlIndex);
			// Text content covers all descendant text of the send or receive element.
			String childText = uidNode.getTextContent().trim();
			if ((childText != null) && (childText.trim().length() > 0))
			{
				messageUidSet.add(childText);
			}
		}
	}
	
	
	/**
	 * Performs the top level validation checks that any new {@link NodeDefinitionDTO}s must adhere to.
	 * @param nodeDefinition The node definition being created.
	 * @param persistenceContext The persistence context in which to operate.
	 * @throws ServiceValidationException If the operation was not properly validated.
	 */
	private void validateNewNodeDefinition(NodeDefinitionDTO nodeDefinition, IPersistenceContext persistenceContext)
	{
		NodeDefinitionDTODAI nodeDefDAO = createNodeDefinitionDAO(persistenceContext);
		
		List<ValidationMessage> messageStack = new ArrayList<ValidationMessage>();
		String nodeDefinitionName = nodeDefinition.getName(); 
		// Blank and duplicate names are exclusive checks; all errors are collected and thrown
		// together at the end.
		if ((nodeDefinitionName == null) || (nodeDefinitionName.length() == 0))
		{
			ValidationMessageCode messageCode = ValidationMessageCode.NODEDEFINITION_NAME_BLANK;
			ValidationMessage message = new ValidationMessage(	nodeDefinition, 
																ValidationMessageType.Error,
																messageCode);
																messageStack.add(message);
		}
		else if (nodeDefDAO.getCountByName(nodeDefinition.getName()) > 0)
		{
			ValidationMessageCode messageCode = ValidationMessageCode.NODEDEFINITION_NAME_NOT_UNIQUE;
			ValidationMessage message = new ValidationMessage(	nodeDefinition, 
																ValidationMessageType.Error, 
																messageCode);
																messageStack.add(message);
		}
		
		ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(persistenceContext);
		// Needs a resource type on the new definition; its ID is checked in the store, not on the
		// DTO.
		if (resourceTypeDAO.isOutOfTheBox(nodeDefinition.getResourceType().getId()))
		{
			ValidationMessageCode messageCode =	ValidationMessageCode.NODEDEFINITION_CANNOT_CREATE_OOBRESTYPE;
			ValidationMessage message = new ValidationMessage(	nodeDefinition, 
																ValidationMessageType.Error, 
																messageCode);
																messageStack.add(message);
		}
		
		//Makes sure that there are no duplicates of SingleNode definitions
		if (nodeDefinition.getType() == NodeDefinitionType.SingleNode)
		{
			Set<Message> messageSet = nodeDefinition.getMessages();
			if (!messageSet.isEmpty())
			{
				// A SingleNode definition may reference at most one message.
				if (messageSet.size() > 1)
				{
					//Should never happen, it comes from the XML generator.
					throw new ServiceException(ServiceErrorCode.ND_INVALID_XML);
				}
				
				long messageId = messageSet.iterator().next().getId();
				List<NodeDefinitionDTO> foundNodeDefs =	nodeDefDAO.findSingleNodeDefinitionsByMessage(messageId);
				// For a new definition, any existing SingleNode definition using the message is a
				// conflict.
				if ((foundNodeDefs != null) && !foundNodeDefs.isEmpty())
				{
					ValidationMessageCode messageCode =	ValidationMessageCode.NODEDEFINITION_SAME_MESSAGE_USED;
					ValidationMessage message = new ValidationMessage(	nodeDefinition, 
																		ValidationMessageType.Error, 
					messageCode);
					messageStack.add(message);
				}
			}
		}
		
		if (messageStack.size() > 0)
		{
			String validationMessage = "The node definition failed validation during creation.";
			throw new ServiceValidationException(validationMessage, messageStack);
		}
	}

	/**
	 * Performs the top level validation checks that must be run when an existing node definition is saved.
	 * @param nodeDefinition The node definition being saved.
	 * @param nodeDefinitionInDB The persistent version of the node defintion being saved
	 * @param persistenceContext The persistence context in which to operate.
	 * @throws ServiceValidationException If the operation was not properly validated.
	 */
	private void validateExistingNodeDefinition(	NodeDefinitionDTO nodeDefinition, 
													NodeDefinitionDTO nodeDefinitionInDB, 
													IPersistenceContext persistenceContext)
	{
		List<ValidationMessage> messageStack = new ArrayList<ValidationMessage>();
		// The blank-name check uses the name being saved.
		String nodeDefinitionName = nodeDefinition.getName(); 
		if ((nodeDefinitionName == null) || (nodeDefinitionName.length() == 0))
		{
			ValidationMessageCode messageCode = ValidationMessageCode.NODEDEFINITION_NAME_BLANK;
			ValidationMessage message = new ValidationMessage(	nodeDefinition, 
																ValidationMessageType.Error,
																messageCode);
																messageStack.add(message);
		}

		NodeDefinitionDTODAI nodeDefDAO = createNodeDefinitionDAO(persistenceContext);
		//Make sure that there are no duplicates for a SingleNode definition
		if (nodeDefinitionInDB.getType() == NodeDefinitionType.SingleNode)
		{
			Set<Message> messageSet = nodeDefinition.getMessages();
			if (!messageSet.isEmpty())
			{
				if (messageSet.size() > 1)
				{
					//Should never happen, it comes from the XML generator.
					throw new ServiceException(ServiceErrorCode.ND_INVALID_XML);
				}
				
				long messageId = messageSet.iterator().next().getId();
				List<NodeDefinitionDTO> foundNodeDefs =	nodeDefDAO.findSingleNodeDefinitionsByMessage(messageId);
				if (foundNodeDefs != null)
				{
					// The stored rows are read before this save: the definition itself is among them
					// only if it already held the message, and it is no duplicate of itself.
					foundNodeDefs.remove(nodeDefinition);
				}
				if ((foundNodeDefs != null) && (foundNodeDefs.size() > 0))
				{
					ValidationMessageCode messageCode =	ValidationMessageCode.NODEDEFINITION_SAME_MESSAGE_USED;
					ValidationMessage message = new ValidationMessage(	nodeDefinition, 
																		ValidationMessageType.Error, 
																		messageCode);
																		messageStack.add(message);
				}
			}
		}
		
		if (messageStack.size() > 0)
		{
			String validationMessage = "The node definition failed validation when updating."; 
			throw new ServiceValidationException(validationMessage, messageStack);
		}
	}
}
