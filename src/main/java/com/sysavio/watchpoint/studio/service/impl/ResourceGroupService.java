package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.ProtectionKeyDAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceGroupDAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.WatchPointDTOExporterFactory;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ResourceGroupService is an implementation of the IResourceGroupService service
 * interface.
 * 
 * 
 */
public class ResourceGroupService extends ServiceImpl
		implements
			IResourceGroupService {

	/**
	 * Retrieves a list of ResourceGroups within the WatchPoint Studio system.
	 * 
	 * @return List - List of ResourceGroup objects.
	 */
	public List<ResourceGroup> getAllResourceGroups() {
		// The parameter types passed here must match the protected overload of the same name,
		// without its trailing IPersistenceContext; keep them in step when either signature
		// changes.
		return super.<List> performOperation(new Class<?>[] {});
	}

	/**
	 * Retrieves a list of ResourceGroups of a specific ResourceType.
	 * 
	 * @param resourceTypeId
	 *            - PK of the ResourceType to filter by.
	 * @return List - List of ResourceGroup objects.
	 */
	public List<ResourceGroup> getResourceGroupsByResourceType(
			long resourceTypeId) {
		// long.class, not Long.class, matches the primitive parameter of the protected overload.
		return super.<List> performOperation(new Class<?>[] {
				long.class}, resourceTypeId);
	}

	/**
	 * Retrieves a list of ResourceGroups of Human Resource Type.  The Human Resource Type is defined in the config.
	 * 
	 * @return List - List of human ResourceGroup objects.
	 */
	public List<ResourceGroup> getResourceGroupsByHumanResourceType() {
		return super.<List> performOperation(new Class<?>[] {});
	}


	/**
	 * Retrieves a single ResourceGroup object.
	 * 
	 * @param id
	 *            - The PK identifier of the ResourceGroup.
	 * @return ResourceGroup - The ResourceGroup represented by the specified PK
	 *         identifier.
	 */
	public ResourceGroup getResourceGroup(long id) {
		return super.<ResourceGroup> performOperation(new Class<?>[] {
				long.class}, id);
	}

	/**
	 * Retrieves a ResourceGroup object by name.
	 * 
	 * @param name
	 *            - The name of the ResourceGroup to locate.
	 * @return ResourceGroup if a ResourceGroup by the specified name exists,
	 *         otherwise returns null.
	 */
	public ResourceGroup getResourceGroupByName(String name) {
		return super.<ResourceGroup> performOperation(new Class<?>[] {
				String.class}, name);
	}

	/**
	 * Retrieves the ProtectionKey object corresponding to a ResourceGroup's
	 * name.
	 * 
	 * @param name
	 *            - The name of the ResourceGroup to locate.
	 * @return ProtectionKey if a ResourceGroup by the specified name exists,
	 *         otherwise returns null.
	 */
	public ProtectionKey getProtectionKeyByResourceGroupName(String name) {
		return super.<ProtectionKey> performOperation(new Class<?>[] {
				String.class}, name);
	}

	/**
	 * Retrieves the distinct functional types for a given resource type.
	 * 
	 * @param resourceTypeId
	 *            - Long identifier of the resource type.
	 * @return List - of functional type values.
	 */
	public List<String> getAllFunctionalTypesForResourceType(
			long resourceTypeId) {
		return super.<List> performOperation(new Class<?>[] {
				long.class}, resourceTypeId);
	}

	/**
	 * Determines whether or not a ResourceGroup name exists.
	 * 
	 * @param name
	 *            - The ResourceGroup name to check on.
	 * @return Boolean - Value of true if the ResourceGroup name exists.
	 */
	public boolean isNameExists(String name) {
		// The protected overload returns a Boolean, which is unboxed here.
		return super.<Boolean> performOperation(new Class<?>[] {
				String.class}, name);
	}

	/**
	 * Persists a new ResourceGroup to the database.
	 * 
	 * @param resourceGroup
	 *            - ResourceGroup to create
	 * @return ResourceGroup - created ResourceGroup
	 */
	public ResourceGroup createResourceGroup(ResourceGroup resourceGroup) {
		return super.<ResourceGroup> performOperation(new Class<?>[] {
				ResourceGroup.class}, resourceGroup);
	}

	/**
	 * Persists an existing ResourceGroup to the database.
	 * 
	 * @param resourceGroup
	 *            - ResourceGroup to update
	 * @return ResourceGroup - updated ResourceGroup
	 */
	public ResourceGroup updateResourceGroup(ResourceGroup resourceGroup) {
		return super.<ResourceGroup> performOperation(new Class<?>[] {
				ResourceGroup.class}, resourceGroup);
	}

	/**
	 * Removes a ResourceGroup object from the database.
	 * 
	 * @param resourceGroup
	 *            - ResourceGroup to remove from the database
	 */
	public void deleteResourceGroup(ResourceGroup resourceGroup) {
		super.performOperation(new Class<?>[] {
				ResourceGroup.class}, resourceGroup);

	}

	/**
	 * Exports a ResourceGroup object into the specified output file format.
	 * 
	 * @param resourceGroup
	 *            - ResourceGroup to export
	 * @param parms - Map of String parameters used to describe the export parameters.  
	 * @return ResourceGroup
	 * @throws ExportFailureException
	 *             - If an exception occurs during the export process.
	 */
	public ResourceGroup exportResourceGroup(ResourceGroup resourceGroup, Map<String, Object> parms)
			throws ExportFailureException {
		ResourceGroup result = null;
		// The protected overload clears the dirty flag and returns the stored group, and that
		// stored copy, not the argument, is what goes to the exporter.
		result = super.<ResourceGroup> performOperation(
				new Class<?>[] {ResourceGroup.class}, resourceGroup);
		WatchPointDTOExporterFactory.createFactory().getExporter(
				ResourceGroup.class).export(result, parms);
		return result;
	}

	/**
	 * Retrieves a list of ProtectionKey objects from the database.
	 * 
	 * @return List - List of ProtectionKey objects.
	 */
	public List<ProtectionKey> getAllProtectionKeys() {
		return super.<List> performOperation(new Class<?>[] {});
	}

	@SuppressWarnings("unchecked")
	protected List<ResourceGroup> getAllResourceGroups(
			IPersistenceContext context) {
		return createResourceGroupDAO(context).findAll();
	}

	@SuppressWarnings("unchecked")
	protected List<ResourceGroup> getResourceGroupsByResourceType(
			long resourceTypeId, IPersistenceContext context) {
		return createResourceGroupDAO(context).findByResourceType(resourceTypeId);
	}

	@SuppressWarnings("unchecked")
	protected List<ResourceGroup> getResourceGroupsByHumanResourceType(
			IPersistenceContext context) {
		
		// The resource type system id for human groups is read from application properties on
		// every call.
		final String HUMAN_RT_SYSTEM_ID_NAME = "Human.ResourceType.SystemId";
		ApplicationProperties props = ApplicationProperties.getInstance();
		String humanRT = props.getProperty(HUMAN_RT_SYSTEM_ID_NAME);
		
		return createResourceGroupDAO(context).findByResourceTypeSystemId(humanRT);
	}

	protected ResourceGroup getResourceGroup(long id, IPersistenceContext context) {
		return createResourceGroupDAO(context).find(id);
	}

	protected ResourceGroup getResourceGroupByName(String name,
			IPersistenceContext context) {
		return createResourceGroupDAO(context).findByName(name);
	}

	protected ProtectionKey getProtectionKeyByResourceGroupName(String name,
			IPersistenceContext context) {
		return createResourceGroupDAO(context).findProtectionKeyByName(name);
	}

	protected List<String> getAllFunctionalTypesForResourceType(
			long resourceTypeId, IPersistenceContext context) {
		return createResourceGroupDAO(context).getAllFunctionalTypesForResourceType(resourceTypeId);
	}

	protected Boolean isNameExists(String name, IPersistenceContext context) {
		return Boolean.valueOf(createResourceGroupDAO(context).isNameExists(name));
	}

	protected ResourceGroup createResourceGroup(
			ResourceGroup resourceGroup, IPersistenceContext context) {
		// A null or non-empty message list from the checks below aborts the create before anything
		// is written.
		List<ValidationMessage> msgs = validateForCreate(resourceGroup, context);
		if (msgs != null && !msgs.isEmpty())
			throw new ServiceValidationException(msgs);

		ResourceGroup result = resourceGroup;
		// A new group starts at version 1 and dirty, which is the state deleteResourceGroup treats
		// as never exported.
		resourceGroup.setVersion(FIRST_VERSION);
		resourceGroup.setDirty(true);
		
		// If we have a protection key that has an id of -1, that means we need to create it first
		if (resourceGroup.getProtectionKey().getId() == ProtectionKey.DEFAULT_ID){
			// The group's protection key must be non-null here. The returned key replaces the
			// unsaved one so the group refers to the stored key.
			ProtectionKey protectionKeyResult = createProtectionKeyDAO(context).create(resourceGroup.getProtectionKey());
			resourceGroup.setProtectionKey(protectionKeyResult);
		}
		
		// Now finish creating the ResourceGroup
		result = createResourceGroupDAO(context).create(resourceGroup);

		return result;
	}

	protected ResourceGroup updateResourceGroup(
			ResourceGroup resourceGroup, IPersistenceContext context) {

		// ValidateForUpdate requires the original resourcegroup.  Might as well just find it
		// to be safe (for downstream functionality shouldnt be fiddling with disconnected objects).
		ResourceGroup current = createResourceGroupDAO(context).find(resourceGroup.getKey());

		// current must be found, since validateForUpdate reads its name and resource type.
		List<ValidationMessage> msgs = validateForUpdate(resourceGroup, current, context);
		if (msgs != null && !msgs.isEmpty())
			throw new ServiceValidationException(msgs);

		ResourceGroup result = resourceGroup;



		// A group still dirty has not been exported since its last version bump, so it keeps that
		// version; otherwise the edit starts a new one. For example, exported at version 3, the
		// first edit saves version 4, and further edits before the next export stay at 4.
		if (current.isDirty())
		{
			resourceGroup.setVersion(current.getVersion());
		} else {
			resourceGroup.setVersion(current.getVersion() + 1);
		}
		// Any update leaves the group dirty, so it needs exporting again.
		resourceGroup.setDirty(true);
		
		// If we have a protection key that has an id of -1, that means we need to create it first
		if (resourceGroup.getProtectionKey().getId() == ProtectionKey.DEFAULT_ID){
			ProtectionKey protectionKeyResult = createProtectionKeyDAO(context).create(resourceGroup.getProtectionKey());
			resourceGroup.setProtectionKey(protectionKeyResult);
		}
		
		result = createResourceGroupDAO(context).update(resourceGroup);

		return result;
	}

	protected void deleteResourceGroup(ResourceGroup resourceGroup,
			IPersistenceContext context) {
		// deleting has two conditions: 
		// 1. object hasnt been exported which we determine by checking if dirty is true and version==1
		// 2. object has no templates in any version referring to it
		boolean throwException = false;
		List<ValidationMessage> msgs = new ArrayList<ValidationMessage>();
		
		ResourceGroupDAI dao = createResourceGroupDAO(context);
		ResourceGroup current = dao.find(resourceGroup.getKey());
		
		// Only a group that was never exported may be deleted. Creation sets version 1 and dirty,
		// export clears dirty, and any update after an export raises the version, so either change
		// blocks deletion.
		if (current.getVersion()!=1 || !current.isDirty()){
			throwException = true;
			msgs.add(new ValidationMessage(current, ValidationMessageType.Error, ValidationMessageCode.RESOURCEGROUP_CANTDEL_EXPORTED));
		}
		
		WorkflowTemplateDTODAI templateDAO = createWorkflowTemplateDAO(context);
		// A count above zero means some template, in any version, still refers to this group.
		int count = templateDAO.getCountByResourceGroupUsage(resourceGroup.getId());
		if (count > 0){
			throwException = true;
			msgs.add(new ValidationMessage(current, ValidationMessageType.Error, ValidationMessageCode.RESOURCEGROUP_CANTDEL_USEDBYTEMPLATE));
		}
		
		
		// Both checks run before this so that every reason for refusing the delete is reported
		// together.
		if (throwException){
			throw new ServiceValidationException(msgs);
		}
		
		// delete
		dao.delete(current.getKey());
	}

	protected ResourceGroup exportResourceGroup(
			ResourceGroup resourceGroup, IPersistenceContext context)
			throws ExportFailureException {
		//The export is done at the service level.  We just set the dirty flag to false.
		ResourceGroupDAI dao = createResourceGroupDAO(context);
		ResourceGroup current = dao.find(resourceGroup.getKey());
		
		// Clearing dirty marks the group as exported, so the next update raises its version and
		// deletion becomes refused.
		current.setDirty(false);
		dao.update(current);
		return current;
	}

	@SuppressWarnings("unchecked")
	protected List<ProtectionKey> getAllProtectionKeys(
			IPersistenceContext context) {
		return createProtectionKeyDAO(context).findAll();
	}

	
	

	@SuppressWarnings("unchecked")
	private WorkflowTemplateDTODAI createWorkflowTemplateDAO(IPersistenceContext context) {
		return (WorkflowTemplateDTODAI) daFactory.createDataAccessObject(
				WorkflowTemplateDTO.class, context);
	}
	
	@SuppressWarnings("unchecked")
	private ResourceGroupDAI createResourceGroupDAO(IPersistenceContext context) {
		return (ResourceGroupDAI) daFactory.createDataAccessObject(
				ResourceGroup.class, context);
	}

	@SuppressWarnings("unchecked")
	private ResourceTypeDAI createResourceTypeDAO(IPersistenceContext context) {
		return (ResourceTypeDAI) daFactory.createDataAccessObject(
				ResourceType.class, context);
	}
	
	@SuppressWarnings("unchecked")
	private ProtectionKeyDAI createProtectionKeyDAO(IPersistenceContext context) {
		return (ProtectionKeyDAI) daFactory.createDataAccessObject(
				ProtectionKey.class, context);
	}

	protected List<ValidationMessage> validateForCreate(ResourceGroup rg,
			IPersistenceContext context) {
		List<ValidationMessage> result = validateResourceGroup(rg);
		// If basic validation fails, its messages are returned alone and the name and resource
		// type lookups are skipped.
		if (result != null && !result.isEmpty()){
			return result;
		}
		
		result = new ArrayList<ValidationMessage>();

		String rgname = rg.getName();
		// Names must be unique across all resource groups, not only within one resource type.
		if (isNameExists(rgname, context)){
			result.add(new ValidationMessage(rg,ValidationMessageType.Error, 
					ValidationMessageCode.RESOURCEGROUP_NAME_NOT_UNIQUE));
		}

		// The referenced resource type must already be stored; it is looked up by key.
		if (createResourceTypeDAO(context).find(rg.getResourceType().getKey()) == null)
		{
			result.add(new ValidationMessage(rg,
					ValidationMessageType.Error,
					ValidationMessageCode.RESOURCEGROUP_RESOURCETYPE_NOTEXISTS));
		}
		return result;
	}

	protected List<ValidationMessage> validateForUpdate(ResourceGroup input,
			ResourceGroup current, IPersistenceContext context) {
		List<ValidationMessage> result = validateResourceGroup(input);
		if (result != null && !result.isEmpty()){
			return result;
		}

		result = new ArrayList<ValidationMessage>();
		// Name and resource type are fixed once created, so an update may change neither.
		if (!input.getName().equals(current.getName()))
		{
			result.add(new ValidationMessage(input,ValidationMessageType.Error, 
					ValidationMessageCode.RESOURCEGROUP_NAME_CHANGED));
		}
		
		if (!current.getResourceType().equals(input.getResourceType()))
		{
			result.add(new ValidationMessage(input,ValidationMessageType.Error, 
					ValidationMessageCode.RESOURCEGROUP_RESOURCETYPE_CHANGED));
		}
		return result;
	}

	protected List<ValidationMessage> validateResourceGroup(ResourceGroup rg) {
		return ValidationServiceFactory.createFactory()
		.createValidationService().validateResourceGroup(rg);
	}

}
