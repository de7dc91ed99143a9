/*
 * Shows one message's name, UID, direction and description, taking its input only as a
 * MessageInput passed on by the details page. setFormInput stores the input and marks the part
 * stale, so the form refreshes the widgets from the new message. Only the name and description can
 * be edited and written back: the UID field is read-only and the type combo is permanently
 * disabled, both purely for display. After a commit the master part is marked stale so the message
 * list can show the changed name.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Section part showing the details of a message.
 * 
 */
class MessageDetailsSectionPart extends ResourceTypeSectionPart {
	/**
	 * Combo labels; populateSectionData chooses one from the message's isIncoming flag.
	 */
	private static final String INCOMING_TYPE = "Incoming";
	private static final String OUTGOING_TYPE = "Outgoing";

	Label nameLabel;
	Label uidLabel;
	Label typeLabel;
	Label descriptionLabel;
	Text nameText;
	Text uidText;
	Text descriptionText;
	CCombo typeCombo;
	/**
	 * May be null when setMessageMasterPart was never called; commit checks it before use.
	 */
	private AbstractFormPart masterPart;

	/**
	 * Constructs a section part for the messages details page.
	 * 
	 * @param editorPart
	 *            The resource type editor part for which this display is required.
	 * @param parent
	 *            The composite control for the form that will contain this section.
	 * @param toolkit
	 *            The form toolkit to use when constructing the widgets for this section.
	 * @param style
	 *            The style for for this section.
	 */
	public MessageDetailsSectionPart(IEditorPart editorPart, Composite parent, FormToolkit toolkit, int style) {
		super(editorPart, parent, toolkit, style);
	}

	/**
	 * Set the master part for the message list.
	 * 
	 * @param masterPart
	 *            The abstract form part controlling the list for message selection.
	 */
	public void setMessageMasterPart(AbstractFormPart masterPart) {
		this.masterPart = masterPart;
	}

	/**
	 * Anything other than a MessageInput, including null, is rejected with false and leaves the
	 * current input unchanged.
	 */
	@Override
	public boolean setFormInput(Object input) {
		boolean canSetInput = false;
		if (input instanceof MessageInput) {
			this.input = (MessageInput) input;
			markStale();
			canSetInput = true;
		}
		return canSetInput;
	}

	/**
	 * Runs the superclass commit, then writes only name and description; with no message nothing
	 * is written and the master is not marked stale.
	 */
	@Override
	public void commit(boolean onSave) {
		super.commit(onSave);
		Message message = getMessage();
		if (message != null) {
			message.setName(nameText.getText());
			message.setDescription(descriptionText.getText());
			if (masterPart != null) {
				masterPart.markStale();
			}
		}

	}

	@Override
	protected void createSectionClientControls(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();

		nameLabel = toolkit.createLabel(sectionClient, "Name: ");
		nameText = toolkit.createText(sectionClient, "");
		// Caps the name at 50 characters.
		nameText.setTextLimit(50);
		nameText.addFocusListener(new TextTrimFocusListener());
		nameText.addModifyListener(new FormPartDirtyModifyListener(this));

		uidLabel = toolkit.createLabel(sectionClient, "UID: ");
		// Created read-only, so users cannot type in it; it only displays the UID.
		uidText = toolkit.createText(sectionClient, "", SWT.READ_ONLY);
		uidText.setTextLimit(10);
		uidText.addFocusListener(new TextTrimFocusListener());
		uidText.addModifyListener(new FormPartDirtyModifyListener(this));

		typeLabel = toolkit.createLabel(sectionClient, "Type: ");
		// Combines read-only with the toolkit's border style so the combo matches the other form
		// fields.
		int style = SWT.READ_ONLY | toolkit.getBorderStyle();
		typeCombo = new CCombo(sectionClient, style);
		toolkit.adapt(typeCombo, true, true);
		// Disabled from the start, and setWidgetPermissions never re-enables it, so the message
		// direction cannot be changed here.
		typeCombo.setEnabled(false);
		typeCombo.add(INCOMING_TYPE, 0);
		typeCombo.add(OUTGOING_TYPE, 1);

		descriptionLabel = toolkit.createLabel(sectionClient, "Description: ");
		// Multi-line with scroll bars, and without the focus listener the name field has.
		descriptionText = toolkit.createText(sectionClient, "", SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		descriptionText.setTextLimit(256);
		descriptionText.addModifyListener(new FormPartDirtyModifyListener(this));
	}

	@Override
	protected void initializeSectionClientLayout(IManagedForm managedForm) {
		sectionClient.setLayout(createGridLayout(2, false));
		nameLabel.setLayoutData(createLabelGridData());
		uidLabel.setLayoutData(createLabelGridData());
		typeLabel.setLayoutData(createLabelGridData());
		descriptionLabel.setLayoutData(createLabelGridData());

		uidText.setLayoutData(createGridData());
		typeCombo.setLayoutData(createGridData());

		GridData gridData = createGridData();
		// Name is given a 150 pixel width hint; the description gets 200 by 60 so several lines
		// show at once.
		gridData.widthHint = 150;
		nameText.setLayoutData(gridData);

		gridData = createGridData();
		gridData.widthHint = 200;
		gridData.heightHint = 60;
		descriptionText.setLayoutData(gridData);
	}

	@Override
	protected void populateSectionData() {

		Message message = getMessage();
		if (message != null) {
			nameText.setText(formatValue(message.getName(), true));
			uidText.setText(formatValue(message.getUid(), true));
			// For example, a message whose isIncoming returns true shows "Incoming", and any other
			// shows "Outgoing".
			String type = message.isIncoming() ? INCOMING_TYPE : OUTGOING_TYPE;
			typeCombo.setText(type);
			descriptionText.setText(formatValue(message.getDescription(), false));
		} else {
			nameText.setText("");
			uidText.setText("");
			typeCombo.setText("");
			descriptionText.setText("");
		}
	}

	/**
	 * Only name and description follow the input's editability; UID and type stay locked in every
	 * case.
	 */
	@Override
	protected void setWidgetPermissions() {
		boolean editable = isInputEditable();
		nameText.setEditable(editable);
		descriptionText.setEditable(editable);
	}

}
