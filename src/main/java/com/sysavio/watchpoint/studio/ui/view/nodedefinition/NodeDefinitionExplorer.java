package com.sysavio.watchpoint.studio.ui.view.nodedefinition;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.LockFailureException;
import com.sysavio.watchpoint.studio.service.ReferenceDeletionException;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.TemplateResourcesUtility;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.editor.NonPersistableFileEditorInput;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer;
import com.sysavio.watchpoint.studio.ui.view.DefaultContentProvider;
import com.sysavio.watchpoint.studio.ui.wizard.AbstractWatchPointWizard;
import com.sysavio.watchpoint.studio.ui.wizard.NewNodeDefinitionWizard;
import com.sysavio.watchpoint.studio.usermgmt.User;
import com.sysavio.watchpoint.studio.usermgmt.UserManagementException;
import com.sysavio.watchpoint.studio.usermgmt.UserManager;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Node Definition Explorer shows a tree of resource types and their
 * available node definitions.  It provides an implementation for enabling the
 * create, delete, edit, and view actions that are exposed via the viewer
 * context menu.
 *
 */
public class NodeDefinitionExplorer extends AbstractTreeViewExplorer  {
    private static final Logger logger = Logger.getLogger(NodeDefinitionExplorer.class);

    /**
     * This is the key of the system property, not the separator itself. Its value is read with
     * System.getProperty wherever a line break is needed.
     */
    private static final String LINE_SEPRATOR = "line.separator";
    
    INodeDefinitionService nodeDefinitionService;
    private IResourceTypeService rtService;
	/**
	 * Filled by getInput and read by the content provider. It must be rebuilt before the tree asks
	 * for children, or new definitions will not appear.
	 */
	private Map<ResourceType, List<NodeDefinitionDTO>> resourceTypeNodeDefinitions = new HashMap<ResourceType, List<NodeDefinitionDTO>>();
	
	private NodeDefinitionContentProvider contentProvider = new NodeDefinitionContentProvider();
    
    /**
     * Creates a new instance of explorer, retrieving its service
     * layer implementation from the service factory. 
     */
    public NodeDefinitionExplorer() {
        nodeDefinitionService = ServiceFactory.createFactory().createNodeDefinitionService();
        this.rtService = ServiceFactory.createFactory().createResourceTypeService();
    }

    /**
     * {@inheritDoc}
     */
    protected void create() {
        // If an editor is already opened we have to close it before performing the
        // create operation since the create wizard can fire a view selection change
        // event which could cause a new editor to open without checking for existing
        // editors. If we for some reason can't close it then don't allow the create
        // wizard to run.
        if ( !Utility.closeEditor ("com.sysavio.jpdl.nodedefinitioneditor", true)) {
            return;
        }
        
        // Open create wizard
        openCreateWizard();

        //Refresh.
        refresh();

    }

    /**
     * Delete the selected Node Definition.
     */
    protected void delete() {
        // The casts assume a node definition is selected. selectionChanged disables delete when a
        // ResourceType row is selected. Only the first element of a multiple selection is deleted.
        TreeSelection ts = (TreeSelection)getSelection();
        NodeDefinitionDTO nd = (NodeDefinitionDTO) ts.getFirstElement();
       
        if( nd == null ){
            return;
        }

        String msg ="Are you sure you want to delete node definition '"+ nd.getName() +"'?";
        // The editor is looked up before deleting so the prompt can warn that unsaved changes to
        // an open definition with the same name will be lost.
        NodeDefinitionEditor nodeEditor = (NodeDefinitionEditor)Utility.getEditor("com.sysavio.jpdl.nodedefinitioneditor");
        
        if ( nodeEditor != null ) {
        	if ( nd.getName().equals(nodeEditor.getNodeDefinitionDTOName()) ) {
        		msg +=" Any changes to the node definition will be lost.";
        	}
        }
        
        boolean delete = MessageDialog.openConfirm( super.getSite().getShell(), "Confirm Delete", msg );
        if( !delete ){
            return;
        }

        try {
            // The first attempt passes false. If the definition is still referenced, the user is
            // shown the referencing names and the delete is retried with true only after they
            // confirm.
            nodeDefinitionService.deleteNodeDefinition( nd.getId(), Utility.getUserName(), false );
        } catch( ReferenceDeletionException rde ){
            String referencesMsg = buildReferenceDeletionErrorMsg( rde.getReferences());
            delete = MessageDialog.openConfirm( super.getSite().getShell(), "Remove References?", referencesMsg );

            if( !delete ){
                return;
            }
            // A failure of this retry is not caught by the ServiceException handler of this try
            // statement and leaves the method.
            nodeDefinitionService.deleteNodeDefinition( nd.getId(), Utility.getUserName(), true );
        } catch( ServiceException e ){
            // After a service error the method still goes on to close the editor and refresh the
            // tree.
            Utility.handleException( ServiceErrors.getInstance().getProperty( e.getServiceErrorCode().getCode()), e );
        }
        
    	// Close editor if it's current and matches deleted node definition OR it's not current
        if ( nodeEditor != null ) {
        	if ( nd.getName().equals(nodeEditor.getNodeDefinitionDTOName()) ) {
        		Utility.closeEditor("com.sysavio.jpdl.nodedefinitioneditor", false);
            }
        }
        else {
            Utility.closeEditor("com.sysavio.jpdl.nodedefinitioneditor", false);
        }

        //Refresh.
        refresh();

    }
    
