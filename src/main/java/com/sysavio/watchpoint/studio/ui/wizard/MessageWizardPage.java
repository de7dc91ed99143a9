package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.ui.util.UIValidator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for entering information needed for the creation of resource type message.
 * 
 *
 */
public class MessageWizardPage extends WizardPage {
	private Text nameText;
	private Text uidManualEntryText;
	private Text descriptionText;
	private Group uidGroup;
	private Group typeGroup;
	private Button uidAutoGenerateButton;
	private Button uidManualEntryButton;
	private Button typeIncomingButton;
	private Button typeOutgoingButton;

	/**
	 * One listener is shared by all three text fields, so any edit re-validates the whole page.
	 */
	private ModifyListener validationListener;

	/**
	 * Constructor for this wizard page.
	 */
    public MessageWizardPage() {
		super("Message");
		setTitle("Create Message");
		setDescription("Create a new Message");
		this.validationListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
	}

	/**
     * @return the message name entered by the user.
     */
	public String getMessageName() {
		// Empty text becomes null. Whitespace is not trimmed here.
		return convertEmptyToNull(nameText.getText());
	}

	/**
     * Create a Message object based on user entered data.
     * 
     * @return A Message Object.
     */
	public Message getMessageObject() {
		Message message = new Message();
		message.setName(convertEmptyToNull(nameText.getText()));
		// When Auto Generate is selected, the manual UID field has been cleared, so setUid
		// receives null.
		message.setUIDGenerationRequired(uidAutoGenerateButton.getSelection());
		message.setUid(convertEmptyToNull(uidManualEntryText.getText()));
		// true only when Incoming is selected. Outgoing is the default.
		message.setIncoming(typeIncomingButton.getSelection());
		// This page never sets a protocol.
		message.setProtocol(null);
		message.setDescription(convertEmptyToNull(descriptionText.getText()));
		return message;
	}

	@Override
	/**
	 * Check if the page is complete and allow the wizard to finish.
	 */
	public boolean isPageComplete() {
		// The name check covers the initial state, when no error is set yet but the name field is
		// still empty.
		if (getErrorMessage() == null && nameText.getText().length() > 0) {
			return true;
		}

		return false;
	}

	@Override
	/**
	 * Create the controls for this page and set the values to default.
	 */
	public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite container = createClientArea(parent);
        createCustomControls(container);
        
        // Defaults are applied after the widgets exist. Setting a selection in code fires no
        // SelectionEvent, so the dependent states are set explicitly in setValuesAndState.
        setValuesAndState();

