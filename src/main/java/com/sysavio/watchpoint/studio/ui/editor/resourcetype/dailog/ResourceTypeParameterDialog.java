package com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The ResourceTypeParameterDialog is used to get a Name/Value Pair from a user
 */
public class ResourceTypeParameterDialog extends StatusDialog {

	// the Widgets for the Configuration data
	protected Composite formComposite;

	protected Label nameLabel;
	protected Label valueLabel;

	protected Text nameText;
	protected Text valueText;

	protected IInputValidator nameValidator;
	protected IInputValidator valueValidator;

	/**
	 * The ID of the plugin
	 */
	protected String pluginId;

	/**
	 * True if the Dialog is in a state to allow
	 * the values to trigger validation; false otherwise. 
	 */
	protected boolean isValidating = true;

	/**
	 * The constructor values only seed the text fields; the getters never return them.
	 */
	private String inputParameterName = null;
	private String inputParameterValue = null;

	/**
	 * Set only when OK is accepted with no error status, so both stay null after Cancel.
	 */
	private String outputParameterName = null;
	private String outputParameterValue = null;

	/**
	 * The latest message from each validator, null when that field passed or has no validator.
	 */
	private String nameErrorMessage = null;
	private String valueErrorMessage = null;

	/**
	 * Create the ResourceTypeParameterDialog.
	 * 
	 * @param parentShell the Shell that owns this Dialog
	 * @param pluginId the ID of the plugin
	 */
	public ResourceTypeParameterDialog(Shell parentShell, String pluginId) {
		this(parentShell, pluginId, null, null);
	}

	/**
	 * Create the ResourceTypeParameterDialog.
	 * 
	 * @param parentShell the Shell that owns this Dialog
	 * @param pluginId the ID of the plugin
	 * @param initialParameterName the initial Parameter Name, or null
	 * @param initialParameterValue the initial Parameter Value, or null
	 */
	public ResourceTypeParameterDialog(Shell parentShell, String pluginId, String initialParameterName, String initialParameterValue) {
		super(parentShell);

		setTitle("Resource Type Parameter Editor");

		this.pluginId = pluginId;
		this.inputParameterName = initialParameterName;
		this.inputParameterValue = initialParameterValue;
	}

	/**
	 * Set the ParameterName input validator for this Dialog.
	 * 
	 * @param validator the IInputValidator to be used when
	 * it is necessary to validate the ParameterName
	 */
	public void setParameterNameValidator(IInputValidator validator) {
		nameValidator = validator;
	}

	/**
	 * Set the ParameterValue input validator for this Dialog.
	 * 
	 * @param validator the IInputValidator to be used when
	 * it is necessary to validate the ParameterValue
	 */
	public void setParameterValueValidator(IInputValidator validator) {
		valueValidator = validator;
	}

	/**
	 * Return the Parameter Name value if the OK button was pressed.
	 * 
	 * @return the String representing the Parameter Name; null otherwise
	 */
	public String getParameterName() {
		return outputParameterName;
	}

	/**
	 * Return the Parameter Value if the OK button was pressed.
	 * 
	 * @return the String representing the Parameter Value; null otherwise.
	 */
	public String getParameterValue() {
		return outputParameterValue;
	}

	/**
	 * Create the content of the dialog
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// create the Dialog content area
		Composite composite = (Composite) super.createDialogArea(parent);

		// create the Form controls on this page
		createDialogControls(composite);

		// initialize the size and layout of the controls
		initializeDialogLayouts(composite);

		// populate the controls with the initial data
		populateInitialData();

		return composite;
	}

	/**
	 * Override the StatusDialog default OK button pressed event 
	 */
	@Override
	protected void okPressed() {
		// make sure the Resource Type Parameter data is valid
		validateParameterName();
		validateParameterData();
		IStatus status = this.getStatus();

		// OK is refused while either field has an error, leaving the dialog open; warning or info
		// statuses are still accepted.
		if(status != null && !status.matches(IStatus.ERROR)) {
			// save off the Resource Type Parameter data
			outputParameterName = nameText.getText().trim();
			// The name is stored trimmed, as the validator checked it, while the value keeps its
			// whitespace as typed.
			outputParameterValue = valueText.getText();

			// let the default processing do its thing
			super.okPressed();
		}
	}

