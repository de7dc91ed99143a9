/*
 * Tree view that lists workflow templates from the template service and runs create, view, edit,
 * copy, delete, publish, unpublish and export on the selected one. Selection changes go to
 * updateActions, which turns the edit and publish actions on only for templates that are not
 * exportable, and the unpublish and export actions only for exportable ones. Most operations read
 * the first element of the tree selection, call the service, report service errors through the
 * error-code property lookup, and then reload the tree. Viewing or editing first closes any open
 * template editor. It then writes the fetched template's XML and GPD to a file and opens that file
 * in the template editor.
 */
package com.sysavio.watchpoint.studio.ui.view.template;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.LockFailureException;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.TemplateResourcesUtility;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NonPersistableFileEditorInput;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer;
import com.sysavio.watchpoint.studio.ui.view.DefaultContentProvider;
import com.sysavio.watchpoint.studio.ui.view.ViewAction;
import com.sysavio.watchpoint.studio.ui.wizard.AbstractWatchPointWizard;
import com.sysavio.watchpoint.studio.ui.wizard.NewWatchPointTemplateWizard;
import com.sysavio.watchpoint.studio.usermgmt.User;
import com.sysavio.watchpoint.studio.usermgmt.UserManagementException;
import com.sysavio.watchpoint.studio.usermgmt.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Explorer tree for templates in the View.
 */
public class TemplateExplorer extends AbstractTreeViewExplorer {

	private static final Logger logger = Logger.getLogger(TemplateExplorer.class);
	
	/**
	 * These actions are built in createActions and added to both the context menu and the toolbar.
	 * Only updateActions sets whether they are enabled.
	 */
	private Action copyAction;
	private Action publishAction;
    private Action unPublishAction;
	private Action exportAction;
    
    /** Service that exposes operations on the workflow templates. */
    private IWorkflowTemplateService templateService = ServiceFactory.createFactory().createWorkflowTemplateService();

	/**
	 * An empty selection gives a null first element, which updateActions treats as nothing
	 * selected and uses to disable the selection-dependent actions.
	 */
	public void selectionChanged(final SelectionChangedEvent event) {
		TreeSelection selection = (TreeSelection) event.getSelection();
		updateActions((WorkflowTemplateDTO) selection.getFirstElement());
	}

	/**
	 * Supplies the tree's input straight from the service's template list.
	 */
	protected List<? extends IWatchPointDTO> getInput() {
		return templateService.getTemplateList();
	}

	/**
	 * Override so we can add our own actions. Note the order in which actions
	 * are added here is same order in the context menu.
	 */
	@Override
	protected void fillContextMenu(final IMenuManager manager) {
		super.fillContextMenu(manager);
		manager.add(copyAction);
		manager.add(publishAction);
		manager.add(unPublishAction);
		manager.add(exportAction);
	}

	private void updateActions(final WorkflowTemplateDTO templateDTO) {
		// A null DTO disables everything, and otherwise the exportable flag splits the actions.
		// For example, an exportable template turns on unpublish and export but turns off edit and
		// publish. View, delete and copy depend only on whether something is selected.
		boolean enabled = templateDTO != null;
		// The guard keeps isExportable from being called on a null selection.
		boolean exportable = enabled ? templateDTO.isExportable() : false;
		
		editAction.setEnabled(enabled && !exportable);
		publishAction.setEnabled(enabled && !exportable);
		unPublishAction.setEnabled(enabled && exportable);
		exportAction.setEnabled(enabled && exportable);
		viewAction.setEnabled(enabled);
		deleteAction.setEnabled(enabled);
		copyAction.setEnabled(enabled);
	}

	@Override
	protected void create() {
		// If the jBPM editor is open, prompt user to save and close it prior
		// to create.
		if (!Utility.closeEditor("org.jbpm.gd.jpdl.editor", true)) {
			// A false result from closeEditor stops the create before the wizard opens.
			return;
		}

		// WizardDialog.open blocks until the dialog closes, so the refresh below runs afterwards
		// and picks up any template the wizard created.
		openCreateWizard();
		refresh();
	}
	
	@Override
	protected void view() {
		openTemplate(getSelection(), false);
	}
	
	@Override
	protected void edit() {
		// open the selected template for editing
		openTemplate(getSelection(), true);
		// Refreshing after the open lets the lock icons drawn by TemplateLabelProvider reflect the
		// template's current state.
		refresh();
		
		// reset validation error decorators
		Utility.updateValidationErrors(getSite(), new ArrayList<com.sysavio.watchpoint.studio.validation.ValidationMessage>());
	}