        setControl(container);
        Dialog.applyDialogFont(container);
	}	
	
	/**
	 * Create roout control for this page.
	 * 
	 * @param parent The parent composite on which this page is being drawn
	 * @return The parent composite for all the controls on this page.
	 */
	private Composite createClientArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        return composite;
	}

	/**
     * Create custom controls for this page.
     * Attach labels and controls to layout.
     * 
     * @param parent The parent composite on which this page is being drawn
     */
	private void createCustomControls(Composite parent) {
		
		// Name
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Name : ");
		
		// Name entry
		nameText = new Text(parent, SWT.BORDER);
		// Input limits are 50 characters for the name, 10 for the UID and 256 for the description.
		nameText.setTextLimit(50);
		nameText.addModifyListener(validationListener);

		// UID Label
		Label uidLabel = new Label(parent, SWT.NONE);
		uidLabel.setText("UID : ");
		
		// Group UID 
		this.uidGroup = new Group(parent, SWT.NONE);
		
		// UID-auto-generate
		this.uidAutoGenerateButton = new Button (this.uidGroup, SWT.RADIO);
		this.uidAutoGenerateButton.setText("Auto Generate");
		
		SelectionAdapter uidSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Radio buttons send a selection event to both the button being deselected and the
				// one being selected. The resulting state therefore depends only on whether Manual
				// Entry is selected.
				uidManualEntryText.setEnabled(uidManualEntryButton.getSelection());
				if (!(uidManualEntryButton.getSelection())) {
					// Clearing the text fires validationListener as well.
					uidManualEntryText.setText("");
				}

				validate();
			}
		};
		
		this.uidAutoGenerateButton.addSelectionListener(uidSelectionListener);
		
		// UID-manual-entry
		this.uidManualEntryButton = new Button (this.uidGroup, SWT.RADIO);
		this.uidManualEntryButton.setText("Manual Entry");
		this.uidManualEntryButton.addSelectionListener(uidSelectionListener);
		
		// UID-manual-entry-text
		this.uidManualEntryText = new Text(this.uidGroup, SWT.BORDER);
		this.uidManualEntryText.setTextLimit(10);
		this.uidManualEntryText.addModifyListener(validationListener);
		
		// Type
		Label typeLabel = new Label(parent, SWT.NONE);
		typeLabel.setText("Type : ");
		
		// Type buttons Group
		this.typeGroup = new Group(parent, SWT.NONE);
		this.typeIncomingButton = new Button (this.typeGroup, SWT.RADIO);
		this.typeIncomingButton.setText("Incoming");
		
		SelectionAdapter typeSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validate();
			}
		};
		
		this.typeIncomingButton.addSelectionListener(typeSelectionListener);
		
		this.typeOutgoingButton = new Button (this.typeGroup, SWT.RADIO);
		this.typeOutgoingButton.setText("Outgoing");
		
		this.typeOutgoingButton.addSelectionListener(typeSelectionListener);
		
		// Message name description label
		Label descriptionLabel = new Label(parent, SWT.NONE);
		descriptionLabel.setText("Description : ");
		
		// Message name description entry
		descriptionText = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		descriptionText.setTextLimit(256);
		descriptionText.addModifyListener(validationListener);
		
		FormData formData = null;

		// Name
		/**** Text ****/
        formData = new FormData();
        // Entry fields start at 30% of the width plus 2 pixels and end 10 pixels before the right
        // edge. Labels stay at the left edge.
        formData.left = new FormAttachment(30, 2);
        formData.right = new FormAttachment(100, -10);
        nameText.setLayoutData(formData);

		// UID
		formData = new FormData();
		formData.top = new FormAttachment(nameText,10);
		uidLabel.setLayoutData(formData);
		
		formData = new FormData();
        formData.left = new FormAttachment(30, 2);
        formData.right = new FormAttachment(100, -10);
        formData.top = new FormAttachment(nameText,10);
        uidGroup.setLayoutData(formData);
        uidGroup.setLayout(new FormLayout());

		/**** UID-radio-2 ****/
		formData = new FormData();
		// Manual Entry sits below Auto Generate, and the UID text sits to its right on the same
		// row.
		formData.top = new FormAttachment(uidAutoGenerateButton,10);
		uidManualEntryButton.setLayoutData(formData);

		/**** UID-manual-entry-text ****/
		formData = new FormData();
		formData.top = new FormAttachment(uidAutoGenerateButton,10);
		formData.left = new FormAttachment(uidManualEntryButton,10);
		formData.right = new FormAttachment(100,-5);
		uidManualEntryText.setLayoutData(formData);

		// Type
		formData = new FormData();
		formData.top = new FormAttachment(uidGroup,10);
		typeLabel.setLayoutData(formData);

		formData = new FormData();
        formData.left = new FormAttachment(30, 2);
        formData.right = new FormAttachment(100, -10);
        formData.top = new FormAttachment(uidGroup,10);
        typeGroup.setLayoutData(formData);
        typeGroup.setLayout(new FormLayout());

		/**** Type-radio-2 ****/
		formData = new FormData();
		formData.left = new FormAttachment(typeIncomingButton,10);
		typeOutgoingButton.setLayoutData(formData);

		// Description
		formData = new FormData();
		// The label is 70 pixels high. The description field extends down to 10 pixels above the
		// page bottom.
		formData.height = 70;
		formData.top = new FormAttachment(typeGroup,10);
		descriptionLabel.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(typeGroup,10);
        formData.left = new FormAttachment(30, 2);
        formData.right = new FormAttachment(100, -10);
        formData.bottom = new FormAttachment(100, -10);
        descriptionText.setLayoutData(formData);

    }

	/**
	 * Set the default values for various controls.
	 */
	private void setValuesAndState() {
		this.uidAutoGenerateButton.setSelection(true);
		// Matches the default Auto Generate selection, because no selection event runs the UID
		// listener at this point.
		this.uidManualEntryText.setEnabled(false);
		this.typeOutgoingButton.setSelection(true);
	}

	/**
     * Check the UI values and the validation criteria set for those values
     * and display error occured for the same.
     */
    private void validate() {
    	// Checks run in order: name, then UID (only for manual entry), then description. Only the
    	// first failure is shown.
    	String msg = null;
    	msg = UIValidator.validateValue("Name",nameText.getText(),
    			UIValidator.Validation.NOT_BLANK,
    			UIValidator.Validation.TRIMMED);
    	if (msg != null) {
    		updateErrorMessage(msg);
    		return;
    	}

    	if (uidManualEntryButton.getSelection()) {
        	msg = UIValidator.validateValue("UID",uidManualEntryText.getText(),
        			UIValidator.Validation.NOT_BLANK,
        			UIValidator.Validation.TRIMMED);
        	if (msg != null) {
        		updateErrorMessage(msg);
        		return;
        	}
    	}

    	// The description may be blank, but it must not start or end with whitespace.
    	msg = UIValidator.validateValue("Description",descriptionText.getText(),
    			UIValidator.Validation.TRIMMED);
    	if (msg != null) {
    		updateErrorMessage(msg);
    		return;
    	}
    	
    	updateErrorMessage(null);
	}

    /**
     * Set the passed in error message and update the button state.
     * 
     * @param msg The error message to set.
     */
    private void updateErrorMessage(String msg) {
		setErrorMessage(msg);
        // Buttons are refreshed so that Finish follows isPageComplete.
        getContainer().updateButtons();
    }

    /**
     * Change and empty String to null.
     * 
     * @param value The string to be changed.
     * @return null if the string was empty.
     */
    private String convertEmptyToNull(String value) {
		// Expects non-null input, which Text.getText provides. Whitespace-only text is kept as it
		// is, not turned into null.
		return value.length() == 0? null: value;
	}
}