	/**
	 * Create the dialog controls.
	 * 
	 * @param parent the parent Composite to put the form controls on
	 */
	protected void createDialogControls(Composite parent) {

		// create the form composite for this dialog
		formComposite = new Composite(parent, SWT.NONE);

		// The default window orientation is OR'd into each widget style, so labels and fields
		// follow left-to-right or right-to-left layout.
		int orientation = Window.getDefaultOrientation();
		nameLabel = new Label(formComposite, orientation);
		nameLabel.setText("Name: ");
		nameText = new Text(formComposite, SWT.SINGLE | SWT.BORDER | orientation);
		// Names are limited to 50 characters and values (below) to 256, so the validators never
		// see longer text.
		nameText.setTextLimit(50);		
		// Both fields revalidate on every keystroke and again on focus loss; focus loss also trims
		// the name in place.
		nameText.addFocusListener(new ValidatingFocusListener());
		nameText.addModifyListener(new ValidatingModifyListener());
		
		valueLabel = new Label(formComposite, orientation);
		valueLabel.setText("Value: ");
		valueText = new Text(formComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | orientation);
		valueText.setTextLimit(256);
		valueText.addFocusListener(new ValidatingFocusListener());
		valueText.addModifyListener(new ValidatingModifyListener());
	}

	/**
	 * Initialize the layout of the dialog area.
	 * 
	 * @param parent the parent Composite for the layout
	 */
	protected void initializeDialogLayouts(Composite parent) {
		// create the layout for the form area
		GridLayout gl = new GridLayout(2, false);
		gl.marginRight = 2;
		gl.marginLeft = 2;
		gl.marginBottom = 2;
		gl.marginTop = 2;
		gl.verticalSpacing = 10;		

		formComposite.setLayout(gl);

		nameLabel.setLayoutData(createGridData());

		GridData ngd = createGridData();
		// Adds the value field's vertical scrollbar width so the name field ends where the value
		// field does, scrollbar included; with a 16-pixel bar the hint is 236.
		ngd.widthHint = 220 + valueText.getVerticalBar().getSize().x;
		nameText.setLayoutData(ngd);

		valueLabel.setLayoutData(createGridData());

		GridData vgd = createGridData();
		vgd.widthHint = 220;
		vgd.heightHint = 60;
		valueText.setLayoutData(vgd);		
	}

	protected void populateInitialData() {
		// Validation is off while the fields are filled, because setText fires the modify
		// listeners; without this a new, empty parameter would open showing "cannot be blank".
		isValidating = false;

		String name = (inputParameterName != null) ? inputParameterName.trim() : "";
		String value = (inputParameterValue != null) ? inputParameterValue : "";

		nameText.setText(name);
		valueText.setText(value);

		// The dialog always opens with an OK status, even if the initial data would fail; checks
		// resume on the first edit or on OK.
		nameErrorMessage = null;
		valueErrorMessage = null;

		updateStatus();
		isValidating = true;
	}

	/**
	 * Create a GridData object and initialize it with standard values.
	 * 
	 * @return the initialized GridData object
	 */
	private GridData createGridData() {
		return new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
	}

	private void validateParameterData() {

		// Returns without touching the status while the initial data is loading.
		if(!isValidating) {
			return;
		}

		String name = nameText.getText().trim();
		nameErrorMessage = validateData(nameValidator, name);
		valueErrorMessage = validateData(valueValidator, valueText.getText());

		updateStatus();
	}

	private void validateParameterName() {

		if(!isValidating) {
			return;
		}

		String name = nameText.getText().trim();
		nameErrorMessage = validateData(nameValidator, name);

		updateStatus();
	}

	private void validateParameterValue() {

		if(!isValidating) {
			return;
		}

		String value = valueText.getText();
		valueErrorMessage = validateData(valueValidator, value);

		updateStatus();
	}

	/**
	 * Validate the data using the specified validator and data.
	 * 
	 * @param validator the IInputValidator to use to validate the data
	 * @param data the data to be validated
	 * @return an error message if the data is not valid; null otherwise
	 */
	private String validateData(IInputValidator validator, String data) {
		String errorMessage = null;

		// A missing validator accepts any input.
		if(validator != null) {
			errorMessage = validator.isValid(data);
		}

		return errorMessage;
	}

	/**
	 * Name errors take priority, so only one message shows at a time; the status returns to OK
	 * once both messages are null.
	 */
	private void updateStatus() {
		IStatus status = Status.OK_STATUS;

		if(nameErrorMessage != null) {
			status = new Status(IStatus.ERROR, this.pluginId, nameErrorMessage);
		} else if(valueErrorMessage != null) {
			status = new Status(IStatus.ERROR, this.pluginId, valueErrorMessage);
		}

		updateStatus(status);
	}

	// validating focus listener implementation for ResourceTypeParameterDialog
	private class ValidatingFocusListener extends FocusAdapter {

		public void focusLost(FocusEvent e) {
			if (e.getSource() == nameText) {
				String name = nameText.getText();

				// setText fires another modify event, so the text is reset only when trimming
				// actually changes it.
				if(!name.trim().equals(name)) {
					nameText.setText(name.trim());
				}

				validateParameterName();
			} else if(e.getSource() == valueText) {
				validateParameterValue();
			}
		}
	}

	private class ValidatingModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			if(e.getSource() == nameText) {
				validateParameterName();
			} else if(e.getSource() == valueText) {
				validateParameterValue();
			}
		}
	}
}
