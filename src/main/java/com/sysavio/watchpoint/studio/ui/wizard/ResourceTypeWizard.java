/*
 * Collects a new resource type's name, system ID, description and connection type on one page and,
 * on finish, creates it through the resource type service. The name's uniqueness is checked first,
 * then the system ID's; either clash shows an error on the page and keeps the wizard open. The
 * created object is kept for callers to read through getResourceType.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/** Wizard used to prompt the user for input when creating a new Resource Type */
public class ResourceTypeWizard extends Wizard implements INewWizard
{
	ResourceTypeWizardPage page;
	IResourceTypeService rtService;
	ResourceType resourceType;
	
	/**
	 * Constructor
	 */
	public ResourceTypeWizard()
	{
		setWindowTitle("Create Resource Type");
		rtService = ServiceFactory.createFactory().createResourceTypeService();
	}
	
	/**
	 * Returns the created resource type
	 * @return the Resource Type
	 */
	public ResourceType getResourceType()
	{
		return resourceType;
	}
	
	/**
	 * Finish the wizard and persist the created resource type
	 */
	public boolean performFinish()
	{
		try
		{
			if(rtService.isResourceTypeNameUnique(page.getResourceTypeName()))
			{
				if(rtService.isResourceTypeSystemIdUnique(page.getResourceTypeSystemID()))
				{
					ResourceType rdType = new ResourceType();
					rdType.setName(page.getResourceTypeName());
					rdType.setSystemId(page.getResourceTypeSystemID());
					rdType.setDescription(page.getResourceTypeDescription());
					rdType.setConnectionType(page.getConnectionType());

					// The field holds whatever the service returns, not the local rdType, and
					// stays null unless creation succeeds.
					resourceType = rtService.createResourceType(rdType);
				}
				else
				{
					page.setErrorMessage("A Resource Type with this System ID already exists");
					return false;
				}
			}
			else
			{
				page.setErrorMessage("A Resource Type with this name already exists");
				return false;
			}
		}
		catch(Exception e)
		{
			Utility.reportError("Resource Type Creation Failed.", e);
			return false;
		}
		
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}

	public void addPages()
	{
		// The page is built here, so performFinish relies on addPages having run before it.
		page = new ResourceTypeWizardPage();
		addPage(page);
	}
}
