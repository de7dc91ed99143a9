/*
 * Drives the new node definition wizard. The page supplies a name, a type and a resource type, and
 * setupEditor turns them into a node definition built from XML templates bundled next to this
 * class. It then saves that definition through the node definition service, writes it to a
 * workspace file and opens it in the node definition editor. The type chosen on the page decides
 * which template pair is loaded, one for the definition XML and one for the GPD layout XML. The
 * remaining protected methods give the node-definition-specific name check, editor id and page.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.TemplateResourcesUtility;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NonPersistableFileEditorInput;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.xml.NodeDefinitionDomAdapter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Used to create a new Node Definition. 
 *
 */
public class NewNodeDefinitionWizard extends AbstractWatchPointWizard {
	// File containing the initial gpd xml.
	private static final String INITIAL_GPD_XML = "initialGPD.xml";
	// Files containing the initial node definition xml.
	private static final String INITIAL_NODE_DEFINITION_XML = "initialNodeDefinition.xml";
	/**
	 * Used instead of INITIAL_NODE_DEFINITION_XML whenever the page type is not SingleNode; every
	 * template name here is resolved with getResourceAsStream relative to this class's package.
	 */
	private static final String INITIAL_SUPERSTATE_NODE_DEFINITION_XML = "initialSuperStateNodeDefinition.xml";
	/**
	 * GPD template for SingleNode definitions; any other type falls back to INITIAL_GPD_XML.
	 */
	private static final String INITIAL_SINGLE_NODE_GPD_XML = "initialSingleNodeGPD.xml";
	/**
	 * XPath for the name attribute of the first node element anywhere in the GPD document;
	 * createInitialGpdInfo overwrites that attribute with the definition name.
	 */
	private static final String AUTO_TASK_NODE_NAME = "//node[1]/@name";
	// The main page of the wizard.
	private NewNodeDefinitionWizardPage page;


	/**
	 * Constructor.
	 */
	public NewNodeDefinitionWizard ()
	{
		super ("Node Definition");
		setWindowTitle ("New WatchPoint Node Definition");
	}

    /**
     * Adds the current page to the wizard.
     */
    public void addPages ()
    {
        page = new NewNodeDefinitionWizardPage ();
        addPage (page);
    }

    /**
     * Checks if the name is duplicate.
     * @param name The name to be checked.
     * @return true if duplicate, else false.
     */
    protected boolean isNameDuplicate (String name)
    {
        // Each check builds a new service factory and returns the service's answer unchanged.
        return ServiceFactory.createFactory ().createNodeDefinitionService ().nameExists (name);       
    }