    /**
     * Opens the editor in edit mode and reselects the last selected node definition if applicable
     */
    protected void edit() {
        ITreeSelection selection = getSelection();
        //don't do anything if trying to edit something out of the box
        Object selected = ((TreeSelection)this.getSelection()).getFirstElement();
        if(selected instanceof NodeDefinitionDTO && ((NodeDefinitionDTO)selected).getResourceType().isOutOfTheBox())
         {
            return;
        }
        openNodeDefinition(selection, true);
        
        //Refresh view.
        refresh();
        
        // Clear validation errors
		List<ValidationMessage> nullMessages = new ArrayList<ValidationMessage>();
		// The empty list clears whatever the validation view was showing before the editor was
		// opened for edit.
		Utility.updateValidationErrors(
				getSite(), nullMessages);
    }
    /**
     * Opens the editor in view mode
     */
    protected void view() {
    	openNodeDefinition(getSelection(), false);
    }

    protected List<? extends IWatchPointDTO> getInput(){
    	resourceTypeNodeDefinitions = getNodeDefinitionsByResourceType();
        // The children map is rebuilt before the roots are returned, so the tree's children always
        // match the freshly loaded resource types.
        return rtService.getViewableResourceTypeList();
    }
    
    protected IContentProvider getContentProvider(){
        return contentProvider;
    }
    
    protected IBaseLabelProvider getLabelProvider(){
        return new NodeDefinitionLabelProvider();
    }
    
    /**
     * Close the current editor and open a new one
     * @param selection
     * @param isForEdit
     */
    private void openNodeDefinition(ISelection selection, boolean isForEdit){
        // The type check uses the view's current selection rather than the selection argument.
        Object selectedObject = ((TreeSelection)this.getSelection()).getFirstElement();
        
        if ( !(selectedObject instanceof NodeDefinitionDTO ) ){
            return;
        }
        
        // If an editor is already opened we have to close it before performing the
        // operation since the operation can fire a view selection change
		if (!Utility.closeEditor("com.sysavio.jpdl.nodedefinitioneditor", true)) {
			return;
		}
        
        TreeSelection ts = (TreeSelection)selection;
        NodeDefinitionDTO nd = (NodeDefinitionDTO) ts.getFirstElement();
        
        if( nd == null ){
            return;
        }

        NodeDefinitionDTO nodeDefinition=null;
        try {
        	if (isForEdit){
        		// The confirmation comes before getNodeDefinitionForEdit, so a declined edit never
        		// requests the definition for edit.
        		if ( !requestEditConfirmation( nd  ) ){
        			return;
        		}
        		
        		try {
        			// The first request does not override an existing lock. On
        			// LockFailureException the user sees the lock owner and may retry with
        			// override set to true.
        			nodeDefinition = nodeDefinitionService.getNodeDefinitionForEdit( nd.getId(), Utility.getUserName(), false );
        		} catch ( LockFailureException e ){
        			String ownerName = getUserDisplayMessage( e.getLockableEntity().getLock().getOwnerId() );
        			boolean override = MessageDialog.openConfirm( super.getSite().getShell(), "Override Lock?", "The node definition " + nd.getName() + " is locked by " + ownerName + ", do you wish to override the lock?" );
        			if ( !override ){
        				return;
        			}
        			nodeDefinition = nodeDefinitionService.getNodeDefinitionForEdit( nd.getId(), Utility.getUserName(), true );
        		}
        	} else {
        		nodeDefinition = nodeDefinitionService.getNodeDefinitionForView( nd.getId() );
        	}
        } catch( ServiceException e ){
            Utility.handleException(ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e);
            // Returning here ensures that a failed load never reaches the file creation below with
            // a null definition.
            return;
        }      
                   
        IFile file = TemplateResourcesUtility.createNodeDefinitionFile(nodeDefinition.getXml(), nodeDefinition.getGpd() );
        IEditorInput input = new NonPersistableFileEditorInput( file, nodeDefinition );

        // Open the file in the editor
        try {
            IDE.openEditor( getSite().getPage(), input, "com.sysavio.jpdl.nodedefinitioneditor" );
        } catch( PartInitException e ){
            // PartInitException is checked, so it is wrapped in the unchecked UIException.
            throw new UIException( "Error opening WatchPoint Node Definition Editor.", e );
        }
    }
    