	@Override
	protected void delete() {
        WorkflowTemplateDTO templateDTO =
            (WorkflowTemplateDTO) ((TreeSelection) getSelection()).getFirstElement();
        
        // With nothing selected there is nothing to delete and no dialog is shown.
        if (templateDTO == null) {
        	return;
        }
        
		String message ="Are you sure you want to delete template '" + templateDTO.getName() + "'?";
		
		// add warning about possibility of losing open edits
		WatchPointTemplateEditor editor = 
			(WatchPointTemplateEditor)Utility.getEditor("org.jbpm.gd.jpdl.editor");
		// The open editor is matched to the selection by template name, so the lost-changes
		// warning appears only when that editor shows this template.
		if (editor != null && templateDTO.getName().equals(editor.getTemplateDTOName())) {
			message += " Any changes to the template will be lost.";
		}
		
		// Cancelling the confirmation returns before the service is called.
		if (!MessageDialog.openConfirm(super.getSite().getShell(), "Confirm Delete", message)) {
			return;
		}
		
		try {
			// A service failure is reported, but it does not stop the editor close and the refresh
			// below.
			templateService.deleteTemplate(templateDTO.getName(), 
					Utility.getUserName());
		} catch (ServiceException e) {
			String errorMessage =
				ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode());
			Utility.handleException(errorMessage, e);
		}
		
		// close the editor unless it shows a different template
        if (editor == null || templateDTO.getName().equals(editor.getTemplateDTOName())) {
        	// This runs whether or not the delete succeeded, and it also runs when no template
        	// editor was found.
        	Utility.closeEditor("org.jbpm.gd.jpdl.editor", false);
        }
        
