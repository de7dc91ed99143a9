package com.sysavio.watchpoint.studio.ui.editor.resourcetype;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.AdaptorPage;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.GeneralPage;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.ManagementPage;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.MessagesPage;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * Implements the Editor for a {@link ResourceType}.
 *
 */
public class ResourceTypeEditor extends FormEditor {
	
	/**
	 * Provides logging for this class.
	 */
	private static final Logger logger = Logger.getLogger(ResourceTypeEditor.class);
	
	/**
	 * Flag used to track whether this editor has been modified.
	 */
	private boolean editorModified = false;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.FormEditor#addPages()
	 */
	protected void addPages() {
		// The title comes from the input before any page is built.
		updateTitle();
		try {
			addPage(new GeneralPage(this));
			addPage(new AdaptorPage(this));
			addPage(new MessagesPage(this));
			addPage(new ManagementPage(this));
		}
		catch (PartInitException e) {
			String errorMessage = "Failed to initialize Resource Type Editor.";
			logger.error(errorMessage, e);
			// If any page fails to initialize, opening the editor is aborted with UIException.
			throw new UIException(errorMessage, e);
		}
		
		// If this editor was opened with a Message, make the Messages tab active
		IEditorInput input = getEditorInput();
		if (input != null) {
			// The input adapts to Message only when it was opened with one. The page id string
			// must match the MessagesPage id.
			Message message = input.getAdapter(Message.class);
			if (message != null) {
				setActivePage("ResourceType.MessagesPage");
			}
		}
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor) {
		try {
			
			// Pages commit their edits into the input's working ResourceType before it is read
			// below.
			for (int i = 0; i < getPageCount(); i++) {
				Object page = pages.get(i);
				if (page instanceof IFormPage){
					((IFormPage)page).doSave(monitor);
				}
			}
			ResourceTypeEditorInput input = (ResourceTypeEditorInput) getEditorInput();
			ResourceType editorResourceType = (ResourceType) input.getAdapter(ResourceType.class);
			// This clears fields that do not apply to the chosen options before sending to the
			// service.
			prepareResourceTypeForSave(editorResourceType);
			editorResourceType = ServiceFactory.createFactory().createResourceTypeService().updateResourceType(editorResourceType);
			// This replaces the persisted copy, resets the working copy to a clone of it, and
			// notifies input listeners.
			input.updatePersistedResourceType(editorResourceType);
			editorSaved();
		}
		catch (ServiceValidationException e) {
			// On validation failure the save is cancelled and the editor stays dirty. Other
			// service errors are reported, not thrown.
			monitor.setCanceled(true);
    		
    		// Display error message to user
    		MessageDialog.openError(getSite().getShell(), 
    				getTitle(), 
    				"The Resource Type is invalid, please fix validation errors before saving.");
    		
    		// Update Problems view with validation errors
    		Utility.updateValidationErrors(getSite(), e.getValidationMessages());
		}
		catch (ServiceException e) {
			monitor.setCanceled(true);
			Utility.reportError("Failed to save the Resource Type.", e);
		}
    }
	
	/**
	 * Returns the Resource Type contained in this editor and causes any
	 * open editor pages to commit their pending changes (if any).
	 * 
	 * @return a fully populated {@link ResourceType} object.
	 */
	public ResourceType getResourceType() {
		
		// Commit any pending edits within the editor pages
		for (int i = 0; i < getPageCount(); i++) {
			Object page = pages.get(i);
			if (page instanceof IFormPage){
				((IFormPage)page).doSave(new NullProgressMonitor());
			}
		}
		
		// Return the Resource Type from the input
		ResourceTypeEditorInput input = (ResourceTypeEditorInput) getEditorInput();
		ResourceType resourceType = (ResourceType) input.getAdapter(ResourceType.class);
		return resourceType;
	}
	
