package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;

import java.util.Map;

/**
 * Wizard for exporting a Resource Group.
 *
 */
public class ResourceGroupExportWizard extends WPDTOExportWizard <ResourceGroup> {

	/**
	 * Constructor.
	 * @param dto The Resource Group being exported.
	 */
	public ResourceGroupExportWizard (ResourceGroup dto)
	{
		super (dto);
	}

	/** 
	 * Export the Resource Group
	 * @param settings The user specified export settings from the various wizard pages.
	 */
	protected void export (ResourceGroup dto, Map<String, Object> settings)
		throws ExportFailureException
	{
		// Export failures surface to the caller as ExportFailureException.
		ServiceFactory.createFactory ().createResourceGroupService ().exportResourceGroup (dto, settings);
	}
}
