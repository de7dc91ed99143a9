package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditorInput;
import com.sysavio.watchpoint.studio.ui.model.IEditableElement;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * We need this subclass here in order to override the 
 * markDirty() method such that methods that set or
 * populate the controls within the section cannot
 * prematurely cause a "dirty" state, which would then
 * cause the form to be saved again, before the user
 * has made any changes.
 */
abstract class ResourceTypeSectionPart extends SectionPart {

	/**
	 * Log4j logger for this class.
	 */
	private static final Logger logger = Logger.getLogger(ResourceTypeSectionPart.class);


	protected Composite sectionClient = null;

	protected IAdaptable input = null;

	/**
	 * Stays false until initialize has built the controls, so widget setup cannot make the form
	 * dirty.
	 */
	protected boolean allowMarkDirty = false;

	/**
	 * Keep a reference to the editorPart that this section part
	 * belongs to.
	 */
	protected IEditorPart editorPart = null;


	/**
	 * Constructor.
	 * @param editorPart
	 * @param parent
	 * @param toolkit
	 * @param style
	 */
	public ResourceTypeSectionPart(IEditorPart editorPart, Composite parent, FormToolkit toolkit, int style) {

		super(parent, toolkit, style);
		this.editorPart = editorPart;
	}


	@Override
	public void initialize(IManagedForm form) {

		// Controls are created and laid out before markDirty is allowed. Calls made during
		// creation are dropped.
		super.initialize(form);
		createSectionControls(form);
		initializeSectionLayout(form);

		allowMarkDirty = true;
	}


	@Override
	public void refresh() {
		super.refresh();

		// When refreshed, we do not want a "markDirty" call to cause the
		// form to believe that it needs saving again.
		allowMarkDirty = false;

		// Populating the widgets can fire their modify listeners; with the flag off, the markDirty
		// calls they make are discarded.
		populateSectionData();
		setWidgetPermissions();

		allowMarkDirty = true;
	}


	@Override
	public void markDirty() {
		// Calls made while suppressed are dropped, not deferred.
		if(allowMarkDirty) {
			super.markDirty();
		}
	}


	/**
	 * Only ResourceTypeEditorInput is accepted, and any other input returns false. markStale
	 * defers repopulation to the managed form's next refresh instead of populating now.
	 */
	public boolean setFormInput(Object input) {

		boolean isSet = false;

		if(input instanceof ResourceTypeEditorInput) {
			this.input = (ResourceTypeEditorInput)input;
			markStale();
			isSet = true;
		}

		return isSet;
	}


	protected void createSectionControls(IManagedForm form) {

		FormToolkit toolkit = form.getToolkit();
		Section section = getSection();

		/*
		 * The section client is where all of the section controls
		 * will be drawn or rendered.
		 */
		sectionClient = toolkit.createComposite(section, SWT.WRAP);
		toolkit.paintBordersFor(sectionClient);
		// Controls built by subclasses in createSectionClientControls must use sectionClient as
		// their parent.
		section.setClient(sectionClient);

		createSectionClientControls(form);

	}


	/**
	 * Create all of the individual controls or widgets to be managed
	 * within the section client.
	 * @param form
	 */
	protected abstract void createSectionClientControls(IManagedForm form);


	protected void initializeSectionLayout(IManagedForm form) {

		// Configure the section client size
		sectionClient.setLayoutData(createGridData());

		// Configure the layout of the controls within the section
		// client
		initializeSectionClientLayout(form);
	}


	protected abstract void initializeSectionClientLayout(IManagedForm form);


	/**
	 * Convenience method to create a gridLayout instance that
	 * contains marginRigth, marginLeft, marginBottom and marginTop
	 * all assigned with 2.
	 * @param columns
	 * @param equalWidth
	 * @return Gridlayout instance.
	 */
	protected GridLayout createGridLayout(int columns, boolean equalWidth) {

		GridLayout layout = new GridLayout(columns, equalWidth);
		layout.marginRight = 2;
		layout.marginLeft = 2;
		layout.marginBottom = 2;
		layout.marginTop = 2;

		return layout;
	}


	/**
	 * Create a GridData instance for the section client. By
	 * default, will assign <code>SWT.BEGINNING</code>, and false
	 * for both grab excess horizontal space and grab excess
	 * vertical space.
	 * @return
	 */
	protected GridData createGridData() {

		return new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
	}


	protected GridData createLabelGridData() {

		GridData data = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		data.verticalIndent = 2;
		return data;
	}


	protected abstract void populateSectionData();


	protected abstract void setWidgetPermissions();


	/**
	 * For convenience, this method will return the <code>ResourceType</code>
	 * instance that was adapted from the associated <code>IEditorInput</code>.
	 * If no <code>ResourceType</code> instance could be adapted, then
	 * this method will return null.
	 * @return <code>ResourceType</code> instance, or null if none could be adapted.
	 */
	protected ResourceType getResourceType() {
		ResourceType resourceType = null;
		if(input != null) {
			// Returns null when the input has no ResourceType adapter.
			resourceType = input.getAdapter(ResourceType.class);
		}
		return resourceType;
	}


	/**
	 * For convenience, this method will return the <code>Message</code>
	 * instance that was adapted from the associated <code>IEditorInput</code>.
	 * If no <code>Message</code> instance could be adapted, then
	 * this method will return null.
	 * @return <code>Message</code> instance, or null if none could be adapted.
	 */
	protected Message getMessage() {
		Message message = null;
		if(input != null) {
			message = input.getAdapter(Message.class);
		}

		return message;

	}
	
	
	/**
	 * Return a boolean indicating whether the <code>IEditorInput</code>
	 * associated with this form part is editable or not. The definition
	 * of <code>editable</code> is determined by the model Object associated
	 * with the underlying IEditorInput. If the model Object is an implementation
	 * of <code>IEditableElement</code>, then this method will
	 * simply return the return value of the <code>canEdit()</code> method
	 * of the model Object. If no <code>IEditableElement</code> implementation
	 * exists for the model Object, then this method will simply always
	 * return true.
	 * @return
	 */
	protected boolean isInputEditable() {
		
		// With no input, or no IEditableElement adapter, the input counts as editable.
		boolean isEditable = true;
		if(input != null) {
			IEditableElement editableElement = input.getAdapter(IEditableElement.class);
			if(editableElement != null) {
				isEditable = editableElement.canEdit();				
			}
		}
		
		return isEditable;
	}


	/**
	 * Returns the default width to use for any text widget that
	 * will contain a class name text value
	 * @return
	 */
	protected int getDefaultClassNameTextWidth() {
		return 380;
	}


	protected String formatValue(String value, boolean trim) {

		String formattedValue = null;
		// Null becomes an empty string; trimming applies only to non-null values.
		if(value == null) formattedValue = "";
		else if(trim) formattedValue = value.trim();
		else formattedValue = value;

		return formattedValue;
	}


	protected List<ConnectionType> getAvailableConnectionTypes() {

		List<ConnectionType> availableConnectionTypes = null;
		try {
			// A null result from the service becomes an empty list. If any exception is thrown,
			// the error is logged and this method returns null, so callers must handle both cases.
			availableConnectionTypes = ServiceFactory.createFactory().createResourceTypeService().getAllConnectionTypes();
			if(availableConnectionTypes == null) {
				availableConnectionTypes = new ArrayList<ConnectionType>();
			}
		} catch(Exception e) {
			logger.error("Failed to get the list of available Connection Types.", e);
		}

		return availableConnectionTypes;
	}
}
