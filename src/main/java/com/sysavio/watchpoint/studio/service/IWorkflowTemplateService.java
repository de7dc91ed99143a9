package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.List;
import java.util.Map;

/**
 * Templates are addressed by name for view, edit, delete, export, publish and validation, but by
 * numeric id for closeTemplate. Only create with openForEdit, and getTemplateForEdit, give the
 * user a lock. getTemplateForView returns null for a missing template and never locks.
 * saveTemplate and closeTemplate take only the user name, so they cannot override another user's
 * lock.
 */
public interface IWorkflowTemplateService extends IService {
	
    /**
     * Retrieve all templates from DB and managed entities that are not deleted
     * @return returns list of templates
     */
    List<WorkflowTemplateDTO> getTemplateList();
    
    /**
     * Create a new Workflow Template.  If the template should be opened for editing, the user 
     * automatically receives a lock for the template.
     * @param template
     * @param userName The currently logged in user.
     * @param openForEdit If true, the new template is opened for editing.
     * @return
     */
    WorkflowTemplateDTO createTemplate(WorkflowTemplateDTO template, String userName, boolean openForEdit);
    
    /**
     * Get a Workflow Template.  This workflow template is opened for viewing only.  It is not
     * locked.
     * 
     * If template do not exist in database, null is returned.
     * 
     * @param name
     * @return template or null, if the template do not exist in DB
     */
    WorkflowTemplateDTO getTemplateForView(String name);
    
    /**
     * Get a workflow template for editing.  This assigns a lock to the current user
     * to prohibit other users from editing the template simultaneously.  
     * 
     * @param name The name of the workflow template to retrieve.
     * @param userName The currently logged in user.
     * @param overrideLock If true, override any existing lock.
     * @return
     */
    WorkflowTemplateDTO getTemplateForEdit(String name, String userName, boolean overrideLock);
    
    /**
     * Save the workflow template.
     * 
     * @param template
     * @param userName The currently logged in user.
     * @return Workflow template that was saved.
     */
    WorkflowTemplateDTO saveTemplate(WorkflowTemplateDTO template, String userName);
    
    /**
     * Closes the edit lock associated with given WorkflowTemplate id.
     * @param templateId
     * @param userName The currently logged in user.
     */
    void closeTemplate(long templateId, String userName);
    
    /**
     * Takes a user name but no override flag, so an existing lock held by another user cannot be
     * bypassed through this call.
     */
    void deleteTemplate(String name, String userName);
    
    /**
     * Exports a template
     * @param name name of the template to be exported
     * @param exportOptions
     * @return template that was exported
     * @throws ExportFailureException
     */
    WorkflowTemplateDTO exportTemplate(String name, Map<String, Object> exportOptions) throws ExportFailureException;
    
    /**
     * Publish the Workflow Template and the corresponding nodes.
     * 
     * @param templateName The name of the Workflow Template to publish
     * @param userName The currently logged in user.
     * @return The updated Workflow Template.
     * @throws ServiceException
     */
    WorkflowTemplateDTO publishTemplate(String templateName, String userName);
    /**
     * unpublish workflow details from vendor database
     * @param workflowTemplateName
     * @return
     */
    WorkflowTemplateDTO unpublishTemplate(String workflowTemplateName) ;
    
    /**
     * Validates template for publish
     * @param workflowTemplateName
     * @return List of ValidationMessage
     */
    List<ValidationMessage> validateTemplateForPublish(String workflowTemplateName);
    /**
     * @param workflowTemplateName
     * @return true if name exist in db otherwise false 
     */
    boolean nameExists(String workflowTemplateName);
}
