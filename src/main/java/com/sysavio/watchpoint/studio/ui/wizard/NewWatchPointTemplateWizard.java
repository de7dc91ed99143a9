package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.TemplateResourcesUtility;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NonPersistableFileEditorInput;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.xml.WorkflowTemplateDomAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.jbpm.gd.common.model.SemanticElementFactory;

/**
 * Used to create a new Watchpoint Template.
 *
 */
public class NewWatchPointTemplateWizard extends AbstractWatchPointWizard {
	// The files containing the initial gpd and processdefinition xml.
	private static final String INITIAL_GPD_XML = "initialGPD.xml";
	private static final String INITIAL_TEMPLATE_XML = "initialTemplate.xml";
	// The template DTO with any initial values to be set.
	private WorkflowTemplateDTO initialDTO;
    // The main page of the wizard.
    protected NewWatchPointTemplateWizardPage page;
    // The title of the page is set in the init method of the wizard divided by Create/Copy.
	private String pageTitle;
	// The description of the page.
	private String pageDescription;
	
	/**
	 * Constructor.
	 */
	public NewWatchPointTemplateWizard ()
	{
		super ("Template"); 
        setWindowTitle ("New WatchPoint Template");
    }
	
	/**
	 * Used to initialize the template to a default value in the create mode.
	 */
	public void init (IWorkbench workbench, IStructuredSelection currentSelection)
	{
		super.init (workbench, currentSelection);
		// The default template has an empty name; the real name is applied in setupEditor.
		initialDTO = createInitialTemplateDTO ("");
        pageTitle = "Create WatchPoint Template";
        pageDescription = "Create a new WatchPoint template";	
	}
	
	/**
	 * Used to copy a specified template into this.
	 * @param initialTemplate The template to be copied.
	 */
	public void init (IWorkbench workbench, IStructuredSelection currentSelection,
			WorkflowTemplateDTO initialTemplate)
	{
		super.init (workbench, currentSelection);
        // The copy takes only the XML and GPD of the source; the name starts empty and is replaced
        // by the page value.
        initialDTO = Utility.createTemplateDTO (WorkflowTemplateDTO.DEFAULT_ID, 1, "", 
        		initialTemplate.getXml (), initialTemplate.getGpd ());		
        setWindowTitle ("Copy Template " + initialTemplate.getName ());
        pageTitle = "Copy WatchPoint Template";
        pageDescription = "Create a new WatchPoint template from an existing template";	
	}

    /**
     * Adds the current page to the wizard.
     */
    public void addPages ()
    {
        // pageTitle and pageDescription come from whichever init ran, so this must run after init.
        page = new NewWatchPointTemplateWizardPage (pageTitle, pageDescription);
        addPage (page);
    }

    /**
     * Sets up the editor contents (intial template's GPD and processdefinition).
     * @return true always.
     */
    protected boolean setupEditor ()
    {
        try
        {
        	// The Utility window may not be set yet.
        	if (Utility.getWindow () == null)
        	{
        		Utility.setWindow (getActiveWorkbenchWindow ());
        	}
        	// The page name is written into the process XML as well as the DTO, so both carry the
        	// same name.
        	String processDefinitionWithName = 
          		setNameForProcessDefinition (getObjectName (), initialDTO.getXml ());
          	initialDTO.setXml (processDefinitionWithName);
          	initialDTO.setName (getObjectName ());          	
        	// saveTemplate replaces initialDTO with the DTO returned by the service, so the file
        	// and editor input below use the saved version.
        	saveTemplate (); 
	      	// A UIException from the save skips file creation and the editor.
	      	IFile fileHandle = TemplateResourcesUtility.createTemplateFile (initialDTO.getXml (), initialDTO.getGpd ());
	      	// Finally open the editor.        
        	NonPersistableFileEditorInput fileInput = 
        		new NonPersistableFileEditorInput (fileHandle, initialDTO);
	      	// NonPersistableFileEditorInput means we don't allow the user to save this.
        	IDE.openEditor (getActivePage (), fileInput, "org.jbpm.gd.jpdl.editor");
        	BasicNewResourceWizard.selectAndReveal (fileHandle, getActiveWorkbenchWindow ());
      	} 
      	catch (UIException e)
      	{
            // The message comes from saveTemplate and is shown as is.
            MessageDialog.openError (Display.getCurrent ().getActiveShell (), "Error", e.getMessage ());      		     
      	}
      	catch (PartInitException e)
		{
            MessageDialog.openError (Display.getCurrent ().getActiveShell (), "Error", "Error initializing WatchPoint editor.");
		} 
        // Returns true after errors too, unlike the node definition wizard.
        return true;
    }      