    /**
     * If the Node Definition is used by any other Node Definitions or any templates, asks the user
     * to confirm the edit, since changes made to this Node Definition won't be reflected in them.
     * @param nodeDefinition the Node Definition to edit
     * @return true if the edit may proceed
     */
    private boolean requestEditConfirmation( NodeDefinitionDTO nodeDefinition ) {
    	long nodeDefinitionId = nodeDefinition.getId();
    	int standaloneNodeDefCount = 0;
    	int templateCount = 0;
    	boolean usedInNodes = false;
    	boolean usedInTemplates = false;
    	
    	try {
    		usedInNodes = nodeDefinitionService.isUsedByNodeDefinition( nodeDefinitionId );
    		usedInTemplates = nodeDefinitionService.isUsedByTemplate( nodeDefinitionId );
    	} catch ( Exception e ) {
    		// If the usage lookup fails, the edit is refused rather than allowed without a
    		// warning.
    		Utility.reportError( "Failed to get the Node Definition.", e );
    		return false;
    	}
        
    	// An unused definition opens without any dialog.
    	if ( !usedInNodes && !usedInTemplates ) {
    		return true;
    	}
    	
		String lineSep = System.getProperty( LINE_SEPRATOR );
		
		StringBuilder sb = new StringBuilder();
		
		
		// When the definition is used by both kinds, the message reads "The Node Definition is
		// being used by existing Node Definition(s) and Template(s). Changes made to this Node
		// Definition will not be reflected." followed by a blank line and the question.
		sb.append( "The Node Definition is being used by existing " );
		if ( usedInNodes ) {
			sb.append( "Node Definition(s)" );
		}
		
		if ( usedInNodes && usedInTemplates ) {
			sb.append( " and " );
		}
		
		if ( usedInTemplates ) {
			sb.append( "Template(s)" );
		}
		
		sb.append( "." );

		sb.append( " Changes made to this Node Definition will not be reflected." );
		sb.append( lineSep );
		sb.append( lineSep );
		sb.append( "Are you sure you wish to edit this Node Definition?" );
		
		return MessageDialog.openConfirm( super.getSite().getShell(), getTitle(), sb.toString() );

    }
    
    /**
     * Get display name from user id
     * @param userId
     * @return
     */
    private String getUserDisplayMessage(String userId){
        User user = null;
        String userNameAndIp = null;
        try {
            user = UserManager.getInstance().getUser( userId );
            userNameAndIp = user.getUserName() + " from machine " + user.getIpAddress();
        } catch( UserManagementException e ){
            // Log here since nothing can be done about it.
            logger.error( "Failed to get the User object.", e );
            // If the user lookup fails, the raw owner id is shown in the lock prompt instead of
            // the name and machine.
            userNameAndIp = userId;
        }
        return userNameAndIp;
    }
    
    /**
     * Opens the create Node Definition wizard.
     */
    private void openCreateWizard(){
        IWorkbench wb = super.getSite().getWorkbenchWindow().getWorkbench();

        AbstractWatchPointWizard wizard = new NewNodeDefinitionWizard();
        // An empty selection starts the wizard without any preselected context.
        wizard.init( wb, new StructuredSelection() );

        WizardDialog dialog = new WizardDialog( wb.getActiveWorkbenchWindow().getShell(), wizard );
        dialog.open();
    }
    