	/**
	 * Not Implemented.
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs() {
		// Do Nothing
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		
		// Input must be of type ResourceTypeEditorInput
		if (!(input instanceof ResourceTypeEditorInput)) {
			// A wrong input type is rejected before super.init, as a PartInitException.
			String inputClassname = input.getClass().getName();
			String expectedClassname = ResourceTypeEditorInput.class.getName();
			String errorMessage = new StringBuilder()
					.append("Invalid Input, expecting input of type: ")
					.append(expectedClassname)
					.append(", but received input of type: ")
					.append(inputClassname)
					.toString();
			throw new PartInitException(errorMessage);
		}
		
		super.init(site, input);
		Utility.setWindow(site.getWorkbenchWindow());
	}
    
    /**
     * @return false to indicate that Save As is not allowed
     */
	public boolean isSaveAsAllowed() {
		return false;
	}
	
    /**
     * Reports the editor as dirty once it has been modified since the last
     * save, even if the super's dirty state has been reset.
     * 
     * @see org.eclipse.ui.forms.editor.FormEditor#isDirty()
     */
    public boolean isDirty() {
    	// editorModified keeps the editor dirty even after pages reset their own dirty state. Only
    	// editorSaved clears it.
    	if (editorModified) {
    		return true;
    	}
    	if (super.isDirty()) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
    /**
     * Overridden to track when the editor is modified.
     */
    public void editorDirtyStateChanged() {
    	// This latches the first time the editor becomes dirty.
    	if (!editorModified) {
	    	if (isDirty()) {
	    		editorModified = true;
	    	}
    	}
    	super.editorDirtyStateChanged();
    }
    
    /**
     * Prepares the Resource Type Object represented by this editor for
     * saving by resetting any fields that should not be persisted and
     * should be set to <code>null</code>.
     * 
     * @param resourceType the Resource Type to clean up.
     */
    private void prepareResourceTypeForSave(ResourceType resourceType) {
    	
    	// Ensure Adaptor Type is up to date
    	AdaptorType adaptorType = resourceType.getAdaptorType();
    	// A missing adaptor type is stored as NONE. NONE therefore clears both the DEFAULT-only
    	// and CUSTOM-only fields below.
    	if (adaptorType == null) {
    		adaptorType = AdaptorType.NONE;
    		resourceType.setAdaptorType(adaptorType);
    	}
    	// The message identification class is kept only for DEFAULT adaptors.
    	if (adaptorType != AdaptorType.DEFAULT) {
    		resourceType.setMessageIdentificationClassName(null);
    	}
    	// Adaptor class, scope and parameters are kept only for CUSTOM adaptors.
    	if (adaptorType != AdaptorType.CUSTOM) {
    		resourceType.setAdaptorClassName(null);
    		resourceType.setAdaptorScope(null);
    		resourceType.setAdaptorParameters(null);
    	}
    	
    	// Reset fields if Initialization Required is false
    	if (!resourceType.isInitializationRequired()) {
    		resourceType.setInitializationStrategyClass(null);
    		resourceType.setInitializationParameters(null);
    	}
    	
    	// Reset fields if HeartBeat Required is false 
    	if (!resourceType.isHeartbeatRequired()) {
    		resourceType.setHeartbeatStrategyClass(null);
    		resourceType.setHeartbeatConnectionType(null);
    		resourceType.setHeartbeatParameters(null);
    	}
    }
    
    /**
     * Invoked after the editor has been successfully saved.
     */
    private void editorSaved() {
    	// The flag is cleared before the dirty-state change so isDirty can become false. If the
    	// superclass still reports dirty, the latch is set again.
    	editorModified = false;
    	editorDirtyStateChanged();
    	for (int i = 0; i < getPageCount(); i++) {
			Object page = pages.get(i);
			if (page instanceof IFormPage){
				IFormPage formPage = (IFormPage) page;
				IManagedForm form = formPage.getManagedForm();
				if (form != null) {
					IFormPart[] formParts = form.getParts();
					for (IFormPart formPart : formParts) {
						if (formPart instanceof AbstractFormPart) {
							((AbstractFormPart) formPart).markStale();
						}
					}
				}
			}
		}
    	updateTitle();
    	
    	// Clear the validation errors from the Problems view
    	Utility.updateValidationErrors(getSite(), new ArrayList<>());
    }
    
    /**
     * Updates the title of the editor and editor tab.
     */
    private void updateTitle() {
    	IEditorInput input = getEditorInput();
    	setPartName(input.getName());
		setTitleToolTip(input.getToolTipText());
    }
}
