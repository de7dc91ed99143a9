package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.HeartbeatSectionPart;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.InitializationSectionPart;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * the ManagementPage represents the "Management" page of the ResourceType Editor  
 */
public class ManagementPage extends ResourceTypeFormPage {

	/**
	 * The title for this page of the form
	 */
	private static final String PAGE_TITLE = "Management";

	/**
	 * The header for this page of the form
	 */
	private static final String PAGE_HEADER = "Management Configuration";

	/**
	 * The ID for this page of the editor
	 */
	public static final String PAGE_ID = "ResourceType.ManagementPage";

	/**
	 * Both parts are created in createPageControls and must exist before initializePageLayout sets
	 * their layout data.
	 */
	protected InitializationSectionPart initializationPart;
	protected HeartbeatSectionPart heartbeatPart;

	/**
	 * Create the Management Page and give it the Editor which it will be a part.
	 * 
	 * @param editor the ResourceTypeEditor this is a Page of
	 */
	public ManagementPage(ResourceTypeEditor editor) {
		super(editor, PAGE_ID, PAGE_TITLE);
	}

	protected void createPageControls() {

		// get a handle to the managed form and the form
		IManagedForm managedForm = getManagedForm();
		// The form header shows PAGE_HEADER, while the editor tab uses PAGE_TITLE given to the
		// constructor.
		ScrolledForm form = managedForm.getForm();

		// and the page title
		form.setText(PAGE_HEADER);

		// get the toolkit for the form
		Composite body = form.getBody();
		FormToolkit toolkit = managedForm.getToolkit();

		// get the section style for the form
		int SECTION_STYLE = getDefaultSectionStyle();

		// create the "Initialization" section
		initializationPart = new InitializationSectionPart(this, body, toolkit, SECTION_STYLE);
		initializationPart.getSection().setText("Initialization Configuration");

		// Each part is registered with the managed form so it receives the input set in
		// populatePageData and reports its dirty state.
		managedForm.addPart(initializationPart);

		// create the "Heartbeat" section
		heartbeatPart = new HeartbeatSectionPart(this, body, toolkit, SECTION_STYLE);
		heartbeatPart.getSection().setText("Heartbeat Configuration");

		managedForm.addPart(heartbeatPart);
	}

	/**
	 * Create the Layout for the Management Page.
	 */
	protected void initializePageLayout() {

		// add the layout for the page
		IManagedForm managedForm = getManagedForm();
		Composite body = managedForm.getForm().getBody();

		// configure the layout of the sections in the body
		GridLayout bodyLayout = createGridLayout(1, false);
		// One column stacks the sections in creation order, Initialization above Heartbeat.
		body.setLayout(bodyLayout);
		
		// Each section gets its own GridData, since SWT layout data must not be shared between
		// controls.
		GridData initializationGridData = createSectionGridData();
		initializationPart.getSection().setLayoutData(initializationGridData);

		GridData heartbeatGridData = createSectionGridData();
		heartbeatPart.getSection().setLayoutData(heartbeatGridData);
	}
}