    /**
     * Closes the current editor.
     */
    protected void closeEditor ()
    {
        // The editor id must match the one passed to IDE.openEditor in setupEditor, or this would
        // not find the editor this wizard opened.
        Utility.closeEditor ("com.sysavio.jpdl.nodedefinitioneditor", true);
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
     * Sets up the editor contents (intial templates GPD and processdefinition).
     * @return true if the editor was opened, else false.
     */
    protected boolean setupEditor ()
    {
    	NodeDefinitionDTO initialNodeDefinition;
    	
    	// The window is shared through Utility and is only filled in when nothing has set it yet,
    	// so later Utility calls have a window to work with.
    	if (Utility.getWindow () == null)
    	{
    		Utility.setWindow (getActiveWorkbenchWindow ());
    	}
        
        try
        {
          // Building the DTO reads and parses the bundled templates; any failure shows an error
          // and returns false before anything is saved.
          initialNodeDefinition = createInitialDTO ();
        }
        catch (Exception e)
        {
            MessageDialog.openError (Display.getCurrent ().getActiveShell (), "Error", "Error initializing WatchPoint node definition editor.");
        	return false;            
        }
        
        // valueOf throws IllegalArgumentException if the combo text is not exactly a
        // NodeDefinitionType constant name.
        initialNodeDefinition.setType (NodeDefinitionType.valueOf (page.getType ()));
        initialNodeDefinition.setResourceType (page.getResourceType ());
        // Saving comes before the file is created and the editor is opened, so a later open
        // failure still leaves the definition saved. A UIException thrown by the save is not
        // caught here and leaves this method instead of returning false.
        saveNodeDefinition (initialNodeDefinition);

        IFile fileHandle = TemplateResourcesUtility.createNodeDefinitionFile (initialNodeDefinition.getXml (), initialNodeDefinition.getGpd ());
  	    NonPersistableFileEditorInput fileInput = 
      	  new NonPersistableFileEditorInput (fileHandle, initialNodeDefinition); // NonPersistableFileEditorInput means we don't allow the user to save this.
      	try
		{ 
      		IDE.openEditor (getActivePage (), fileInput, "com.sysavio.jpdl.nodedefinitioneditor");
		} 
      	catch (PartInitException exception)
		{
            MessageDialog.openError (Display.getCurrent ().getActiveShell (), "Error", "Error initializing WatchPoint node definition editor.");
        	return false;
		} 
      	// Reached only after the editor opened without a PartInitException.
      	BasicNewResourceWizard.selectAndReveal (fileHandle, getActiveWorkbenchWindow ());
        return true;
    }

    /**
     * @return The name given to the node definition from the wizard page.
     */
    protected String getObjectName ()
    {
        return page.getNodeDefinitionName ();
    }

    /**
     * Creates the default node definition xml.
     * @param nodeDefinitionName The name of the node definition to be created.
     * @return the inital node definition xml.
     */
    private String createInitialNodeDefinition (String nodeDefinitionName, long resourceTypeId)
    {
    	String file;
        // SingleNode loads initialNodeDefinition.xml, and any other type loads
        // initialSuperStateNodeDefinition.xml.
        if (NodeDefinitionType.valueOf (page.getType ()) == NodeDefinitionType.SingleNode)
        	file = INITIAL_NODE_DEFINITION_XML;
        else
        	file = INITIAL_SUPERSTATE_NODE_DEFINITION_XML;

        SemanticElementFactory semanticElementFactory = new SemanticElementFactory ("com.sysavio.jpdl.nodedefinitioneditor");
        NodeDefinition nodeDefinition = (NodeDefinition)semanticElementFactory.createById ("com.sysavio.watchpoint.studio.nodeDefinition");
        NodeDefinitionDomAdapter nodeDefinitionDomAdapter = (NodeDefinitionDomAdapter)Utility.getAdapterFromStream (file, this.getClass ().getResourceAsStream (file), semanticElementFactory);
        // Binds the new model element to the parsed DOM, so the name and resource type set next
        // appear in the XML read back from the adapter's owner document.
        nodeDefinitionDomAdapter.initialize (nodeDefinition);

        nodeDefinition.setName (nodeDefinitionName);
        nodeDefinition.setResourceType(resourceTypeId);

        return Utility.getXMLFromDocument (nodeDefinitionDomAdapter.getNode ().getOwnerDocument ());
    }
    
    private String createInitialGpdInfo (String nodeDefinitionName) throws Exception
    {
    	Document document;    	
        String file;

        if (NodeDefinitionType.valueOf (page.getType ()) == NodeDefinitionType.SingleNode)
        	file = INITIAL_SINGLE_NODE_GPD_XML;
        else
        	file = INITIAL_GPD_XML;    	

        DocumentBuilderFactory factory =
        	DocumentBuilderFactory.newInstance ();
        // Namespace awareness is switched on before the builder is created, because the setting
        // only affects builders made afterwards.
        factory.setNamespaceAware (true);

        document = factory.newDocumentBuilder ().parse (this.getClass ().getResourceAsStream (file));
        if (NodeDefinitionType.valueOf (page.getType ()) == NodeDefinitionType.SingleNode)
        	// Change the name of the single node of the auto task.
        {
	        // This lookup runs only for SingleNode; if the template has no matching attribute, the
	        // document is returned unchanged.
	        Node node = (Node)XPathFactory.newInstance ().newXPath ().compile (AUTO_TASK_NODE_NAME).evaluate (document, XPathConstants.NODE);
	        if (node != null)
	        	node.setNodeValue (nodeDefinitionName);               
        }

        return Utility.getXMLFromDocument (document);
    }
    
    private NodeDefinitionDTO createInitialDTO () throws Exception
    {
    	// getObjectName reads the page's text field on each of its three calls, so the DTO name,
    	// the model name and the GPD node name all come from the same input.
    	return Utility.createNodeDefinitionDTO (NodeDefinitionDTO.DEFAULT_ID, getObjectName (), 
    			createInitialNodeDefinition (getObjectName (), page.getResourceType ().getId ()), createInitialGpdInfo (getObjectName ()));    	
    }
    
    private void saveNodeDefinition(NodeDefinitionDTO initialNodeDefinition)
    {
        try
        {
            ServiceFactory.createFactory ().createNodeDefinitionService ()
            	.createNodeDefinition (initialNodeDefinition, Utility.getUserName (), true);
        }
        catch (ServiceValidationException ex)
		{
      	  // Validation messages are pushed to the active part's site before being wrapped, so the
      	  // user can see which rules failed.
      	  Utility.updateValidationErrors(getActivePage().getActivePart().getSite (), ex.getValidationMessages ());
      	  throw new UIException ("The node definition is invalid, can not save.", ex);  
		}
        catch (ServiceException ex)
        {    	  
    	  // The service error code is turned into a readable message through the ServiceErrors
    	  // lookup, and the original exception is kept as the cause.
    	  throw new UIException (ServiceErrors.getInstance ().getProperty (ex.getServiceErrorCode ().getCode ()), ex);
        }	    	
    }
}