    /**
     * Builds a confirmation message listing the entities that reference the node definition.
     * @param referencedBy
     * @return
     */
    private String buildReferenceDeletionErrorMsg( List<IWatchPointDTO> referencedBy ){
    	//as far as a node definition is concerned it can only be used by other node definitions and templates
        String message = "";
        // Sets remove duplicate names. HashSet order is not defined, so two templates A and B may
        // print as "[A, B]" or "[B, A]".
        Set<String> templateNames = new HashSet<String>();
    	Set<String> nodeDefinitionNames = new HashSet<String>();
    	for( IWatchPointDTO watchPointDTO : referencedBy ){
    		if( watchPointDTO instanceof NodeDefinitionDTO ){
    			nodeDefinitionNames.add( ((NodeDefinitionDTO)watchPointDTO).getName() );;
    		}else if ( watchPointDTO instanceof WorkflowTemplateDTO ){
    			templateNames.add( ((WorkflowTemplateDTO)watchPointDTO).getName() );
    		}
    	}
    	if ( templateNames.size() > 0 ){
    		message = message + "The node definition is being used by the following templates: " + templateNames + "." + System.getProperty( LINE_SEPRATOR );
    	}
    	if ( nodeDefinitionNames.size() > 0 ){
    		message = message + "The node definition is being used by the following node definitions: " +  nodeDefinitionNames + "." +  System.getProperty( LINE_SEPRATOR );
    	}
        message = message + "Are you sure you want to delete this node definition?";

        return message;
    }
    
    
    @Override
	public void selectionChanged(SelectionChangedEvent event) {
		TreeSelection selection = (TreeSelection) event.getSelection();
		Object selected = selection.getFirstElement();

		if (selected instanceof ResourceType) {
			ResourceType rt = (ResourceType) selected;

			if (rt != null) {
				// Resource type rows are grouping nodes, so all three actions are disabled for
				// them.
				deleteAction.setEnabled(false);
				editAction.setEnabled(false);
				viewAction.setEnabled(false);
			}

		} else {
			
			// An empty selection gives null here and leaves the action states unchanged. Any
			// element that is not a ResourceType is assumed to be a node definition.
			NodeDefinitionDTO nd = (NodeDefinitionDTO) selected;
			if (nd != null) {
				
				// Out-of-the-box definitions can be viewed but not deleted or edited.
				deleteAction.setEnabled(!nd.getResourceType().isOutOfTheBox());
				editAction.setEnabled(!nd.getResourceType().isOutOfTheBox());
				viewAction.setEnabled(true);
			}

		}

	}
    
	/**
	 * Definitions without a resource type are dropped and never appear in the tree. Lookups match
	 * tree elements to these keys through ResourceType's equals and hashCode.
	 */
	private Map<ResourceType, List<NodeDefinitionDTO>> getNodeDefinitionsByResourceType() {
		List<NodeDefinitionDTO> nodeDefinitions = this.nodeDefinitionService.getAllNodeDefinitions();
		Map<ResourceType, List<NodeDefinitionDTO>> rtNodeDefinitions = new HashMap<ResourceType, List<NodeDefinitionDTO>>();
		for (NodeDefinitionDTO nodeDefinition : nodeDefinitions) {
			if (nodeDefinition.getResourceType() != null) {
				ResourceType rt = nodeDefinition.getResourceType();
				List<NodeDefinitionDTO> dtos = rtNodeDefinitions.get(rt);
				if (dtos == null) {
					dtos = new ArrayList<NodeDefinitionDTO>();
					dtos.add(nodeDefinition);
					rtNodeDefinitions.put(rt, dtos);
				} else {
					dtos.add(nodeDefinition);
					rtNodeDefinitions.put(rt, dtos);
				}
			}
		}
		return rtNodeDefinitions;
	}
	
	private class NodeDefinitionContentProvider extends DefaultContentProvider {
		@Override
		public Object[] getChildren(Object parent) {
			Object[] list;
			list = null;
			if (parent instanceof ResourceType) {
				ResourceType rt = (ResourceType) parent;
				List<NodeDefinitionDTO> dtos = resourceTypeNodeDefinitions.get(rt);
				if (dtos != null) {
					// A resource type with no definitions yields null. hasChildren reports false
					// for such a type.
					list = dtos.toArray();
				}
			} else {
				list = super.getChildren(parent);
			}
			return list;
		}

		@Override
		public Object getParent(Object element) {
			Object parent = null;
			if (element instanceof NodeDefinitionDTO) {
				NodeDefinitionDTO dto = (NodeDefinitionDTO) element;
				parent = dto.getResourceType();
			} else {
				parent = super.getParent(element);
			}
			return parent;
		}

		@Override
		public boolean hasChildren(Object element) {
			boolean hasChildren = false;
			if (element instanceof ResourceType) {
				ResourceType rt = (ResourceType) element;
				List<?> children = resourceTypeNodeDefinitions.get(rt);
				// An empty list counts the same as having no children.
				hasChildren = ((children != null) && (children.size() > 0));
			} else {
				hasChildren = super.hasChildren(element);
			}
			return hasChildren;
		}
	}
}
