package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;

import java.util.List;

/**
 * Defines the available data access methods for WorkflowTemplateDTO objects.
 */
public interface WorkflowTemplateDTODAI extends DataAccessInterface<WorkflowTemplateDTO, Long>
{
    /**
     * This method fetches all WorkflowTemplateDTO objects for the current version of workflow templates from
     * the data store.  For any workflow template with more than one version, this will only retrieve the
     * "current version" template.
     * 
     * @return the list of WorkflowTemplateDTO objects.
     */
    public List<WorkflowTemplateDTO> findByCurrentVersion();

    /**
     * Gets all Workflow Templates that use the specified Node Definition.
     * 
     * @param nodeDefinitionId identifies the node definition used by the workflow template.
     * @return the list of workflow templates that use the specified node definition.
     */
    public List<WorkflowTemplateDTO> findByNodeDefinitionUsage(final long nodeDefinitionId);

    /**
     * Gets the specific version of the workflow template with the specified name from the data store.
     *
     * @param name identifies the workflow template.
     * @return the specified WorkflowTemplateDTO object.
     */
    public WorkflowTemplateDTO findByName(final String name);

    /**
     * Gets the ID of the workflow with the specified name from the data store.
     * 
     * @param name identifies the workflow template to get the ID of.
     * @return the ID of the specified workflow template.
     */
    public Long getTemplateIdByName(final String name);

    /**
     * Gets the ID of the workflow template for the oldest version of the template
     * with the specified name from the data store.
     * 
     * @param name identifies the workflow template to get the ID of.
     * @return the ID of the specified workflow template.
     */
    public Long getTemplateIdByNameForOldestVersion(final String name);
    
    /**
     * Gets the current version number of the workflow template with the specified 
     * name from the data store.
     * 
     * Note: If the specified workflow template isn't found it will return an null.  This is how 
     * the version column would get an empty column if the workflow template isn't loaded.
     * @param name specifies the name of the workflow template.
     * @return the current version number of the workflow template.
     */
    public Integer getCurrentVersionNumberByName(final String name);

    /**
     * Gets the count of WorkflowTemplateDTO objects with the specified name.
     * 
     * @param name identifies the workflow template.
     * @return the count of workflows templates with the name.
     */
    public int getCountByName(final String name);

    /**
     * Gets the count of WorkflowTemplateDTO objects that use the specified Node Definition.
     * 
     * @param nodeDefinitionId identifies the node definition used by the workflow template.
     * @return the count of workflow templates that use the specified node definition.
     */
    public int getCountByNodeDefinitionUsage(final long nodeDefinitionId);

    /**
     * Gets the count of WorkflowTemplateDTO objects that use the specified Resource Group.
     * 
     * @param resourceGroupId identifies the resource group used by the workflow template.
     * @return the count of workflow templates that use the specified resource group.
     */
    public int getCountByResourceGroupUsage(final long resourceGroupId);

    /**
     * Sets all WorkflowTemplateDTO objects associated with a workflowName to 
     * an isActive state of false.
     * 
     * @param workflowName identifies all versions of this workflow that should be set
     * to an isActive state of false, except the most recent version which should remain
     * with an isActive state of true.
     * @return An integer indicating how many workflow templates were affected.
     */
    public int setInactiveByName(final String workflowName);

    /**
     * Deletes all other WorkflowTemplate's references for the particular NodeDefinition.
     * 
     * @param nodeDefinitionId identifies the NodeDefinition to lookup.
     */
    public void deleteNodeDefinitionReferences ( long nodeDefinitionId );

    /**
     * Deletes all other ResourceGroup's references.
     * 
     * @param workflowTemplateName is the name of the workflow template.
     */
    public void deleteResourceGroupMap ( String workflowTemplateName );
}