        refresh();
	}

	@Override
	protected IContentProvider getContentProvider() {
		return new DefaultContentProvider();
	}

	@Override
	protected IBaseLabelProvider getLabelProvider() {
		return new TemplateLabelProvider();
	}
	
	@Override
	protected void createToolbar() {
		// The base toolbar items come first, and the four template actions are appended after
		// them.
		super.createToolbar();
		IToolBarManager toolBarManager = getViewSite().getActionBars()
				.getToolBarManager();

		// add actions in same order as context menu
		toolBarManager.add(copyAction);
		toolBarManager.add(publishAction);
        toolBarManager.add(unPublishAction);
        toolBarManager.add(exportAction);
	}
		
	@Override
	protected void createActions() {
		// The base actions must exist before updateActions(null) below, because it sets their
		// enabled state too.
		super.createActions();
		
        // Each ViewAction is owned by this explorer and passes its work to one of the private
        // methods below.
        copyAction = new ViewAction(this, "Copy") {
            
            public void performAction() {
            	copyTemplate();
            }
        };
        copyAction.setImageDescriptor(Utility.getImageDescriptor("copy.png"));
        
        publishAction = new ViewAction(this, "Publish") {
            
            public void performAction() {
            	publishTemplate();
            }
        };
        publishAction.setImageDescriptor(Utility.getImageDescriptor("publish.png"));
        
        unPublishAction = new ViewAction(this, "UnPublish") {
             
             public void performAction() {
             	unPublishTemplate();
             }
        };
        unPublishAction.setImageDescriptor(Utility.getImageDescriptor("unpublish.png"));
         
		exportAction = new ViewAction(this, "Export") {
            
            public void performAction() {
            	exportTemplate();
            }
        };
        exportAction.setImageDescriptor(Utility.getImageDescriptor("export.png"));
        
        // Starting with no selection disables every selection-dependent action until the user
        // picks a template.
        updateActions(null);
	}
	
    /**
     * Sets the action state from the DTO given, then reloads the tree. Publish, unpublish and
     * export use it because their result can change the exportable flag.
     */
    private void refresh(final WorkflowTemplateDTO templateDTO) {
    	updateActions(templateDTO);
        refresh();
    }

	private void copyTemplate() {
        WorkflowTemplateDTO templateDTO =
            (WorkflowTemplateDTO) ((TreeSelection) getSelection()).getFirstElement();
        
        if (templateDTO == null) {
        	return;
        }

        // prompt for save
        IEditorPart templateEditor = getTemplateEditor(templateDTO);
        // Stops if the user cancels the save prompt, or if the editor is still dirty after they
        // decline to save. This way the copy always starts from the stored template rather than
        // from unsaved edits.
        if (templateEditor != null && 
        	(!getSite().getPage().saveEditor(templateEditor, true) || templateEditor.isDirty())) {
    		return;
        }
        
        try {
        	// The stored template is fetched with getTemplateForView and handed to the
        	// new-template wizard as its starting content.
        	WorkflowTemplateDTO copy =
        		templateService.getTemplateForView(templateDTO.getName());
            IWorkbench workbench = super.getSite().getWorkbenchWindow().getWorkbench();
            NewWatchPointTemplateWizard wizard = new NewWatchPointTemplateWizard();
            wizard.init(workbench, new StructuredSelection(), copy);
            WizardDialog wizardDialog = new WizardDialog(
            		workbench.getActiveWorkbenchWindow().getShell(), wizard);
            wizardDialog.open();
        } catch (ServiceValidationException e) {
    		// Validation messages are pushed to the site's error decorators before the failure is
    		// rethrown.
    		Utility.updateValidationErrors(super.getSite(), e.getValidationMessages());
    		throw new UIException("The template is invalid, can not save.", e);
        } catch (ServiceException e) {
			String errorMessage =
				ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode());
			// Copy failures propagate as UIException instead of being handled as in delete and
			// publish, so the refresh below is skipped.
			throw new UIException(errorMessage, e);
		}
        
        refresh();
    }
	
    private void publishTemplate() {
        WorkflowTemplateDTO templateDTO =
            (WorkflowTemplateDTO) ((TreeSelection) getSelection()).getFirstElement();
        
        if (templateDTO == null) {
        	return;
        }
        
        // prompt for save
        IEditorPart templateEditor = getTemplateEditor(templateDTO);
        // Unlike copy, publishing only stops when the save prompt is cancelled, and an editor left
        // dirty does not block it.
        if (templateEditor != null && 
        	!getSite().getPage().saveEditor(templateEditor, true)) {
    		return;
        }
        
        try {

        	String userName = Utility.getUserName();
        	String templateName = templateDTO.getName();
        	// The service returns the updated DTO, and refresh(templateDTO) sets the actions from
        	// its exportable flag.
        	templateDTO = templateService.publishTemplate(
        		templateName, userName);
        } catch (ServiceValidationException e) {
        	// Validation failures show an error dialog and mark the messages in the decorators
        	// instead of throwing.
        	MessageDialog.openError(
        		Display.getCurrent().getActiveShell(),
        		"Invalid Template",
        		"The template is invalid, can not publish.");
            Utility.updateValidationErrors(getSite(), e.getValidationMessages());
		} catch (ServiceException e) {
			String errorMessage =
				ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode());
			Utility.handleException(errorMessage, e);
		}
        
        // After a caught failure, templateDTO is still the selected element, so the actions are
        // set from its earlier state.
        refresh(templateDTO);
    }
	
    private void unPublishTemplate() {
        // Reached through unPublishAction, which updateActions enables only when an exportable
        // template is selected.
        WorkflowTemplateDTO templateDTO =
            (WorkflowTemplateDTO) ((TreeSelection) getSelection()).getFirstElement();
        
        try {
        	templateDTO = templateService.unpublishTemplate(templateDTO.getName());
        } catch (ServiceException e) {
			String errorMessage =
				ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode());
			Utility.handleException(errorMessage, e);
		}
        
        refresh(templateDTO);
    }
	
    private void exportTemplate() {
        WorkflowTemplateDTO templateDTO =
            (WorkflowTemplateDTO) ((TreeSelection) getSelection()).getFirstElement();
        
        Map<String, Object> params = new HashMap<String, Object>();
        // Cancelling the file dialog returns before the service is called. Otherwise the chosen
        // path is passed under the exportFilePath key.
        String selectedFile = getPathFromUser();
        if (selectedFile == null) {
        	return;
        }
        params.put("exportFilePath", selectedFile);
        
		try {
			templateDTO = templateService.exportTemplate(templateDTO.getName(), params);
			MessageDialog.openInformation(
					Display.getCurrent().getActiveShell(),
					"Template Exported",
					"Template was exported successfully.");
			refresh(templateDTO);
		} catch (ExportFailureException e) {
			// An export failure is shown to the user and also logged.
			Utility.handleException("Error exporting template.", e);
			logger.error("Error exporting template.", e);
		}
    }
	
	private void openTemplate(final ISelection selection, final boolean isEdit) {
		// If the jBPM editor is open, prompt user to save and close it prior
		// to opening an existing template.
		if (!Utility.closeEditor("org.jbpm.gd.jpdl.editor", true)) {
			return;
		}
		
		WorkflowTemplateDTO templateDTO = (WorkflowTemplateDTO) ((TreeSelection) selection)
				.getFirstElement();

		IFile templateFile = null;
		try {
        	WorkflowTemplateDTO fullTemplateDTO = null;
			// Edit asks for the template under the current user's name with false as the last
			// argument. A LockFailureException leads to the override prompt, and the retry passes
			// true.
			if (isEdit) {
				try {
					fullTemplateDTO = templateService.getTemplateForEdit(templateDTO.getName(),
							Utility.getUserName(), false);
				} catch (LockFailureException e) {
					// getUserDisplayMessage turns the lock owner ID into readable text for the
					// prompt.
					String lockedBy = getUserDisplayMessage(e.getLockableEntity()
							.getLock().getOwnerId());
					
					if (!MessageDialog.openConfirm(super.getSite().getShell(), "Override Lock?",
						"The template " + templateDTO.getName() + " is locked by " + lockedBy 
						+ ", do you wish to override the lock?")) {
						
						// Declining the override returns without opening anything.
						return;
					}

					fullTemplateDTO = templateService.getTemplateForEdit(templateDTO.getName(),
									Utility.getUserName(), true);
				}
			} else {
				fullTemplateDTO = templateService.getTemplateForView(templateDTO.getName());
			}
			// The XML and GPD back the editor's file. The editor input also carries the full DTO,
			// which getTemplateEditor later compares with the tree selection.
			templateFile = TemplateResourcesUtility.createTemplateFile(fullTemplateDTO.getXml(), 
					fullTemplateDTO.getGpd());

			try {
				IDE.openEditor(super.getSite().getWorkbenchWindow().getActivePage(),
						new NonPersistableFileEditorInput(templateFile, fullTemplateDTO),
						"org.jbpm.gd.jpdl.editor");
				
			} catch (PartInitException e) {
				Utility.handleException("Error opening WatchPoint Template Editor.", e);
			}
        } catch (ServiceException e) {
			String errorMessage =
				ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode());
			Utility.handleException(errorMessage, e);
		}
	}
	
	private String getUserDisplayMessage(final String userName) {
		User user = null;
		String userDisplayMessage = null;
		try {
			user = UserManager.getInstance().getUser(userName);
			userDisplayMessage = user.getUserName() + " from machine " + user.getIpAddress();
		} catch (UserManagementException e) {
			logger.error("Failed to get the User object.", e);
			userDisplayMessage = userName;
		}
		
		return userDisplayMessage;
	}

    private void openCreateWizard() {
        IWorkbench workbench = super.getSite().getWorkbenchWindow().getWorkbench();
        AbstractWatchPointWizard wizard = new NewWatchPointTemplateWizard();   
        wizard.init(workbench, new StructuredSelection());
        WizardDialog wizardDialog = new WizardDialog(
                workbench.getActiveWorkbenchWindow().getShell(), wizard);
        wizardDialog.open();
    }
    
	  /**
	   * Returns null when the dialog is cancelled, and otherwise appends ".xml" if it is missing.
	   * So "out" becomes "out.xml" and "out.xml" stays as it is. The *.xml filter only limits
	   * which files the dialog lists.
	   */
	  private String getPathFromUser() {
		    
			FileDialog fileDialog = new FileDialog(
					Display.getCurrent().getActiveShell(), SWT.SYSTEM_MODAL);
			fileDialog.setText("Please select the file to export template to.");
			String[] filterExtensions = new String[] {"*.xml"};
			fileDialog.setFilterExtensions(filterExtensions);
			String outputFileName = fileDialog.open();
			   		        
	        if (outputFileName == null) {
	        	return null;
        	}
	        
	        return (outputFileName.endsWith(".xml") ? outputFileName : outputFileName + ".xml");
	  }
    
    /**
     * Returns the first open WatchPointTemplateEditor whose DTO equals the given one, or null.
     * Because getEditor(false) does not restore editors that have not been instantiated, those
     * editors return null and are skipped.
     */
    private IEditorPart getTemplateEditor(WorkflowTemplateDTO templateDTO) {
    	WatchPointTemplateEditor templateEditor = null;
    	
    	IEditorReference[] editorRefs = getSite()
    				.getPage().findEditors(null, "org.jbpm.gd.jpdl.editor", IWorkbenchPage.MATCH_ID);
    	
    	for (IEditorReference ref : editorRefs) {
    		IEditorPart editor = ref.getEditor(false);
    		if (editor instanceof WatchPointTemplateEditor) {
    			WatchPointTemplateEditor wpEditor = (WatchPointTemplateEditor) editor;
    			WorkflowTemplateDTO editorTemplateDTO = wpEditor.getTemplateDTO();
    			if (editorTemplateDTO != null && editorTemplateDTO.equals(templateDTO)) {
    				templateEditor = wpEditor;
    				break;
    			}
    		}
    	}
    	
    	return templateEditor;
    }
}
