package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.model.IEditableElement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * the ResourceTypeFormPage is an abstract class for 
 * FormPage implementations for the ResourceType. 
 */
public abstract class ResourceTypeFormPage extends FormPage {

	/**
	 * Create the ResourceTypeFormPage.
	 * @param editor the ResourceTypeEditor this is a Page of
	 * @param id the ID for this page of the form
	 * @param title the title for this page of the form
	 */
	public ResourceTypeFormPage(ResourceTypeEditor editor, String id, String title) {
		super(editor, id, title);
	}

	/**
	 * This method is called to create the form components.
	 */
	protected void createFormContent(IManagedForm managedForm) {
		// The order is fixed: controls must exist before layout data is set, and both before the
		// input is set and permissions applied. The final pack sizes the form to its filled
		// content.
		super.createFormContent(managedForm);

		// create the page's form components and
		// initialize the layout of the form components
		createPageControls();
		initializePageLayout();

		// populate the form contents and set the widget permissions
		populatePageData();
		setWidgetPermissions();
		
		managedForm.getForm().pack();
	}

	/**
	 * Create the form components for this form.
	 */
	protected abstract void createPageControls();

	/**
	 * Initialize the layout of the form contents.
	 */
	protected abstract void initializePageLayout();

	/**
	 * Populate the form controls with the input data object.
	 */
	protected void populatePageData() {
		// Hands the whole editor input to every part registered with the managed form; overrides
		// should call this first.
		getManagedForm().setInput(getEditorInput());		
	}
	
	/**
	 * Empty hook that runs after populatePageData, so subclasses can enable or disable widgets
	 * once they hold data.
	 */
	protected void setWidgetPermissions() {
		// no permissions to set by default
	}	
	/**
	 * Return the default style for sections on the form.
	 * 
	 * @return the default integer style for sections on the form
	 */
	public static int getDefaultSectionStyle() {
		return 368;
	}

	/**
	 * The per-side margins are zeroed, leaving marginWidth and marginHeight to give 10 pixels on
	 * every side, with 15 pixels between rows.
	 */
	protected GridLayout createGridLayout(int columns, boolean columnsEqualWidth) {
		GridLayout gridLayout = new GridLayout(columns, columnsEqualWidth);

		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.verticalSpacing = 15;

		return gridLayout;
	}

	/**
	 * Create a GridData object using default values.
	 * 
	 * @return the GridData object created
	 */
	protected GridData createSectionGridData() {
		// create the appropriate GridData for this page section
		GridData parameterGridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

		// Fills and grabs the horizontal space but keeps its preferred height, anchored at the top
		// of its cell.
		return parameterGridData;
	}

	/**
	 * Returns null when there is no editor input or the input can't adapt to ResourceType.
	 */
	protected ResourceType getResourceType() {
		ResourceType resourceType = null;

		// get the editor input
		IEditorInput editorInput = getEditorInput();

		if(editorInput != null) {
			// evaluate the input to try to adapt it to a ResourceType object
			resourceType = editorInput.getAdapter(ResourceType.class);
		}

		return resourceType;
	}

	/**
	 * Defaults to editable when there is no input or it doesn't adapt to IEditableElement; only an
	 * element whose canEdit returns false makes it read-only.
	 */
	protected boolean isInputEditable() {
		boolean isEditable = true;

		// get the editor input
		IEditorInput editorInput = getEditorInput();

		if(editorInput != null) {
			// evaluate the input to try to adapt it to an IEditableElement object
			IEditableElement element = editorInput.getAdapter(IEditableElement.class);

			if(element != null) {
				isEditable = element.canEdit();
			}
		}

		return isEditable;
	}
}
