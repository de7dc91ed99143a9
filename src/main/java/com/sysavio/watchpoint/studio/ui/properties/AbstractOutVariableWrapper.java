/*
 * Base for table rows of outgoing variables: adds a read-only value text in column 3 and a
 * disabled attachment check box in column 2, initialised from the variable. Choosing or leaving
 * the combo renames the variable, while focus loss elsewhere falls back to the superclass
 * mapped-name handling.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jbpm.gd.jpdl.model.Variable;

public abstract class AbstractOutVariableWrapper extends
AbstractVariableTableItemWrapper {
	protected Button attachmentButton;
	/**
	 * Not assigned in this class, so it may be null; disposal checks for that.
	 */
	protected CCombo variableCombo;
	protected Text valueText;
	
	public AbstractOutVariableWrapper(Table table, Variable variable) {
		super(table, variable);
		initializeValueText(table);
		initializeAttachmentButton(table);
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == variableCombo) {
			setVariableName(variableCombo.getText());
		}
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		super.widgetDefaultSelected(e);
		if (e.widget == variableCombo) {
			setVariableName(variableCombo.getText());
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Combo focus loss only commits the name and skips the superclass's mapped-name commit and
		// editor hiding.
		if (e.widget == variableCombo) {
			setVariableName(variableCombo.getText());
		}
		else {
			super.focusLost(e);
		}
	}
	
	@Override
	public void widgetDisposed(DisposeEvent e) {
		super.widgetDisposed(e);
		attachmentButton.removeSelectionListener(this);
		attachmentButton.removeFocusListener(this);
		attachmentButton.dispose();
		valueText.removeSelectionListener(this);
		valueText.removeFocusListener(this);
		valueText.dispose();
		if (variableCombo != null && !variableCombo.isDisposed()) {
			variableCombo.removeSelectionListener(this);
			variableCombo.removeFocusListener(this);
			variableCombo.dispose();
		}
	}
	
	private void initializeValueText(Table table) {
		valueText = createText(table, 3);
		valueText.addSelectionListener(this);
		valueText.addFocusListener(this);
		valueText.setEditable(false);
	}
	
	private void initializeAttachmentButton(Table table) {
		attachmentButton = createButton(table, 2);
		attachmentButton.addSelectionListener(this);
		attachmentButton.addFocusListener(this);
		attachmentButton.setSelection(variable.isAttachment());
		attachmentButton.setEnabled(false);
	}
	
	/**
	 * Blank text is ignored. Before the first rename the old name is copied into the mapped name,
	 * so it survives: name "amount" with no mapped name, then choosing "total", gives mapped
	 * "amount" and name "total"; a later "sum" leaves mapped "amount".
	 */
	private void setVariableName(String text) {
		if (text == null || text.trim().equals(""))
			return;
		if (variable.getMappedName() == null || variable.getMappedName().equals(""))
			variable.setMappedName(variable.getName());
		variable.setName(text);
	}
}
