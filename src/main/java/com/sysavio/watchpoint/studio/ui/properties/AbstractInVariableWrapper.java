/*
 * Base for table rows of incoming variables, adding a disabled variable-choice combo in column 2
 * and a disabled check button in column 3 to the mapped-name text the superclass puts in column 1;
 * both controls are disposed along with the row item.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.jbpm.gd.jpdl.model.Variable;

public abstract class AbstractInVariableWrapper extends AbstractVariableTableItemWrapper {

	protected Button compositeButton;
	protected CCombo variableCombo;

	public AbstractInVariableWrapper(Table table, Variable variable) {
		super(table, variable);
		initializeCompositeButton(table);
		initializeVariableCombo(table);
	}

	public AbstractInVariableWrapper(Table table, String mappedVariableName) {
		// The superclass fills the mapped-name text during its constructor, before this mapped
		// name is set, so that text reflects the fresh variable rather than this mapped name until
		// it is refreshed.
		super(table, new WPVariable());
		variable.setMappedName(mappedVariableName);
		initializeCompositeButton(table);
		initializeVariableCombo(table);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		super.widgetDisposed(e);
		if (compositeButton != null && !compositeButton.isDisposed()) {
			compositeButton.removeSelectionListener(this);
			compositeButton.removeFocusListener(this);
			compositeButton.dispose();
			// The combo is cleaned up only inside this branch, that is, only when the button was
			// still live.
			if (variableCombo != null && !variableCombo.isDisposed()) {
				variableCombo.removeSelectionListener(this);
				variableCombo.removeFocusListener(this);
				variableCombo.dispose();
			}
		}
	}

	private void initializeCompositeButton(Table table) {
		compositeButton = createButton(table, 3);
		compositeButton.addSelectionListener(this);
		compositeButton.addFocusListener(this);
		compositeButton.setEnabled(false);
		compositeButton.pack();
	}

	private void initializeVariableCombo(Table table) {
		variableCombo = createCombo(table, 2);
		variableCombo.addSelectionListener(this);
		variableCombo.addFocusListener(this);
		variableCombo.setEnabled(false);
		if (variableCombo.getText().equals("") && variable.getName() != null)
			variableCombo.setText(variable.getName());
	}
}
