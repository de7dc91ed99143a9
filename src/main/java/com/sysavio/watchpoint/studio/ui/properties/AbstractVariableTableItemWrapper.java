/*
 * Wraps one table row bound to a variable: the row item plus in-cell editor controls placed with
 * TableEditor, starting with a mapped-name text in column 1. The wrapper listens to its controls'
 * selection and focus and to the row's disposal, and stores itself as the row's data. editCell
 * shows and focuses the text; losing focus commits it to the variable and hides the text again,
 * leaving the value as the row's column 1 text.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jbpm.gd.jpdl.model.Variable;

public abstract class AbstractVariableTableItemWrapper implements DisposeListener, SelectionListener, FocusListener {
	protected TableItem tableItem;
	protected Text mappedNameText;
	protected WPVariable variable;
	
	public AbstractVariableTableItemWrapper(Table table, Variable variable) {
		// Callers must pass a WPVariable; any other Variable fails this cast.
		this.variable = (WPVariable) variable;
		initializeTableItem(table);
		initializeMappedNameText(table);
	}
	
	public void focusLost(FocusEvent e) {
		// Only commits when the text is editable; either way the text is then hidden and the cell
		// text refreshed.
		if (e.widget == mappedNameText && mappedNameText.getEditable()) {
			variable.setMappedName(mappedNameText.getText());
			applyMappedName();
		}
		cancelEditing();
	}

	public void focusGained(FocusEvent e) {
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
	}

	public void widgetDisposed(DisposeEvent e) {
		if (mappedNameText != null && !mappedNameText.isDisposed()) {
			mappedNameText.removeSelectionListener(this);
			mappedNameText.removeFocusListener(this);
			mappedNameText.dispose();
		}
	}

	public TableItem getTableItem() {
		return tableItem;
	}

	public Variable getVariable() {
		return variable;
	}

	/**
	 * The argument is compared against a column index; only column 1, the mapped name, is editable
	 * here.
	 */
	public void editCell(int row) {
		if (row == 1) editMappedName();
	}

	protected void initializeTableItem(Table table) {
		tableItem = new TableItem(table, SWT.NONE);
		tableItem.addDisposeListener(this);
		// Stores the wrapper on the item, so code holding only the TableItem can reach it with
		// getData.
		tableItem.setData(this);
	}
	
	protected void initializeMappedNameText(Table table) {
		// Mapped Name property
		mappedNameText = createText(table, 1);
		mappedNameText.addSelectionListener(this);
		mappedNameText.addFocusListener(this);
		mappedNameText.setText(getMappedName());
		mappedNameText.setEditable(false);
		mappedNameText.pack();
	}

	protected Button createButton(Table table, int column) {
		TableEditor editor = new TableEditor(table);
		Button button = new Button(table, SWT.CHECK);
		button.pack();
		// The packed check box's width keeps the editor from shrinking below the box.
		editor.minimumWidth = button.getSize().x;
		editor.horizontalAlignment = SWT.CENTER;
		editor.setEditor(button, tableItem, column);
		disposeWithItem(editor);
		return button;
	}

	protected Text createText(Table table, int column) {
		TableEditor editor = new TableEditor(table);
		Text text = new Text(table, SWT.NONE);
		text.pack();
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		editor.setEditor(text, tableItem, column);
		disposeWithItem(editor);
		return text;
	}

	protected CCombo createCombo(Table table, int column) {
		TableEditor editor = new TableEditor(table);
		CCombo combo = new CCombo(table, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		combo.pack();
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		editor.setEditor(combo, tableItem, column);
		disposeWithItem(editor);
		return combo;
	}

	/**
	 * Disposing a TableEditor does not dispose its control, so the controls themselves are
	 * disposed in widgetDisposed.
	 */
	private void disposeWithItem(final TableEditor editor) {
		tableItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				editor.dispose();
			}
		});
	}

	protected void editMappedName() {
		mappedNameText.setVisible(true);
		mappedNameText.setText(getMappedName());
		mappedNameText.setFocus();
		mappedNameText.selectAll();
	}
	
	protected void cancelEditing() {
		applyMappedName();
	}

	protected void applyMappedName() {
		if (mappedNameText == null || mappedNameText.isDisposed())
			return;
		mappedNameText.setVisible(false);
		tableItem.setText(1, getMappedName());
	}

	/**
	 * Falls back from a non-empty mapped name to the name, then to an empty string: mapped null
	 * and name "x" give "x".
	 */
	protected String getMappedName() {
		return (variable.getMappedName() != null && !variable.getMappedName()
				.equals("")) ? variable.getMappedName()
				: (variable.getName() == null? "" : variable.getName());
	}
}
