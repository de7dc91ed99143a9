package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dataaccess.ProtectionKeyDAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceGroupDAI;
import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.WatchPointDTOExporterFactory;
import com.sysavio.watchpoint.studio.lock.ILock;
import com.sysavio.watchpoint.studio.lock.ILockOperationResult;
import com.sysavio.watchpoint.studio.lock.ILockStrategy;
import com.sysavio.watchpoint.studio.lock.LockAttributes;
import com.sysavio.watchpoint.studio.lock.LockFactory;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.LockFailureException;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <p>
 * Implementation of the Workflow Template Service API.
 * <p>
 *
 */
public class WorkflowTemplateService 
    extends ServiceImpl 
    implements IWorkflowTemplateService 
{
    /**
     * Logger instance for this class.
     */
    private static final Logger logger = Logger.getLogger(WorkflowTemplateService.class);
    
    /**
     * The XPath expression used to get the root element of the Workflow Template XML.
     */
    private static final String PROCESS_DEFINITION_XPATH = "/process-definition";
    
    /**
     * The name of the version attribute in Workflow Template XML.
     */
    private static final String VERSION_ATTR_NAME = "version";
    
    /**
     * The XPath expression used to get Node Definition Ids found within XML.
     */
    private static final String NODE_DEFINITION_ID_XPATH = 
        "//nodeDefinition/@id";
    
    /**
     * The XPath expression used to get Resource Group Names found within XML.
     */
    private static final String RESOURCEGROUP_NAME_XPATH = 
        "//resource-group/@name";
    
    /**
     * The XPath expression used to get Protection Keys found within XML.
     */
    private static final String PROTECTION_KEY_XPATH = 
        "//protection-key/@name";
    
    /**
     * Method created to satisfy interface requirements.
     *
     * @return List of all of the Workflow Templates in the application. If there
     * are no Workflow Templates found in the system, the list will be empty.
     */
    @Override
    public List<WorkflowTemplateDTO> getTemplateList() {
        return (List<WorkflowTemplateDTO>) 
            super.performOperation (new Class<?> [] {});
    }
    
    /**
     * Method created to satisfy interface requirements.
     *
     * @param templateDTO Workflow template data transfer object.
     * 
     * @param userId The id of the user requesting lock if any at creation.
     * 
     * @param isToBeLocked Flag to indicate if lock is required at creation.
     * 
     * @return Workflow template that has been created.
     */
    @Override
    public WorkflowTemplateDTO createTemplate(WorkflowTemplateDTO templateDTO,
                                              String userId,
                                              boolean isToBeLocked) {
        // The Class array lists the declared parameter types in order, using boolean.class for the
        // primitive. It matches the protected createTemplate overload that takes an extra
        // IPersistenceContext.
        return (WorkflowTemplateDTO)
            super.performOperation(
                new Class<?>[]{WorkflowTemplateDTO.class,String.class,
                    boolean.class},
                templateDTO,userId,isToBeLocked);
    }
    
    /**
     * Method created to satisfy interface requirements.
     * 
     * @param templateName The template name.
     * 
     * @return Workflow Template with given name.
     * 
     * @throws ServiceException If the template is found in DELETED
     * state.
     */
    @Override
    public WorkflowTemplateDTO getTemplateForView(String templateName) {
        return (WorkflowTemplateDTO)
            super.performOperation(new Class<?> [] {String.class}, templateName);
    }

    /**
     * Method created to satisfy interface requirements.
     * 
     * @param templateName The template name.
     * @param lockUserId The user requesting lock.
     * @param isOverrideLockAllowed If the user can override existing lock.
     * 
     * @return Workflow Template with given name.
     * 
     * @throws ServiceException If the template is found in DELETED state or 
     * if a lock cannot be acquired for the given lockUserId.
     */
    @Override
    public WorkflowTemplateDTO getTemplateForEdit(
        String templateName,
        String lockUserId,
        boolean isOverrideLockAllowed)
    {
        return (WorkflowTemplateDTO)
        super.performOperation(
            new Class<?>[]{String.class,String.class,boolean.class},
            templateName,lockUserId,isOverrideLockAllowed);
    }

    /**
     * Method created to satisfy interface requirements.
     * 
     * @param templateDTO Workflow template data transfer object.
     * @param userId The id of the user for which the operation is being performed.
     * 
     * @return The saved Workflow Template.
     * 
     * @throws ServiceException If the operation failed.
     */
    @Override
    public WorkflowTemplateDTO saveTemplate(WorkflowTemplateDTO templateDTO,
                                            String userId)
    {
        return (WorkflowTemplateDTO)
        super.performOperation(new Class<?>[]{WorkflowTemplateDTO.class,String.class},
                               templateDTO,userId);
    }

    /**
     * Method created to satisfy interface requirements.
     * 
     * @param templateId The database identifier of the template.
     * @param userId The database identifier of the user.
     * 
     * @throws ServiceException If the operation failed.
     */
    @Override
    public void closeTemplate(long templateId,
                              String userId)
    {
        // The primitive long is listed as long.class to match the protected closeTemplate
        // overload's parameter type.
        super.performOperation(new Class<?>[]{long.class,String.class},
                               templateId,userId);
    }

    /**
     * Method created to satisfy interface requirements.
     * 
     * @param templateName The template name.
     * @param userId The database identifier of the user.
     * 
     * @throws ServiceException If the operation failed.
     */
    @Override
    public void deleteTemplate(String templateName,String userId) {
        super.performOperation(new Class<?>[]{String.class,String.class},
                               templateName,userId);
    }

    /**
     * Method created to satisfy interface requirements.
     * 
     * @param templateName The name of the template.
     * @param options The exporter options.
     * 
     * @return Workflow Template with given name.
     * 
     * @throws ServiceException If the operation failed.
     * @throws ExportFailureException If the export of template failed.
     */
    @Override
    public WorkflowTemplateDTO exportTemplate(
                                  String templateName, 
                                  Map<String, Object> options )
                                  throws ExportFailureException
    {
        WorkflowTemplateDTO templateDTO = 
            (WorkflowTemplateDTO) super.performOperation(
                new Class<?> [] {String.class},templateName);
        
        // The exporter runs only after performOperation has returned the template with dirty
        // already cleared. An ExportFailureException from the exporter reaches the caller.
        WatchPointDTOExporterFactory.createFactory()
            .getExporter(WorkflowTemplateDTO.class).export(templateDTO, options);

        return templateDTO;
    }

    /**
     * Method created to satisfy interface requirements.
     * 
     * @param templateName The name of the template.
     * @param userId The id of the user performing the operation.
     * 
     * @return Workflow Template with given name.
     * 
     * @throws ServiceException If the operation failed.
     * @throws ServiceValidationException If the validation failed
     */
    @Override
    public WorkflowTemplateDTO publishTemplate(
                    String templateName, 
                    String userId )
    {
        return (WorkflowTemplateDTO) super.performOperation(
            new Class<?>[]{String.class,String.class},
            templateName, 
            userId );
    }

    /**
     * Method created to satisfy interface requirements.
     * 
     * @param templateName The name of the template.
     * 
     * @return Workflow Template with given name.
     * 
     * @throws ServiceException If the operation failed.
     */
    @Override
    public WorkflowTemplateDTO unpublishTemplate(String templateName)
    {
    
        return (WorkflowTemplateDTO)
            super.performOperation(new Class<?>[]{String.class},templateName);
    }

    /**
     * Method created to satisfy interface requirements.
     * 
     * @param templateName The name of the template.
     * 
     * @return List the <code>ValidationMessage</code>s.
     * 
     * @throws ServiceException If the operation failed.
     */
    @Override
    public List<ValidationMessage> validateTemplateForPublish(String templateName)
    {
        return (List<ValidationMessage>)
            super.performOperation(new Class<?>[] {String.class}, templateName);
    }

    /**
     * Method created to satisfy interface requirements.
     * 
     * @param templateName The template name.
     * 
     * @return If a Workflow Template exists with the given name.
     */
    @Override
    public boolean nameExists(String templateName) {
        // The result is unboxed from Boolean, so a null result here would throw
        // NullPointerException.
        return (Boolean)super.performOperation(
            new Class<?> [] {String.class},templateName);
    }
	
	/**
	 * @param pc The {@code IPersistenceContext} to use.
	 * 
	 * @return The current versions of all Workflow Templates.
	 */
	protected List<WorkflowTemplateDTO> getTemplateList(IPersistenceContext pc) {
		return (createTemplateDAO(pc).findByCurrentVersion());
	}
	
    /**
     * Creates a new Workflow Template with version 1.
     * 
     * @param templateDTO The template to create.
     * @param userId The id of the user requesting lock if any at creation.
     * @param isToBeLocked Flag to indicate if lock is required at creation.
     * @param pc The {@code IPersistenceContext} to use.
     * 
     * @return The created template.
     */
    protected WorkflowTemplateDTO createTemplate(
                                  WorkflowTemplateDTO templateDTO,
                                  String userId,
                                  boolean isToBeLocked,
                                  IPersistenceContext pc)
    {
        // set mandatory values
        templateDTO.setId(WorkflowTemplateDTO.DEFAULT_ID);
        // A new template starts dirty, so saves made before its first export update version 1
        // rather than creating version 2.
        templateDTO.setDirty(true);
        // A new template always starts unpublished and must go through publishTemplate before it
        // can be exported.
        templateDTO.setExportable(false);
        templateDTO.setActive(true);
        
        // get XML into a DOM Document
        Document doc = loadTemplateDocument(templateDTO);
        
        // update version
        int version = 1;
        // This writes version 1 into the root element and the DTO, and replaces the DTO's XML with
        // the serialized document.
        setTemplateVersion(templateDTO, doc, version);
        
        // trim the name
        String templateName = templateDTO.getName();
        if (templateName != null) {
            // The name is trimmed before validation, so a name made only of whitespace reaches
            // validateNewTemplate empty and is reported as blank.
            templateName = templateName.trim();
            templateDTO.setName(templateName);
        }
        
        // update Node Definitions used
        NodeDefinitionDTODAI nodeDefnDAO = createNodeDefinitionDAO(pc);
        // The node definitions, protection keys and resource groups are rebuilt from the XML on
        // every create and save, so these sets always follow the current XML.
        updateNodeDefinitionsUsed(templateDTO, doc, nodeDefnDAO);
        
        // update Protection Keys used
        updateProtectionKeysUsed(templateDTO, doc, pc);
        
        // update Resource Groups used
        ResourceGroupDAI resourceGroupDAO = createResourceGroupDAO(pc);
        updateResourceGroupsUsed(templateDTO, doc, resourceGroupDAO);
        
        //lock
		templateDTO.setLock(isToBeLocked?
		    LockFactory.createFactory().createLock(userId):null);
        
        // validate against database state
        validateNewTemplate(templateDTO,pc);
        
		// now create template
        return (createTemplateDAO(pc).create(templateDTO));
    }
    
    /**
     * @param templateName The template name.
     * 
     * @param pc The {@code IPersistenceContext} to use.
     * 
     * @return A {@code WorkflowTemplateDTO} instance for viewing.
     * 
     * @throws ServiceException If the template has been deleted.
     */
    protected WorkflowTemplateDTO getTemplateForView(String templateName,
                                                     IPersistenceContext pc)
    {
        WorkflowTemplateDTODAI dai = createTemplateDAO(pc);
        WorkflowTemplateDTO template = lockTemplate(templateName,dai);
        return (template);
    }
    
    /**
     * @param templateName The temlpate name to retrieve.
     * @param lockUserId The userId requesting lock if any.
     * @param isOverrideLockAllowed If lock can be overriden.
     * @param pc The {@code IPersistenceContext} to use.
     * 
     * @return A {@code WorkflowTemplateDTO} instance for editing
     * with a lock belonging to the user.
     * 
     * @throws ServiceException If the operation failed or lock failed.
     */
    protected WorkflowTemplateDTO getTemplateForEdit(
                                      String templateName,
                                      String lockUserId,
                                      boolean isOverrideLockAllowed,
                                      IPersistenceContext pc)
    {
        WorkflowTemplateDTODAI dai = createTemplateDAO(pc);
        WorkflowTemplateDTO template = lockTemplate(templateName,dai);
        // A published template must be unpublished before it can be locked for editing.
        if(template.isExportable()) {
            throw new ServiceException(
                ServiceErrorCode.WT_EDIT_PUBLISHED_ERROR,
                "The template is currently published, cannot edit this template.");            
        }
       
        // not published so not exported, we can lock            
        ILockStrategy ls = LockFactory.createFactory().createLockStrategy();
        
        // The override flag travels under the string form of LOCK_ATTRIBUTES.OVERRIDE_LOCK, keyed
        // by its toString value.
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put(
            LockAttributes.OVERRIDE_LOCK.toString(), isOverrideLockAllowed);        
        
        ILockOperationResult res = 
            ls.tryLock(lockUserId, template, attributes, pc);
                
        // On failure the exception carries the entity returned by the lock strategy. On success
        // that entity is returned, not the one read by lockTemplate.
        if(!res.getOperationResult()) {
            throw new LockFailureException(
                ServiceErrorCode.WT_EDIT_LOCK_ERROR, 
                res.getLockableEntity(),
                "Failed to acquire a lock for the template, cannot edit this template.");
        }
        
        return ((WorkflowTemplateDTO)res.getLockableEntity());
    }
    
    /**
     * @param templateDTO The workflow template DTO instance to save.
     * 
     * @param userId The id of the user for which the operation is being performed.
     * 
     * @param pc The {@code IPersistenceContext} instance to use for the
     * operation.
     * 
     * @return The saved workflow template DTO instance.
     * 
     * @throws ServiceException If there is an error.
     */
    protected WorkflowTemplateDTO saveTemplate(WorkflowTemplateDTO templateDTO,
                                               String userId,
                                               IPersistenceContext pc)
    {
        WorkflowTemplateDTODAI dai = createTemplateDAO(pc);
        // The stored row is locked and all checks are made against it rather than against the
        // caller's DTO.
        WorkflowTemplateDTO back = dai.lock(templateDTO.getId());
        if (!back.isActive()) {
            throw new ServiceException(
                ServiceErrorCode.WT_OPERATION_ON_DELETED_TEMPLATE,
                "The Template has already been deleted, cannot save this template.");
        }
        
        // can only be updated if we have a valid lock
        ILock lock=back.getLock();
        // Saving needs an existing lock owned by exactly this userId. A null userId never matches.
        if((lock == null) || !lock.getOwnerId().equals(userId)) {
            throw new ServiceException(
                ServiceErrorCode.WT_SAVE_UNLOCKED_ERROR,
                "The template is not currently locked for the user, cannot save this template.");
        }
        
        // Soft properties not modifiable through the UI
        templateDTO.setDirty(true);
        // These values come from the stored row, so any active, exportable or lock values sent by
        // the caller are ignored. Dirty is forced true because this save changes the content.
        templateDTO.setActive(back.isActive());
        templateDTO.setExportable(back.isExportable());
        templateDTO.setLock(back.getLock());
        
        Document doc = loadTemplateDocument(templateDTO);
        
        // update Node Definitions used
        NodeDefinitionDTODAI nodeDefnDAO = createNodeDefinitionDAO(pc);
        updateNodeDefinitionsUsed(templateDTO, doc, nodeDefnDAO);

        // update Protection Keys used
        updateProtectionKeysUsed(templateDTO, doc, pc);
        
        // update Resource Groups used
        ResourceGroupDAI resourceGroupDAO = createResourceGroupDAO(pc);
        updateResourceGroupsUsed(templateDTO, doc, resourceGroupDAO);
        
        // validate against database state
        validateExistingTemplate(templateDTO,back,pc);
            
        WorkflowTemplateDTO further = back;
        
        // A stored template still marked dirty is updated in place. Once exportTemplate has
        // cleared the dirty flag, the next save writes a new version instead, so the copy that was
        // exported is never overwritten.
        boolean createNewVersion = back.isDirty() ? false : true;
        if (createNewVersion) {
            int version = generateNewVersionNumber(back.getName(),dai);
            
            setTemplateVersion(templateDTO, doc, version);

            // An id of -1 makes dai.create insert a new row, and the previous version's row stays
            // as it was.
            templateDTO.setId(WorkflowTemplateDTO.DEFAULT_ID);
                
            // The user's lock moves from the old version to the new one. The old row is saved
            // without its lock before the new row is created with a fresh lock for userId.
            back.setLock(null);
            dai.update(back);
            
            templateDTO.setLock(LockFactory.createFactory().createLock(userId));
            further = dai.create(templateDTO);
        }
        else {
            // reset the version to previous value
            setTemplateVersion(
                templateDTO, doc, back.getVersion());
    
            further = dai.update(templateDTO);
        }
        
        return(further);
    }
    
    /**
     * @param templateId The database identifier of the template to retrieve.
     * @param userId The database identifier of the user.
     * @param pc The {@code IPersistenceContext} to use.
     * 
     * @throws ServiceException If the operation failed.
     */
    protected void closeTemplate(
                       long templateId,
                       String userId,
                       IPersistenceContext pc)
    {
        WorkflowTemplateDTO wrapper = 
            new WorkflowTemplateDTO();
        // Only the id is set on this wrapper, and no other template state is loaded before the
        // lock is released.
        wrapper.setId(templateId);
        LockFactory.createFactory().createLockStrategy().
            releaseLock(userId, wrapper, pc);
    }
    
    /**
     * Marks all versions of the named template inactive, releasing the
     * user's lock if present.
     * 
     * @param templateName The template name.
     * @param userId The id of the user performing the operation.
     * @param pc The {@code IPersistenceContext} to use.
     */
    protected void deleteTemplate(
                       String templateName,
                       String userId,
                       IPersistenceContext pc)
    {
        WorkflowTemplateDTODAI dai = createTemplateDAO(pc);
        
        WorkflowTemplateDTO template = null;
        
        template = lockTemplate(templateName,dai);
        
        // A published template cannot be deleted.
        if(template.isExportable()) {
            throw new ServiceException(
                ServiceErrorCode.WT_DELETE_PUBLISHED_ERROR,
                "The template is currently published, cannot delete this template.");
        }
        
        ILock lock = template.getLock();
        // Another user's lock blocks the delete. An unlocked template can be deleted by any user.
        if((lock != null) && !lock.getOwnerId().equals(userId)) {
            throw new ServiceException(
                ServiceErrorCode.WT_DELETE_LOCKED_ERROR,
                "The template is locked by another user, cannot delete this template.");
        }
        if(lock != null) {
            // The template's reference to the lock is cleared and saved before the lock record is
            // deleted, so the template is never left pointing at a removed lock.
            template.setLock(null);
            dai.update(template);
            daFactory.createDataAccessObject(lock, pc).delete(lock.getKey());
        }
        // This marks every row with this name inactive, so all versions are deleted together. The
        // logged count is the number of rows changed.
        int count = dai.setInactiveByName (templateName);
        logger.debug("The number of deleted templates: " + count);
        dai.deleteResourceGroupMap(templateName);
    }
    
    /**
     * @param templateName The name of the Workflow Template to export.
     * @param pc The {@code IPersistenceContext} to use.
     * 
     * @throws ServiceException If the operation failed.
     */
    protected WorkflowTemplateDTO exportTemplate(
                                      String templateName,
                                      IPersistenceContext pc)
    {
        WorkflowTemplateDTO returnTemplate = null;

        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(pc);
        WorkflowTemplateDTO workTemplate = lockTemplate(templateName,templateDAO);

        // Export is allowed only for published templates. Clearing dirty here is what makes the
        // next saveTemplate create a new version.
        if(workTemplate.isExportable()) {
            workTemplate.setDirty(false);
            templateDAO.update(workTemplate);
        }
        else {
            throw new ServiceException(
                ServiceErrorCode.WT_EXPORT_UNPUBLISHED_ERROR,
                "The template has not been published, cannot export this template.");
        }
        returnTemplate = workTemplate;

        return returnTemplate;
    }

    /**
     * @param templateName The name of the template.
     * 
     * @param userId The id of the user performing the operation.
     * 
     * @param pc The {@code IPersistenceContext} to use.
     * 
     * @return The published template.
     * 
     * @throws ServiceException If the operation failed.
     * 
     * @throws ServiceValidationException If the validation failed
     */
    protected WorkflowTemplateDTO publishTemplate(
                         String templateName, 
                         String userId,
                         IPersistenceContext pc)
    {
        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(pc);
        WorkflowTemplateDTO workTemplate = lockTemplate(templateName,templateDAO);
        ILock lock = workTemplate.getLock();
        // A lock held by another user blocks publishing. The owner of the lock, or anyone when
        // there is no lock, may publish.
        if(lock != null && !lock.getOwnerId().equals(userId)) {
            throw new ServiceException(
                ServiceErrorCode.WT_PUBLISHED_LOCKED_ERROR,
                "The template is currently locked by a different user, cannot publish the template.");
        }
        
        // Publishing a template that is already published skips validation and returns it
        // unchanged.
        if(!workTemplate.isExportable()) {
            validateExportableTemplate(workTemplate);
            
            workTemplate.setExportable(true);
            // Publishing drops the template's lock reference, so any editing session ends and a
            // new edit needs unpublishing first.
            workTemplate.setLock(null);
            templateDAO.update(workTemplate);
        }

        return (workTemplate);
    }

    /**
     * @param templateName The name of the template to unpublish.
     * 
     * @param pc The {@code IPersistenceContext} to use.
     * 
     * @return The template that was attempted to be unpublished.
     * 
     */
    protected WorkflowTemplateDTO unpublishTemplate(
                    String templateName, 
                    IPersistenceContext pc)
    {
        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(pc);
        WorkflowTemplateDTO workTemplate = lockTemplate(templateName,templateDAO);
        // Unpublishing a template that is not published changes nothing and still returns the
        // template.
        if(workTemplate.isExportable()) {
            workTemplate.setExportable(false);
            templateDAO.update(workTemplate);
        }

        return (workTemplate);
    }

    /**
     * @param templateName The name of the template.
     * 
     * @param pc The {@code IPersistenceContext} to use.
     * 
     * @return The <code>List</code> of <code>ValidationMessage</code>s.
     * 
     */
    protected List<ValidationMessage> validateTemplateForPublish(
                                          String templateName, 
                                          IPersistenceContext pc)
    {
        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(pc);
        WorkflowTemplateDTO workTemplate = lockTemplate(templateName,templateDAO);
        // Every message is returned to the caller here, and none of them causes an exception.
        return (validateTemplate(workTemplate));
    }

    /**
     * @param name The template name.
     * @param pc The {@code IPersistenceContext} to use.
     * 
     * @return If a Workflow Template exists with the given name.
     */
    protected boolean nameExists(String name, IPersistenceContext pc) {
        int count = createTemplateDAO(pc).getCountByName(name);
        // Any positive count means the name is already taken.
        return ((count > 0) ? true : false);
    }

    /**
     * @param pc - {@code IPersistenceContext} instance to use for creating the 
     * Workflow Template data access object.
     * 
     * @return A Workflow Template data access object created within the
     * given persistence context.
     */
    private WorkflowTemplateDTODAI createTemplateDAO(IPersistenceContext pc) {
        return ((WorkflowTemplateDTODAI)
            daFactory.createDataAccessObject (WorkflowTemplateDTO.class,pc));
    }
    
    /**
     * @param pc - {@code IPersistenceContext} instance to use for creating the 
     * Node Definition data access object.
     * 
     * @return A Node Definition data access object created within the
     * given persistence context.
     */
    private NodeDefinitionDTODAI createNodeDefinitionDAO(IPersistenceContext pc) {
        return ((NodeDefinitionDTODAI)
            daFactory.createDataAccessObject (NodeDefinitionDTO.class,pc));
    }
    
    /**
     * @param pc - {@code IPersistenceContext} instance to use for creating the 
     * Resource Group data access object.
     * 
     * @return A Resource Group data access object created within the
     * given persistence context.
     */
    private ResourceGroupDAI createResourceGroupDAO(IPersistenceContext pc) {
        return ((ResourceGroupDAI)
            daFactory.createDataAccessObject (ResourceGroup.class,pc));
    }
    
    /**
     * @param pc - {@code IPersistenceContext} instance to use for creating 
     * Protection Key data access objects.
     * 
     * @return Protection Key data access object created within the
     * given persistence context.
     */
    private ProtectionKeyDAI createProtectionKeyDAO(IPersistenceContext pc) {
        return ((ProtectionKeyDAI)
            daFactory.createDataAccessObject (ProtectionKey.class,pc));
    }
    
    /**
     * Generates what should be the next new version number for the
     * template with the given name.
     * 
     * @param name Name of template for which the new version number
     * is to be generated.
     * 
     * @param dai The Workflow Template data access object.
     * 
     * @return The new version number.
     */
    private int generateNewVersionNumber(String name,
                                         WorkflowTemplateDTODAI dai)
    {
        int retVersion = 0;
        
        // get oldest template with given name and obtain a lock on it to
        // prevent version conflict when generating new version
        long toLock = dai.getTemplateIdByNameForOldestVersion (name);
        // Locking the oldest version's row makes concurrent savers of the same name take turns.
        // Without it, two of them could both read current version 3 and both write version 4.
        dai.lock (toLock);
        // For example, a current version of 3 gives a new version of 4.
        retVersion = dai.getCurrentVersionNumberByName (name) + 1;
        
        return (retVersion);
    }
    
    /**
     * Searches for Node Definition Ids within Workflow Template XML and then
     * populates the given Workflow Template data transfer object with Node
     * Definitions that correspond to those Ids.
     * 
     * @param templateDTO Data transfer object containing Node Definitions used.
     * 
     * @param doc DOM object created from Workflow Template XML.
     * 
     * @param nodeDefnDAO The data access object used for retreiving the
     * Node Definitions which correspond to Ids found within the XML.
     * 
     * @throws ServiceException If the Node Definition Ids could not be read
     * from the XML.
     */
    private void updateNodeDefinitionsUsed(WorkflowTemplateDTO templateDTO,
                                           Document doc,
                                           NodeDefinitionDTODAI nodeDefnDAO)
    {
        Set<NodeDefinitionDTO> nodeDefnSet = new HashSet<NodeDefinitionDTO>();
        // The empty set is attached before parsing, so if parsing fails the DTO is left with no
        // node definitions.
        templateDTO.setNodeDefinitions(nodeDefnSet);
        
        // grab the set of Node Definition Ids specified within the XML
        Set<Long> nodeDefnIds = new HashSet<Long>();
        NodeList nodeDefnIdNodes = null;
        int nodeDefnIdCount = 0;
        try {
            // create an Xpath processor that looks for Node Definition Ids
            XPath xPath = XPathFactory.newInstance().newXPath();

            // using the XPATH expression above gets all the Node Definitions
            // used within the Workflow Template XML
            nodeDefnIdNodes =
                (NodeList) xPath.evaluate(
                    NODE_DEFINITION_ID_XPATH, doc, XPathConstants.NODESET);
            
            // number of Node Definition Ids found
            nodeDefnIdCount =
                (nodeDefnIdNodes != null) ? nodeDefnIdNodes.getLength() : 0;
            
            // for each Node Definition Id found within the XML
            for(int i = 0; i < nodeDefnIdCount; i++) {
                // add the id to the set
                String nodeDefnIdStr = nodeDefnIdNodes.item(i).getNodeValue();
                // Blank values are skipped, but others are not trimmed. A value such as " 12"
                // fails Long.parseLong, and that failure is wrapped below because any Exception is
                // caught.
                if(nodeDefnIdStr != null && nodeDefnIdStr.trim().length() > 0) {
                    // Duplicate ids in the XML collapse into one entry.
                    nodeDefnIds.add(Long.parseLong(nodeDefnIdStr));
                }
            }
        }
        catch (Exception e) {
            throw new ServiceException(
                ServiceErrorCode.WT_NODE_DEFN_UPDATE_ERROR,
                "Failed to get the list of Node Definition Ids specified in the" +
                " Workflow Template XML.", e);
        }
        
        // get the set of Node Definitions used within the XML
        List<NodeDefinitionDTO> nodeDefnList = nodeDefnDAO.findByKeys(nodeDefnIds);
        
        // add the Node Definitions found to the template's set
        if(nodeDefnList != null) {
            // A null result is allowed. Ids with no matching definition are dropped without error.
            nodeDefnSet.addAll(nodeDefnList);
        }
    }
    
    /**
     * Searches for Resource Groups used within Workflow Template XML and then
     * populates the given Workflow Template data transfer object with the
     * existing Resource Groups called out within the XML.
     * 
     * @param templateDTO Data transfer object containing Resource Groups used.
     * 
     * @param doc DOM object created from Workflow Template XML.
     * 
     * @param dai The data access object used for retreiving the
     * Resource Groups that correspond to the names found within the XML.
     */
    private void updateResourceGroupsUsed(WorkflowTemplateDTO templateDTO,
                                          Document doc,
                                          ResourceGroupDAI dai)
    {
        // grab the set of Resouce Group names specified within the XML
        Set<String> resourceGroupNames = new HashSet<String>();

        // create an Xpath processor that looks for Resource Group names
        XPath xPath = XPathFactory.newInstance().newXPath();
        NodeList rgNameNodes = null;
        try {
            // using the XPATH expression above gets all the Resource Groups
            // used within the Workflow Template XML
            rgNameNodes =
                (NodeList) xPath.evaluate(
                    RESOURCEGROUP_NAME_XPATH, doc, XPathConstants.NODESET);
        }
        catch (XPathExpressionException e) {
            // Only XPath evaluation errors are wrapped here. The loop below runs outside the try
            // block.
            throw new ServiceException(
                ServiceErrorCode.WT_RESGRP_UPDATE_ERROR,
                "Failed to get the list of Resource Group Names specified in the" +
                " Workflow Template XML.", e);
        }
            
        // number of Resource Group names found
        int rgNameNodeCount =
            (rgNameNodes != null) ? rgNameNodes.getLength() : 0;
        
        // for each Resource Group name found within the XML
        for(int i = 0; i < rgNameNodeCount; i++) {
            // add the Name to the set
            String rgName = rgNameNodes.item(i).getNodeValue();
            // Resource group names are not trimmed here, unlike protection keys. A name with no
            // existing group is dropped, not created.
            if(rgName != null && rgName.trim().length() > 0) {
                resourceGroupNames.add(rgName);
            }
        }
        
        // get the updated set of Resource Groups
        Set<ResourceGroup> rgSet = new HashSet<ResourceGroup>();
        List<ResourceGroup> rgList = dai.findByNames(resourceGroupNames);
        rgSet.addAll(rgList);
        templateDTO.setResourceGroups(rgSet);
    }
    
    /**
     * Searches for Protection Keys used within Workflow Template XML and then
     * populates the given Workflow Template data transfer object with the same.
     * Keys that do not yet exist in the database are created.
     * 
     * @param templateDTO Data transfer object containing protection keys used.
     * 
     * @param doc DOM object created from Workflow Template XML.
     * 
     * @param pc The {@code IPersistenceContext} to use.
     * 
     * @throws ServiceException If the Protection Key names could not be read
     * from the XML.
     */
    private void updateProtectionKeysUsed(WorkflowTemplateDTO templateDTO,
                                          Document doc,
                                          IPersistenceContext pc)
    {
        Set<ProtectionKey> protKeySet = new HashSet<ProtectionKey>();
        // The empty set is attached first and filled in place, so the DTO sees both the found keys
        // and the created ones.
        templateDTO.setProtectionKeys(protKeySet);
        
        // grab the set of Protection Keys specified within the XML
        Set<String> protKeys = new HashSet<String>();
        NodeList nodes = null;
        int count = 0;
        try {
            // create an Xpath processor that looks for Protection Keys
            XPath xPath = XPathFactory.newInstance().newXPath();

            // using the XPATH expression above gets all the keys
            // used within the Workflow Template XML
            nodes =
                (NodeList) xPath.evaluate(
                    PROTECTION_KEY_XPATH, doc, XPathConstants.NODESET);
            
            // number of Protection Keys found
            count = (nodes != null) ? nodes.getLength() : 0;
            
            // for each Protection Key found within the XML
            for(int i = 0; i < count; i++) {
                // add the key name to the set
                String key = nodes.item(i).getNodeValue();
                if(key != null && key.trim().length() > 0) {
                    // Keys are trimmed before use, so " A" and "A" count as one key.
                    protKeys.add(key.trim());
                }
            }
        }
        catch (Exception e) {
            throw new ServiceException(
                ServiceErrorCode.WT_PROTECTION_KEY_UPDATE_ERROR,
                "Failed to get the set of Protection Keys specified in the" +
                " Workflow Template XML.", e);
        }
        
        ProtectionKeyDAI dai = createProtectionKeyDAO(pc);
        
        // the set of Keys specified in the XML
        List<ProtectionKey> wtKeyList = dai.findByNames(protKeys);
        // A null result from findByNames is treated as "no keys found", so every named key is
        // created.
        if(wtKeyList == null) {
            wtKeyList = new ArrayList<ProtectionKey>();
        }
        
        // any keys that were not found in the database should automatically be
        // added
        Set<String> missingKeys = new HashSet<String>(protKeys);
        for(ProtectionKey key : wtKeyList) {
            // Names are matched exactly, so the stored name must equal the trimmed name from the
            // XML.
            missingKeys.remove(key.getName());
        }
        // add all found keys to our set
        protKeySet.addAll(wtKeyList);
        
        // add any missing keys to database and to set
        for(String keyName : missingKeys) {
            ProtectionKey key = new ProtectionKey();
            key.setName(keyName);
            
            // The instance returned by create is the one added to the set.
            protKeySet.add(dai.create(key));
        }
    }
    
    /**
     * Given Workflow Template DTO, that contains XML, sets the version of this
     * XML to the given version. This version attribute is found within the
     * root XML element.
     * 
     * @param templateDTO The template whose XML version should be updated.
     * 
     * @param doc DOM object created from Workflow Template XML.
     * 
     * @param version The version number to set.
     */
    private void setTemplateVersion (WorkflowTemplateDTO templateDTO,
                                     Document doc,
                                     int version)
    {
        // If the root element is not process-definition, rootNode is null. The resulting exception
        // is reported as WT_VERSION_UPDATE_ERROR.
        try {
            // create an Xpath processor that looks for the root element
            XPath xPath = XPathFactory.newInstance().newXPath();

            // using the XPATH expression above gets the root element of the doc
            Element rootNode =
                (Element) xPath.evaluate(
                    PROCESS_DEFINITION_XPATH, doc, XPathConstants.NODE);
            
            // update the version attribute value
            rootNode.setAttribute(VERSION_ATTR_NAME,Integer.toString(version));
            
            // get the XML out into a string from the DOM
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source,result);
            String xmlString = sw.toString();
            
            // The XML and the version are set together, and only after serialization succeeds, so
            // the DTO never holds one without the other.
            templateDTO.setXml(xmlString);
            templateDTO.setVersion(version);
        }
        catch (Exception e) {
            throw new ServiceException(
                ServiceErrorCode.WT_VERSION_UPDATE_ERROR,
                "Failed to update the version attribute in the " +
                "Workflow Template XML.", e);
        }
    }

    /**
     * Get the quiescent Workflow Template corresponding to the given name,
     * and return the same.
     * 
     * @param name Name of Workflow Template whose latest version is to
     *        be retrieved.
     * 
     * @param dai Instance of the data access object to perform
     *        the operation.
     * 
     * @return The locked Workflow Template corresponding to the name.
     */
    private WorkflowTemplateDTO lockTemplate(String name,
                                             WorkflowTemplateDTODAI dai) {
        
        long templateId = dai.getTemplateIdByName(name);
        // Every lookup by name goes through here, so any operation on a template that
        // deleteTemplate marked inactive fails with WT_OPERATION_ON_DELETED_TEMPLATE.
        WorkflowTemplateDTO lockedTemplate = dai.lock(templateId);
        if (!lockedTemplate.isActive()) {
            throw new ServiceException(
                ServiceErrorCode.WT_OPERATION_ON_DELETED_TEMPLATE,
                "The Template has already been deleted, cannot perform operation on this template.");
        }
        return(lockedTemplate);
    }

    /**
     * @param templateDTO The {@link WorkflowTemplateDTO} instance representing
     * the XML.
     * 
     * @return A {@link Document} instance to represent the XML.
     * 
     * @throws ServiceException If the Workflow Template XML is invalid.
     */
    private Document loadTemplateDocument(WorkflowTemplateDTO templateDTO) {
        Document doc = null;
        try {
            DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
            // With namespace-aware parsing, the unprefixed XPath expressions in this class match
            // only elements that have no namespace.
            factory.setNamespaceAware(true);
            // do not resolve external entities or load external DTDs
            factory.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature(
                "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            // Null XML makes StringReader throw, and that failure is reported as WT_INVALID_XML
            // like any other parse failure.
            StringReader reader = new StringReader(templateDTO.getXml());
            InputSource source = new InputSource(reader);
            doc = factory.newDocumentBuilder().parse(source);
        }
        catch (Exception e) {
            throw new ServiceException (ServiceErrorCode.WT_INVALID_XML,
                "Failed to load the Workflow Template XML.", e);
        }

        return (doc);
    }

    /**
     * This method validates the new Workflow Template.
     * 
     * Currently only validation done here is to check is the name of the
     * template exists or not. This is done because the name of the
     * template should be unique.
     * 
     * @param newTemplate The Workflow Template under validation.
     * 
     * @param pc The {@code IPersistenceContext} to use.
     * 
     * @throws ServiceValidationException If the validation failed.
     */
    private void validateNewTemplate(
                     WorkflowTemplateDTO newTemplate,
                     IPersistenceContext pc)
    {
        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(pc);
        
        List<ValidationMessage> messageList = new ArrayList<ValidationMessage>();
        // get the name of the template
        String name = newTemplate.getName();

        // Validate the name 
        if (name == null || name.length() == 0) {
            // name is not valid
            messageList.add (
                new ValidationMessage (newTemplate, 
                    ValidationMessageType.Error, 
                    ValidationMessageCode.TEMPLATE_NAME_BLANK));
        }
        else {
            // Uniqueness is checked by name count alone, across whatever rows getCountByName
            // includes.
            int count = templateDAO.getCountByName(newTemplate.getName());
            if (count > 0) {
                // there is already an entry, template name is not unique
                messageList.add (
                    new ValidationMessage (newTemplate,
                        ValidationMessageType.Error, 
                        ValidationMessageCode.TEMPLATE_NAME_NOT_UNIQUE));
            }
        }
        
        if (messageList.size() > 0) {
            throw new ServiceValidationException(
                          "The Template failed validation during creation.", 
                          messageList);
        }
    }

    /**
     * This method validates an existing Template.
     * 
     * @param newTemplate The new Workflow Template to be updated.
     * 
     * @param oldTemplate The old Workflow Template
     * 
     * @param pc The {@code IPersistenceContext} to use.
     * 
     * @throws ServiceValidationException If the validation failed.
     */
    private void validateExistingTemplate(WorkflowTemplateDTO newTemplate,
                                          WorkflowTemplateDTO oldTemplate,
                                          IPersistenceContext pc)
    {
        List<ValidationMessage> messageList = new ArrayList<ValidationMessage>();
        // The name keys the version chain, for example in generateNewVersionNumber, so renaming
        // during a save is rejected.
        if (!oldTemplate.getName().equals(newTemplate.getName())) {
            // the name must not change
            messageList.add (
                new ValidationMessage (newTemplate, 
                    ValidationMessageType.Error, 
                    ValidationMessageCode.TEMPLATE_NAME_CHANGED));
        }

        if (messageList.size() > 0) {
            throw new ServiceValidationException(
                        "The Template failed validation when updating.", 
                        messageList);
        }
    }

    /**
     * This method validates a Template that will be  exported.
     * 
     * @param t The template to validate.
     * 
     * @throws ServiceValidationException If the validation failed.
     */
    private void validateExportableTemplate(WorkflowTemplateDTO t) 
    {
        List<ValidationMessage> messageList = validateTemplate(t);

        boolean hasMessages = false;
        // A null message list counts as passing.
        if (messageList != null) {
            // if any of the messages are of type Error or Warning
            // the validation failed and messages will be returned
            for (ValidationMessage message : messageList) {
                // Only Error or Warning messages block publishing. When publishing is blocked, the
                // exception carries the whole list, including messages of other types.
                if (message.getType() == ValidationMessageType.Error ||
                    message.getType() == ValidationMessageType.Warning) 
                { 
                    hasMessages = true;
                    break;
                }
            }
        }        
        if (hasMessages) {
            throw new ServiceValidationException(
                          "The Template failed validation when attempting to publish the template.", 
                          messageList);
        }
    }
    
    /**
     * @param template The template.
     * 
     * @return A List of {@code ValidationMessage}s for the given template.
     */
    private List<ValidationMessage> validateTemplate(WorkflowTemplateDTO template) 
    {
        List<ValidationMessage> messageList = null;
        messageList = ValidationServiceFactory.createFactory()
            .createValidationService().validateTemplate(template);
        return messageList;
    }
}
