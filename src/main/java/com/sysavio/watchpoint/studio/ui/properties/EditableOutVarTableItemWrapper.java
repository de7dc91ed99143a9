/*
 * Editable row for an outgoing message variable with two extra switches. The first is a constant
 * checkbox, owned by this class, that turns the variable into a fixed value stored in the
 * IMessageContainer. The second is the inherited attachment checkbox, which adds a token to the
 * variable's access string. The two are mutually exclusive, and a message may carry at most one
 * attachment. The constructor must create the constant button before initializeControls, because
 * that method reads its selection to set up the attachment button and the value field.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.jbpm.gd.jpdl.model.Variable;

public class EditableOutVarTableItemWrapper extends AbstractOutVariableWrapper {
	
	/**
	 * Token appended to or removed from the variable's comma-separated access string.
	 */
	private static final String ATTACHMENT_ACCESS = "attachment";
		
	private IMessageContainer messageContainer;
	
	private Button constantButton;
	
	public EditableOutVarTableItemWrapper(Table table, Variable outVariable, IMessageContainer messageContainer) {
		super(table, outVariable);
		this.messageContainer = messageContainer;
		initializeConstantButton(table);
		initializeControls();
	}
	
	public boolean isConstant() {
		return constantButton.getSelection();
	}
	
	public void focusLost(FocusEvent e) {
		if (e.widget == mappedNameText) {
			// A rejected rename restores the stored name and skips the superclass handler.
			if (!mappedNameText.getText().equals(variable.getMappedName()) && hasVariable(mappedNameText.getText())) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "This message already contains a variable "+mappedNameText.getText()+".");
				mappedNameText.setText(variable.getMappedName());
				return;
			}
			// Constant values are stored by mapped name, so on a rename the value is cleared under
			// the old name and stored again under the new one.
			if (constantButton.getSelection()) {
				messageContainer.setConstantValue(variable.getMappedName(), null);
				messageContainer.setConstantValue(mappedNameText.getText(), super.valueText.getText());
			}
		} else if (e.widget == valueText) {
			if (constantButton.getSelection()) {
				messageContainer.setConstantValue(getMappedName(), valueText.getText());
			}
		}
		super.focusLost(e);
	}
	
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == constantButton) {
			// Checking makes the value field editable, forces attachment off, and stores the
			// current text as the constant in place of the variable. Unchecking clears the text,
			// re-enables attachment and restores the variable.
			if (constantButton.getSelection()) {
				super.valueText.setEditable(true);
				
				super.attachmentButton.setSelection(false);
				super.attachmentButton.setEnabled(false);
				
				messageContainer.setConstantValue(getMappedName(), super.valueText.getText());
				messageContainer.removeVariable(getMappedName());
			} else {
				super.valueText.setText("");
				super.valueText.setEditable(false);
				
				super.attachmentButton.setSelection(false);
				super.attachmentButton.setEnabled(true);
				
				messageContainer.setConstantValue(getMappedName(), null);
				messageContainer.addVariable(variable);
			}
		} else if (e.widget == attachmentButton) {
			// Only one attachment is allowed per message: a second one is refused, and the
			// checkbox is unticked before anything else changes.
			if (attachmentButton.getSelection() && messageContainer.hasAttachment()) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "Message can only send one attachment.");
				attachmentButton.setSelection(false);
				return;
			}
			// Turning attachment on unticks and disables the constant checkbox. Turning it off
			// enables the checkbox again.
			variable.setAccess(calculateAccessString());
			messageContainer.updateActionHandler();
			if (constantButton.getSelection()) {
				constantButton.setSelection(!attachmentButton.getSelection());
			}
			constantButton.setEnabled(!attachmentButton.getSelection());
		} else {
			super.widgetSelected(e);
		}
	}
	
	public void widgetDisposed(DisposeEvent e) {
		super.widgetDisposed(e);
		// The constant button belongs to this subclass, so its listeners are removed and it is
		// disposed here, after the superclass cleanup.
		constantButton.removeSelectionListener(this);
		constantButton.removeFocusListener(this);
		constantButton.dispose();
	}
	
	private void initializeControls() {
		super.mappedNameText.setEditable(true);
		
		boolean isConstant = constantButton.getSelection();
		
		// Attachment is offered only for non-constant variables, and only when
		// Utility.isOutgoingMessage accepts the container's uid.
		super.attachmentButton.setEnabled(!isConstant && Utility.isOutgoingMessage(messageContainer.getUid()));
		
		super.valueText.setEditable(isConstant);
		if (isConstant) {
			super.valueText.setText(messageContainer.getConstantValue(super.variable.getMappedName()));
		}
	}
	
	private void initializeConstantButton(Table table) {
		constantButton = createButton(table, 4);
		constantButton.addSelectionListener(this);
		constantButton.addFocusListener(this);
		
		String value = messageContainer.getConstantValue(variable.getMappedName());
		constantButton.setSelection(value != null);
	}
	
	private String calculateAccessString() {
		// Examples: a null access string with attachment on gives "attachment". "read" gives
		// "read, attachment". Turning attachment off again finds ", attachment" at index 4 and
		// returns "read". A lone "attachment" becomes an empty string.
		String access = variable.getAccess();
		if (access == null) return attachmentButton.getSelection() ? ATTACHMENT_ACCESS : access;
		if (attachmentButton.getSelection()) {
			if (access.indexOf(ATTACHMENT_ACCESS) != -1) return access;
			if (access != null && access.length() > 0) access += ", ";
			access += ATTACHMENT_ACCESS;
			return access;
		} else {
			int index = access.indexOf(", "+ATTACHMENT_ACCESS);
			if (index == -1) {
				// attachment may be the only access entry
				return ATTACHMENT_ACCESS.equals(access) ? "" : access;
			}
			return access.substring(0, index);
		}
	}
	
	private boolean hasVariable(String pMappedName) {
		for (WPVariable mVariable: messageContainer.getOutgoingVariables()) {
			if (mVariable.getMappedName().equals(pMappedName)) return true;
		}
		for (WPVariable mVariable: messageContainer.getIncomingVariables()) {
			if (mVariable.getMappedName().equals(pMappedName)) return true;
		}
		if (messageContainer.getConstantValue(pMappedName) == null && messageContainer.getCompositeKey(pMappedName) == null) return false;
		return true;
	}
}
