package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.ui.UIException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This is an abstract wizard that is used for creating the template and node definition.
 * This class provides common functionality needed to perform certain
 * taks before closing the necessary views and opening the specified 
 * editor. This wizard does not contain any pages.
 * 
 *
 */
public abstract class AbstractWatchPointWizard extends Wizard implements INewWizard {
	/**
	 * Platform line separator, read once when the class loads, for subclasses that build
	 * multi-line text.
	 */
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private String objType;

	/**
	 * Constructor for this wizard with the name of object for which this
	 * wizard is going to be used.
	 * 
	 * @param objType The type of object for which this wizard is used.
	 */
    public AbstractWatchPointWizard(String objType) {
    	// Used only to word the duplicate-name error shown in performFinish.
    	this.objType = objType;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// seems empty yet required
	}

	/**
	 * Before finishing this wizard, we need to prefrom few checks and steps.
	 * 
	 * First, we check if a similar object is already in existence, if so
	 * we do not allow the user to proceed further.
	 * 
	 * If it is not, we continue the the steps for closing and opening the 
	 * necessary views and editors and return true.
	 */
	@Override
	public boolean performFinish() {
		// 1) make sure that such type is not already in existence
		String objName = getObjectName();
		// The duplicate check runs before any view or editor is touched. A rejected name therefore
		// leaves the workbench unchanged, and returning false keeps the wizard open.
		boolean duplicate = isNameDuplicate(objName);
		if (duplicate) {
			// Setting this error also makes canFinish return false until the page clears the
			// message.
			getCurrentPage().setErrorMessage("A " + this.objType + " with this name already exists.");
			return false;
		}
		// 2) open views
		openViews();
		// 3) close editor for newly created object if it exists.
		closeEditor();
		// 4) open the editor for this newly created object.
		return setupEditor();
	}

	/**
	 * Wizard can be finished only when the current page is complete, ie,
	 * there is no error and and proper information is set. 
	 */
	@Override
	public boolean canFinish() {
		// Finish is enabled only when the current page shows no error and the object name is
		// non-empty.
		if (getCurrentPage().getErrorMessage() == null && getObjectName().length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Hook for closing the editor if already open. Does nothing by default.
	 * This is needed because within same session same name object 
	 * could be already present and open and the user accessed deleted these
	 * objects and is trying to re-use the same name.
	 * 
	 */
	protected void closeEditor() {
	}

	/**
	 * Get the current activer page for the active workbench window by first
	 * getting the active workbench window.
	 * 
	 * @return The active workbench page.
	 */
    protected IWorkbenchPage getActivePage() {
		// Looked up on every call rather than cached, so it always follows the window that is
		// active at that moment.
		return getActiveWorkbenchWindow().getActivePage();
	}

	/**
     * Open necessary views.
     */
    protected void openViews() {
		// 1) open views if not already open
		openPropertiesView();
    	// Each view is opened only if it is not already present, so finishing repeatedly never
    	// opens duplicates. Any failure here stops performFinish before closeEditor and
    	// setupEditor run.
    	openTemplateExplorerView();
    	openNodeDefinitionExplorerView();
	}

	/**
     * Get the active workbench window for the current workbench of this plugin.
     * 
     * @return The active workbench window
     */
    protected IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

    /**
     * Setup the necessary editor.
     * 
     * @return true if successful, false otherwise.
     */
	protected abstract boolean setupEditor();

	/**
     * Get the current page of this wizard.
     * 
     * @return The current page of this wizard.
     */
    protected abstract WizardPage getCurrentPage();

	/** 
	 * Is this the same as another object of same type and name.
	 * 
	 * @param objName The name of the object to check.
	 * @return true if duplicate.
	 */
    protected abstract boolean isNameDuplicate(String objName);

	/**
	 * Return the name of the object for which this wizard is being used.
	 * 
	 * @return The name of the object created by this wizard.
	 */
    protected abstract String getObjectName();

    /**
     * Open the eclipse properties view.
     */
	private void openPropertiesView() {
    	try {
    		// findView comes first so that a view the user already has open is left where it is.
    		IViewPart part = getActivePage().findView(IPageLayout.ID_PROP_SHEET);
    		if (part == null) {
    			getActivePage().showView(IPageLayout.ID_PROP_SHEET);
    		}
    	} catch (PartInitException e) {
    		// The checked PartInitException is rethrown as UIException. It propagates out of
    		// performFinish, so the remaining finish steps are skipped.
    		throw new UIException("Error opening properties view.", e);
    	}
	}

    /**
     * Open the TemplateExplorer view.
     */
	private void openTemplateExplorerView() {
    	try {
    		IViewPart part = getActivePage().findView("com.sysavio.gd.TemplateExplorer");
    		if (part == null) {
    			getActivePage().showView("com.sysavio.gd.TemplateExplorer");
    		}
    	} catch (PartInitException e) {
    		throw new UIException("Error opening Template Explorer view.", e);
    	}
	}

    /**
     * Open the NodeDefinitionExplorer view.
     */
	private void openNodeDefinitionExplorerView() {
    	try {
    		IViewPart part = getActivePage().findView("com.sysavio.gd.NodeDefinitionExplorer");
    		if (part == null) {
    			getActivePage().showView("com.sysavio.gd.NodeDefinitionExplorer");
    		}
    	} catch (PartInitException e) {
    		throw new UIException("Error opening Node Definition Explorer view.", e);
    	}
	}
}
