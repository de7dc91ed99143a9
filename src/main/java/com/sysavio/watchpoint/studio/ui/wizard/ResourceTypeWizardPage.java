/*
 * Wizard page that collects a resource type's name, two-character system ID, description and
 * connection type. When the controls are built, connection types are fetched from the resource
 * type service. Their names fill a read-only combo, and a name-to-object map turns the chosen name
 * back into a ConnectionType. Each edit runs validate, which sets the page error message and
 * refreshes the wizard buttons. isPageComplete reads that message. The getters turn empty fields
 * into null and read live widgets, so they only work after createControl.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.util.UIValidator;
import com.sysavio.watchpoint.studio.ui.util.UIValidator.Validation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ResourceTypeWizardPage extends WizardPage {
	
	private Text nameText;
	private Text systemIDText;
	private Text descText;
	private Combo connTypeCombo;
	private ModifyListener validationListener;
	private IResourceTypeService rtService;
	/**
	 * Keyed by display name; if two types share a name, the combo shows both entries but the later
	 * put replaces the earlier, so both resolve to the last one.
	 */
	private Map<String, ConnectionType> connTypesNameObjMap = new HashMap<String, ConnectionType>();
	/**
	 * Stays false until createControl has built and filled every control, so validate ignores
	 * modify events raised during setup.
	 */
	private boolean validationEnabled = false;
	
	public ResourceTypeWizardPage() {
		super("Resource Type");
		setTitle("Create Resource Type");
		setDescription("Create a new Resource Type");
		
		validationListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
		
		// Obtained once here and used only by setValuesAndState to load the connection types.
		rtService = ServiceFactory.createFactory().createResourceTypeService();
	}
	
	public String getResourceTypeName() {
		// Empty text becomes null, but whitespace is kept, so " " is returned as " " and not as
		// null.
		return convertEmptyToNull(nameText.getText());
	}
	
	public String getResourceTypeSystemID() {
		return convertEmptyToNull(systemIDText.getText());
	}
	
	public String getResourceTypeDescription() {
		return convertEmptyToNull(descText.getText());
	}
	
	public ConnectionType getConnectionType() {
		// With no connection types loaded the combo text is empty and the map has no entry, so
		// this returns null.
		return connTypesNameObjMap.get(connTypeCombo.getText());
	}
	
	// overriding Wizard Page values
	public boolean isPageComplete() {
		// The name length check covers the state before any edit: validate has not run, so there
		// is no error message, yet an empty name must still keep the page incomplete.
		if (getErrorMessage() == null && nameText.getText().length() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		
		Composite clientArea = createClientArea(parent);
		createCustomControls(clientArea);
		setValuesAndState();
		// Enabled only after setValuesAndState, so filling the combo cannot produce an error
		// before the user has typed anything.
		validationEnabled = true;
		
		setControl(clientArea);
		Dialog.applyDialogFont(clientArea);
		
	}
	
	private Composite createClientArea(Composite parent) {
		Composite clientArea = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		clientArea.setLayout(layout);
		return clientArea;
	}
	
	private void createCustomControls(Composite parent) {
		// name
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Name : ");
		nameText = new Text(parent, SWT.BORDER);
		nameText.setTextLimit(50);
		nameText.addModifyListener(validationListener);
		// system id
		Label systemIDLabel = new Label(parent, SWT.NONE);
		systemIDLabel.setText("System ID : ");
		systemIDText = new Text(parent, SWT.BORDER);
		// Two characters at most; validate additionally requires them to be alphanumeric.
		systemIDText.setTextLimit(2);
		systemIDText.addModifyListener(validationListener);
		// description
		Label descLabel = new Label(parent, SWT.NONE);
		descLabel.setText("Description : ");
		descText = new Text(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		descText.setTextLimit(256);
		descText.addModifyListener(validationListener);
		// connection type
		Label connTypeLabel = new Label(parent, SWT.NONE);
		connTypeLabel.setText("Connection Type : ");
		connTypeCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		connTypeCombo.addModifyListener(validationListener);
		
		// layout
		FormData nameTextData = new FormData();
		nameTextData.left = new FormAttachment(30, 2);
		nameTextData.right = new FormAttachment(100, -10);
		nameText.setLayoutData(nameTextData);
		
		FormData systemIDLabelData = new FormData();
		systemIDLabelData.top = new FormAttachment(nameText, 10);
		systemIDLabel.setLayoutData(systemIDLabelData);
		FormData systemIDTextData = new FormData();
		systemIDTextData.top = new FormAttachment(nameText, 10);
		systemIDTextData.left = new FormAttachment(30, 2);
		systemIDTextData.right = new FormAttachment(100, -10);
		systemIDText.setLayoutData(systemIDTextData);
		
		FormData descLabelData = new FormData();
		descLabelData.top = new FormAttachment(systemIDText, 10);
		descLabel.setLayoutData(descLabelData);
		FormData descTextData = new FormData();
		descTextData.left = new FormAttachment(30, 2);
		descTextData.top = new FormAttachment(systemIDText, 10);
		descTextData.right = new FormAttachment(100, -10);
		// The combo is pinned to the bottom edge and the description to the system ID above it, so
		// the description absorbs any extra vertical space.
		descTextData.bottom = new FormAttachment(connTypeCombo, -10);
		descText.setLayoutData(descTextData);
		
		FormData connTypeLabelData = new FormData();
		connTypeLabelData.top = new FormAttachment(descText, 10);
		connTypeLabel.setLayoutData(connTypeLabelData);
		FormData connTypeComboData = new FormData();
		connTypeComboData.left = new FormAttachment(30, 2);
		connTypeComboData.right = new FormAttachment(100, -10);
		connTypeComboData.bottom = new FormAttachment(100, -10);
		connTypeCombo.setLayoutData(connTypeComboData);
	}
	
	private void setValuesAndState() {
		List connTypes = rtService.getAllConnectionTypes();
                
		// A null or empty list leaves the combo empty with no selection.
		if (connTypes == null || connTypes.isEmpty()) {
			return;
		}
		
		Iterator itr = connTypes.iterator();
		while (itr.hasNext()) {
			ConnectionType connType = (ConnectionType)itr.next();;
			connTypeCombo.add(connType.getName());
			connTypesNameObjMap.put(connType.getName(), connType);
		}
		// Preselects the first entry, so a connection type is chosen whenever any were loaded.
		connTypeCombo.select(0);
	}
	
	private void validate() {
		
		if (!validationEnabled) {
			return;
		}
		
		String error = null;
		
		// name
		error = UIValidator.validateValue("Name", nameText.getText(), Validation.NOT_BLANK, Validation.TRIMMED);
		if (error != null) {
			updateErrorMessage(error);
			return;
		}
		// system id
		error = UIValidator.validateValue("System ID", systemIDText.getText(), Validation.NOT_BLANK, Validation.TRIMMED, Validation.ALPHA_NUMERIC);
		if (error != null) {
			updateErrorMessage(error);
			return;
		}
		// no max size check for description: the text field already restricts length to 256 chars
		error = UIValidator.validateValue("Description", descText.getText(), Validation.TRIMMED);
		if (error != null) {
			updateErrorMessage(error);
			return;
		}
		
		updateErrorMessage(null);
	}
	
	private void updateErrorMessage(String message) {
		setErrorMessage(message);
		// Makes the container ask isPageComplete again, so Next and Finish follow the new error
		// state.
		getContainer().updateButtons();
	}
	
	private String convertEmptyToNull(String text) {
		if (text.length() == 0) {
			return null;
		} else {
			return text;
		}
	}
	
}
