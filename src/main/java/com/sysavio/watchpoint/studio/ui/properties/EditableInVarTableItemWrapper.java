/*
 * Editable row for an incoming message variable whose mapped name can be renamed and whose
 * composite-key checkbox moves the variable between the message's plain variables and its
 * composite keys. Toggles and renames are written straight into the shared IMessageContainer. A
 * rename is refused when the new name is already used anywhere in the message.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.jbpm.gd.jpdl.model.Variable;

public class EditableInVarTableItemWrapper extends AbstractInVariableWrapper {
	
	private IMessageContainer messageContainer;
	
	public EditableInVarTableItemWrapper(Table table, Variable incomingVariable, IMessageContainer messageContainer) {
		super(table, incomingVariable);
		this.messageContainer = messageContainer;
		initializeControls();
	}
	
	public boolean isCompositeKey() {
		return compositeButton.getSelection();
	}
	
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == compositeButton) {
			// Checking stores a non-null composite key for the mapped name and drops the plain
			// variable. Unchecking clears the key and adds the variable back, so the variable sits
			// in only one of the two places.
			if (compositeButton.getSelection()) {
				messageContainer.setCompositeKey(getMappedName(), "");
				messageContainer.removeVariable(getMappedName());
			} else {
				messageContainer.setCompositeKey(getMappedName(), null);
				messageContainer.addVariable(variable);
			}
		} else {
			super.widgetSelected(e);
		}
	}
	
	public void focusLost(FocusEvent e) {
		if (e.widget == mappedNameText) {
			// On a clash the text is reset to the stored name and the method returns before the
			// superclass handler, so the rejected name is never applied.
			if (!mappedNameText.getText().equals(variable.getMappedName()) && hasVariable(mappedNameText.getText())) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "This message already contains a variable "+mappedNameText.getText()+".");
				mappedNameText.setText(variable.getMappedName());
				return;
			}
			
			// Composite keys are stored by name, so the key is moved from the old mapped name to
			// the new one before the superclass handler runs.
			if (compositeButton.getSelection()) {
				messageContainer.setCompositeKey(variable.getMappedName(), null);
				messageContainer.setCompositeKey(mappedNameText.getText(), "");
			}
		}
		super.focusLost(e);
	}
	
	private void initializeControls() {
		super.compositeButton.setEnabled(true);
		super.mappedNameText.setEditable(true);
		
		super.compositeButton.setSelection(messageContainer.getCompositeKey(super.variable.getMappedName()) != null);
	}
	
	/**
	 * A name counts as taken if any outgoing or incoming variable maps to it, or if it already has
	 * a constant value or a composite key.
	 */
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