    /**
     * Checks if the name is duplicate.
     * @param name The name to be checked.
     * @return true if duplicate, else false.
     */
    protected boolean isNameDuplicate (String name)
    {
        return ServiceFactory.createFactory ().createWorkflowTemplateService ().nameExists (name);       
    }

    /**
     * @return The name given to the template from the wizard page.
     */
    protected String getObjectName ()
    {
        return page.getProcessName ();
    }

    /**
     * Gets the current page.
     * @return the page.
     */
    protected WizardPage getCurrentPage ()
    {
        return page;
    }

    /**
     * Closes the current editor.
     */
    protected void closeEditor ()
    {
        Utility.closeEditor ("org.jbpm.gd.jpdl.editor", true);
    }
    
    /**
     * Creates the default process definition xml with a name.
     * @param name The name of the process definition.
     * @return The initial process definition xml with the name filled in.
     */
    private String createInitialProcessDefinition (String name)
    {
        SemanticElementFactory semanticElementFactory = new SemanticElementFactory ("org.jbpm.gd.jpdl.editor");
        WorkflowTemplate template = (WorkflowTemplate)semanticElementFactory.createById ("org.jbpm.gd.jpdl.processDefinition");
        WorkflowTemplateDomAdapter workflowTemplateDomAdapter = 
        	(WorkflowTemplateDomAdapter)Utility.getAdapterFromStream (INITIAL_TEMPLATE_XML, 
        			this.getClass ().getResourceAsStream (INITIAL_TEMPLATE_XML), semanticElementFactory);
        workflowTemplateDomAdapter.initialize (template);
        template.setName (name);
        return Utility.getXMLFromDocument (workflowTemplateDomAdapter.getNode ().getOwnerDocument ());
    }
    
    /**
     * Modifies the process definition with a new name extracted from the wizard.
     */
    private String setNameForProcessDefinition (String processDefinitionName, String processDefinitionXml)
    {
        // Parses the given XML, not the template file, so a copied template keeps its content and
        // only the name changes.
        SemanticElementFactory semanticElementFactory = new SemanticElementFactory ("org.jbpm.gd.jpdl.editor");
        WorkflowTemplate workflowTemplate = (WorkflowTemplate)semanticElementFactory.createById ("org.jbpm.gd.jpdl.processDefinition");
        WorkflowTemplateDomAdapter workflowTemplateDomAdapter = 
        	(WorkflowTemplateDomAdapter)Utility.getAdapterFromString (processDefinitionXml, semanticElementFactory);
        workflowTemplateDomAdapter.initialize (workflowTemplate);
        workflowTemplate.setName (processDefinitionName);
        return Utility.getXMLFromDocument (workflowTemplateDomAdapter.getNode ().getOwnerDocument ());
    }
    
    /**
     * Creates the default GPD.
     * @return The default GPD.
     */
    private String createInitialGpdInfo ()
    {
        StringBuffer buffer = new StringBuffer ();
        // Read with the platform default charset, relative to this class's package.
        BufferedReader reader = new BufferedReader (new InputStreamReader (this.getClass ().getResourceAsStream (INITIAL_GPD_XML)));
        try
        {
            String line;
            while ((line = reader.readLine ()) != null) 
            {
                // Every line, the last included, ends with LINE_SEPARATOR: "a" and "b" give "a" +
                // sep + "b" + sep.
                buffer.append (line + LINE_SEPARATOR);
            }
        }
        catch (IOException ex)
        {
            // Thrown from init, before any page exists.
            throw new UIException ("Could not read from " + INITIAL_GPD_XML + " to get the initial gpd xml.", ex);
        }
        finally
        {
            try
            {
                reader.close ();
            }
            catch (IOException ex)
            {
                // Nothing more can be done if closing fails.
            }
        }
        return buffer.toString ();
    }

    /**
     * Creates the default template.
     * @param templateName The name of the default template.
     * @return The default template.
     */
    private WorkflowTemplateDTO createInitialTemplateDTO (String templateName)
    {
    	return Utility.createTemplateDTO (WorkflowTemplateDTO.DEFAULT_ID, 1, templateName, 
    			createInitialProcessDefinition (templateName), createInitialGpdInfo ());
    }
    
    /**
     * Saves the template.
     */
    private void saveTemplate ()
    {
        try
        {
            initialDTO = ServiceFactory.createFactory ().createWorkflowTemplateService ()
            	.createTemplate (initialDTO, Utility.getUserName (), true);
        }
        catch (ServiceValidationException ex)
		{
      	  Utility.updateValidationErrors(getActivePage ().getActivePart ().getSite (), ex.getValidationMessages ());
      	  throw new UIException ("The template is invalid, can not save.", ex);  
		}
        catch (ServiceException ex)
        {    	  
    	  throw new UIException (ServiceErrors.getInstance ().getProperty (ex.getServiceErrorCode ().getCode ()), ex);
        }	    	
    }
}
