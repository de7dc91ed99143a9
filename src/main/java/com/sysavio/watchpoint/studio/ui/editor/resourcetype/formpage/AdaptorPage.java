package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.AdaptorTypeSectionPart;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.CustomAdaptorSectionPart;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.DefaultAdaptorSectionPart;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * the AdaptorPage represents the "Adaptor" page of the ResourceType Editor  
 */
public class AdaptorPage extends ResourceTypeFormPage {

	/**
	 * The title for this page of the form
	 */
	private static final String PAGE_TITLE = "Adaptor";

	/**
	 * The header for this page of the form
	 */
	private static final String PAGE_HEADER = "Adaptor Configuration";

	/**
	 * The ID for this page of the editor
	 */
	public static final String PAGE_ID = "ResourceType.AdaptorPage";


	/**
	 * The selection in this part's combo decides which config section configComposite shows.
	 */
	AdaptorTypeSectionPart typePart;

	DefaultAdaptorSectionPart defaultPart;
	CustomAdaptorSectionPart customPart;

	/**
	 * Both config sections are children of this composite; its StackLayout shows at most one at a
	 * time.
	 */
	Composite configComposite;
	StackLayout configLayout;

	/**
	 * Create the Adaptor Page and give it the Editor which it will be a part.
	 * 
	 * @param editor the ResourceTypeEditor this is a Page of
	 */
	public AdaptorPage(ResourceTypeEditor editor) {
		super(editor, PAGE_ID, PAGE_TITLE);
	}

	protected void createPageControls() {
		// get a handle to the managed form and the form
		IManagedForm managedForm = getManagedForm();
		ScrolledForm form = managedForm.getForm();

		// set the page title
		form.setText(PAGE_HEADER);

		// get the toolkit for the form
		Composite body = form.getBody();
		FormToolkit toolkit = managedForm.getToolkit();

		// get the section style for the form
		int SECTION_STYLE = getDefaultSectionStyle();

		// create the section for the Adaptor Type
		typePart = new AdaptorTypeSectionPart(this, body, toolkit, SECTION_STYLE);
		typePart.getSection().setText("Adaptor Type");
		managedForm.addPart(typePart);

		// create the configuration composite to hold the custom config page
		configComposite = toolkit.createComposite(body);
		toolkit.paintBordersFor(configComposite);

		// create the Adaptor config pages
		defaultPart = new DefaultAdaptorSectionPart(this, configComposite, toolkit, SECTION_STYLE);
		defaultPart.getSection().setText("Default Adaptor Configuration");
		managedForm.addPart(defaultPart);

		customPart = new CustomAdaptorSectionPart(this, configComposite, toolkit, SECTION_STYLE);
		customPart.getSection().setText("Custom Adaptor Configuration");
		managedForm.addPart(customPart);

		// add the type selection listener
		typePart.getTypeCombo().addSelectionListener(new TypeSelectionListener());
	}

	/**
	 * Create the Layout for the Adaptor Page.
	 */
	protected void initializePageLayout() {
		// create the layout for the page
		IManagedForm managedForm = getManagedForm();
		Composite body = managedForm.getForm().getBody();

		GridLayout bodyLayout = createGridLayout(1, false);
		body.setLayout(bodyLayout);

		// set the layout data for each of the Sections on the page
		GridData typeSectionGD = createSectionGridData();
		typePart.getSection().setLayoutData(typeSectionGD);

		GridData configAreaGD = createSectionGridData();
		configComposite.setLayoutData(configAreaGD);

		configLayout = new StackLayout();		
		// Nothing is shown until handleTypeSelection runs from populatePageData, which
		// ResourceTypeFormPage calls after this layout step.
		configLayout.topControl = null;
		configComposite.setLayout(configLayout);
	}

	/**
	 * Populate the GUI data from the ResourceType object.
	 */
	protected void populatePageData() {
		super.populatePageData();
		// The super call gives the type section its input first, so the type read next is the
		// loaded one.
		handleTypeSelection();
	}

	/**
	 * Handle an Adaptor Type selection event.
	 */
	private void handleTypeSelection() {
		AdaptorType adaptorType = typePart.getAdaptorType();

		// A null type is treated as NONE, which, like any type other than CUSTOM or DEFAULT,
		// leaves the config area empty.
		if(adaptorType == null)
			adaptorType = AdaptorType.NONE;

		Section pageSection = null;

		switch(adaptorType) {
		case CUSTOM:
			pageSection = customPart.getSection();
			break;
		case DEFAULT:
			pageSection = defaultPart.getSection();
			break;
		default:
			break;
		}

		// show the Configuration Page for the type, or none if there is no such page
		if(configLayout.topControl != pageSection) {
			configLayout.topControl = pageSection;
			configComposite.layout();
		}
	}

	/**
	 * Both a plain selection and a default selection, such as Enter in the combo, switch the
	 * config section.
	 */
	class TypeSelectionListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {
			handleTypeSelection();
		}
		public void widgetSelected(SelectionEvent e) {
			handleTypeSelection();
		}
	}
}
