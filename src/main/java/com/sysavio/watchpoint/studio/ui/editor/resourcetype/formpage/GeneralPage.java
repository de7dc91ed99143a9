package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.GeneralSectionPart;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * the GeneralPage represents the "General" page of the ResourceType Editor  
 */
public class GeneralPage extends ResourceTypeFormPage {

	/**
	 * The title for this page of the form
	 */
	private static final String PAGE_TITLE = "General";

	/**
	 * The ID for this page of the editor
	 */

	public static final String PAGE_ID = "ResourceType.GeneralPage";

	/**
	 * Null until createFormContent runs createPageControls; initializePageLayout relies on it
	 * already existing.
	 */
	protected GeneralSectionPart generalSectionPart;

	/**
	 * Create the General Page and give it the Editor which it will be a part.
	 * 
	 * @param editor the ResourceTypeEditor this is a Page of
	 */
	public GeneralPage(ResourceTypeEditor editor) {
		super(editor, PAGE_ID, PAGE_TITLE);
	}

	/**
	 * Runs before initializePageLayout, which sets layout data on the section created here.
	 */
	protected void createPageControls() {

		// get a handle to the managed form and the form
		IManagedForm managedForm = getManagedForm();
		ScrolledForm form = managedForm.getForm();

		// and the page title
		form.setText(PAGE_TITLE);

		// get the toolkit for the form
		Composite body = form.getBody();
		FormToolkit toolkit = managedForm.getToolkit();

		// get the section style for the form
		int SECTION_STYLE = getDefaultSectionStyle();

		// create the "General Information" section
		generalSectionPart = new GeneralSectionPart(this, body, toolkit, SECTION_STYLE);
		generalSectionPart.getSection().setText("General Information");

		// Registering the part lets it receive the editor input set in populatePageData and take
		// part in dirty tracking.
		managedForm.addPart(generalSectionPart);
	}

	/**
	 * Create the Layout for the General Page.
	 */
	protected void initializePageLayout() {

		// add the layout for the page
		IManagedForm managedForm = getManagedForm();
		Composite body = managedForm.getForm().getBody();

		// configure the layout of the sections in the body
		GridLayout bodyLayout = createGridLayout(1, false);
		// A single column, so the section spans the page width through the grid data from
		// createSectionGridData.
		body.setLayout(bodyLayout);
		
		GridData generalGridData = createSectionGridData();
		generalSectionPart.getSection().setLayoutData(generalGridData);
	}
}
