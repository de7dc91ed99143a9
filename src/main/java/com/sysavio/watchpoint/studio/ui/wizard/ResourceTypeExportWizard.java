/*
 * Plugs resource types into the generic export wizard: exporting a given type means handing its id
 * and the wizard's data map to the resource type service.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;

import java.util.Map;

public class ResourceTypeExportWizard extends WPDTOExportWizard<ResourceType>
{
	private ServiceFactory factory = ServiceFactory.createFactory();
	
	public ResourceTypeExportWizard(ResourceType dto)
	{
		super(dto);
	}

	@Override
	protected void export(ResourceType dto, Map<String, Object> data) throws ExportFailureException
	{
		// Any ExportFailureException raised by the service propagates unchanged to the calling
		// wizard.
		factory.createResourceTypeService().exportResourceType(dto.getId(), data);
	}
}
