package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.service.impl.MessageUIDGenerator;
import com.sysavio.watchpoint.studio.service.impl.NodeDefinitionService;
import com.sysavio.watchpoint.studio.service.impl.ResourceGroupService;
import com.sysavio.watchpoint.studio.service.impl.ResourceTypeService;
import com.sysavio.watchpoint.studio.service.impl.WorkflowTemplateService;
import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

/**
 * Factory to create service objects.
 */

public class ServiceFactory {

	/**
	 * The fully qualified name of this very class, handed to ClassLoaderUtil. It must be kept in
	 * step if the class is renamed or moved.
	 */
	private static final String DEFAULT_FACTORY = "com.sysavio.watchpoint.studio.service.ServiceFactory";
	/**
	 * Static factory method to create a ServiceFactory instance.
	 * @return ServiceFactory instance
	 */
	public static ServiceFactory createFactory() {
		return ClassLoaderUtil.<ServiceFactory>createFactoryInstance(DEFAULT_FACTORY, ServiceFactory.class);
	}
	
	/**
	 * Creates Workflow Template Service instance.
	 * @return IWorkflowTemplateService
	 */
	public IWorkflowTemplateService createWorkflowTemplateService(){
		// Each call returns a new service instance; nothing is cached or shared.
		return new WorkflowTemplateService();
	}
	
	/**
	 * Creates Node Definition Service instance.
	 * @return INodeDefinitionService
	 */
	public INodeDefinitionService createNodeDefinitionService(){
		return new NodeDefinitionService();
	}
	
	/**
	 * Creates Resource Group Service instance.
	 * @return IResourceGroupService
	 */
	public IResourceGroupService createResourceGroupService(){
		return new ResourceGroupService();
	}
	
	/**
	 * Creates Resource Type Service instance.
	 * @return IResourceTypeService
	 */
	public IResourceTypeService createResourceTypeService(){
		// Each call returns a new service instance; nothing is cached or shared.
		return new ResourceTypeService();
	}
	/**
	 * Creates Message UID Generator service instance
	 * @return IMessageUIDGenerator
	 */
	public IMessageUIDGenerator createMessageUIDGenerator(){
		return new MessageUIDGenerator();
	}
	
	
	
}
