package com.sysavio.watchpoint.studio.ui.properties;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.jpdl.model.Variable;
import org.jbpm.gd.jpdl.model.VariableContainer;
import org.jbpm.gd.jpdl.util.AutoResizeTableLayout;

/**
 * Used to display Variable Container in a generic way.
 */
public class WPVariableContainerConfigurationComposite implements
		SelectionListener {
	private FormToolkit widgetFactory = null;
	private Composite parent = null;
	private Label messageLabel = null;
	private Table variablesTable = null;
	private Button addButton = null;
	private Button removeButton = null;
	private VariableContainer variableContainer = null;
	private WPVariableTableCellClickedResolver resolver = null;
	private String variableDefaultName = "variable";
	private boolean nameOnlyVisible = false;
	private String[] columnTitles = null;
	private AbstractPropertySection parentPropertySection = null;

	public static WPVariableContainerConfigurationComposite create(
			AbstractPropertySection parent, FormToolkit widgetFactory,
			Composite parentComposite, boolean nameOnlyVisible,
			String[] columnTitles) {
		WPVariableContainerConfigurationComposite composite = new WPVariableContainerConfigurationComposite();
		composite.parentPropertySection = parent;
		composite.widgetFactory = widgetFactory;
		composite.parent = parentComposite;
		composite.nameOnlyVisible = nameOnlyVisible;
		composite.columnTitles = columnTitles;

		// create() reads columnTitles and nameOnlyVisible, so every field must be assigned before
		// this call.
		composite.create();

		return composite;
	}

	public static WPVariableContainerConfigurationComposite create(
			AbstractPropertySection parent, FormToolkit widgetFactory,
			Composite parentComposite) {
		// Note - order is important here!!
		String[] columnTitles = new String[] { "Display Name",
				"Process Variable", "Required", "Type", "Template Key",
				"Visible", "Reporting" };
		// Titles are read by position. Passing exactly seven selects the layout that includes the
		// Reporting column.
		return create(parent, widgetFactory, parentComposite, false,
				columnTitles);
	}

	/**
	 * Creates a new composite.
	 */
	private WPVariableContainerConfigurationComposite() {
	}

	/**
	 * Sets the variable container.
	 * 
	 * @param variableContainerIn
	 *            the new variable container
	 */
	public void setVariableContainer(
			VariableContainer variableContainerIn) {
		// The same container is ignored, so the table is not rebuilt and the current selection
		// survives.
		if (variableContainer == variableContainerIn)
			return;

		// Listeners come off before the controls are cleared. With a null container they stay off,
		// and both buttons remain disabled.
		unhookListeners();
		variableContainer = variableContainerIn;
		clearControls();

		if (variableContainer != null) {
			updateControls();
			hookListeners();
		}
	}

	/**
	 * Hook listeners.
	 */
	private void hookListeners() {
		addButton.addSelectionListener(this);
		removeButton.addSelectionListener(this);
		variablesTable.addSelectionListener(this);
		variablesTable.addMouseListener(resolver);
	}

	/**
	 * Unhook listeners.
	 */
	private void unhookListeners() {
		addButton.removeSelectionListener(this);
		removeButton.removeSelectionListener(this);
		variablesTable.removeSelectionListener(this);
		variablesTable.removeMouseListener(resolver);
	}

	/**
	 * Clear controls.
	 */
	private void clearControls() {
		// Clear the table.
		variablesTable.removeAll();

		addButton.setEnabled(false);
		removeButton.setEnabled(false);
	}

	/**
	 * Update controls.
	 */
	private void updateControls() {
		addButton.setEnabled(true);
		refreshTable();
	}

	/**
	 * Creates the composite.
	 */
	private void create() {
		messageLabel = widgetFactory
				.createLabel(parent, "Define the used variables :");
		variablesTable = widgetFactory.createTable(parent, SWT.FULL_SELECTION
				| SWT.H_SCROLL | SWT.V_SCROLL);
		addButton = widgetFactory.createButton(parent, "Add", SWT.PUSH);
		removeButton = widgetFactory.createButton(parent, "Remove", SWT.PUSH);
		// The resolver handles mouse clicks on table cells. It is registered only while a
		// container is set.
		resolver = new WPVariableTableCellClickedResolver(variablesTable);

		// Disable remove button.
		removeButton.setEnabled(false);

		// Create layout data.
		messageLabel.setLayoutData(createMessageLabelLayoutData());
		variablesTable.setLayoutData(createVariablesTableLayoutData());
		addButton.setLayoutData(createAddButtonLayoutData());
		removeButton.setLayoutData(createRemoveButtonLayoutData());

		// Initialize the variable table.
		initializeVariablesTable();
	}

	/**
	 * Initializes the variables table.
	 */
	private void initializeVariablesTable() {
		// Set the table layout
		variablesTable.setHeaderVisible(true);
		variablesTable.setLinesVisible(true);
		variablesTable.setLayout(new AutoResizeTableLayout(variablesTable));

		// The column layout is chosen by title count. Any length other than seven gives the layout
		// without Reporting, which still reads six titles unless nameOnlyVisible limits it to the
		// first two.
		if (columnTitles.length == 7) {
			initializeStartTableColumns();
		} else {
			initializeTaskTableColumns();
		}
	}

	private void initializeStartTableColumns() {
		// Initialize the table layout
		TableLayout tableLayout = (TableLayout) variablesTable.getLayout();

		// Add the columns
		TableColumn tableColumn = null;

		// A blank, zero-weight leading column shifts the data columns, so column 1 is Display
		// Name.
		tableColumn = new TableColumn(variablesTable, SWT.CENTER);
		tableColumn.setText("");
		tableLayout.addColumnData(new ColumnWeightData(0));

		// Display Name column
		tableColumn = new TableColumn(variablesTable, SWT.LEFT);
		tableColumn.setText(columnTitles[0]);
		tableLayout.addColumnData(new ColumnWeightData(15));

		// Process Variable column
		tableColumn = new TableColumn(variablesTable, SWT.LEFT);
		tableColumn.setText(columnTitles[1]);
		tableLayout.addColumnData(new ColumnWeightData(15));

		if (nameOnlyVisible)
			return;

		// Required column
		tableColumn = new TableColumn(variablesTable, SWT.CENTER);
		tableColumn.setText(columnTitles[2]);
		tableLayout.addColumnData(new ColumnWeightData(7));

		// Type column (string, integer, etc..)
		tableColumn = new TableColumn(variablesTable, SWT.CENTER);
		tableColumn.setText(columnTitles[3]);
		tableLayout.addColumnData(new ColumnWeightData(10));

		// Template Key column
		tableColumn = new TableColumn(variablesTable, SWT.CENTER);
		tableColumn.setText(columnTitles[4]);
		tableLayout.addColumnData(new ColumnWeightData(7));

		// Visible column
		tableColumn = new TableColumn(variablesTable, SWT.CENTER);
		tableColumn.setText(columnTitles[5]);
		tableLayout.addColumnData(new ColumnWeightData(7));

		// Reporting column
		tableColumn = new TableColumn(variablesTable, SWT.CENTER);
		tableColumn.setText(columnTitles[6]);
		tableLayout.addColumnData(new ColumnWeightData(7));

	}

	private void initializeTaskTableColumns() {
		// Initialize the table layout
		TableLayout tableLayout = (TableLayout) variablesTable.getLayout();

		// Add the columns
		TableColumn tableColumn = null;

		tableColumn = new TableColumn(variablesTable, SWT.CENTER);
		tableColumn.setText("");
		tableLayout.addColumnData(new ColumnWeightData(0));

		// Display Name column
		tableColumn = new TableColumn(variablesTable, SWT.LEFT);
		tableColumn.setText(columnTitles[0]);
		tableLayout.addColumnData(new ColumnWeightData(15));

		// Process Variable column
		tableColumn = new TableColumn(variablesTable, SWT.LEFT);
		tableColumn.setText(columnTitles[1]);
		tableLayout.addColumnData(new ColumnWeightData(15));

		if (nameOnlyVisible)
			return;

		// Required column
		tableColumn = new TableColumn(variablesTable, SWT.CENTER);
		tableColumn.setText(columnTitles[2]);
		tableLayout.addColumnData(new ColumnWeightData(7));

		// Type column (string, integer, etc..)
		tableColumn = new TableColumn(variablesTable, SWT.CENTER);
		tableColumn.setText(columnTitles[3]);
		tableLayout.addColumnData(new ColumnWeightData(10));

		// Template Key column
		tableColumn = new TableColumn(variablesTable, SWT.CENTER);
		tableColumn.setText(columnTitles[4]);
		tableLayout.addColumnData(new ColumnWeightData(7));

		// Visible column
		tableColumn = new TableColumn(variablesTable, SWT.CENTER);
		tableColumn.setText(columnTitles[5]);
		tableLayout.addColumnData(new ColumnWeightData(7));
	}

	/**
	 * Creates the message label layout data.
	 * 
	 * @return the form data
	 */
	private FormData createMessageLabelLayoutData() {
		FormData data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		return data;
	}

	/**
	 * Creates the variables table layout data.
	 * 
	 * @return the form data
	 */
	private FormData createVariablesTableLayoutData() {
		FormData data = new FormData();
		data.top = new FormAttachment(messageLabel, 5);
		data.left = new FormAttachment(0, 5);
		data.bottom = new FormAttachment(100, -5);
		// The table's right edge follows the remove button, so the buttons form a column at the
		// far right.
		data.right = new FormAttachment(removeButton, -5);
		return data;
	}

	/**
	 * Creates the add button layout data.
	 * 
	 * @return the form data
	 */
	private FormData createAddButtonLayoutData() {
		FormData data = new FormData();
		data.top = new FormAttachment(variablesTable, 0);
		// The add button's top is aligned with the table's top edge, not placed below the table.
		// The remove button then stacks under it.
		data.top.alignment = SWT.TOP;
		data.left = new FormAttachment(removeButton, 0);
		data.left.alignment = SWT.LEFT;
		data.right = new FormAttachment(100, -5);
		return data;
	}

	/**
	 * Creates the remove button layout data.
	 * 
	 * @return the form data
	 */
	private FormData createRemoveButtonLayoutData() {
		FormData data = new FormData();
		data.top = new FormAttachment(addButton, 5);
		data.right = new FormAttachment(100, -5);
		return data;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == addButton) {
			handleAddButtonSelected();
		} else if (e.widget == removeButton) {
			handleRemoveButtonSelected();
		} else if (e.widget == variablesTable) {
			handleVariablesTableSelected(e);
		}
	}

	/**
	 * Handle add button selected.
	 */
	private void handleAddButtonSelected() {
		// The factory stays null when the container is not a SemanticElement. createVariable then
		// builds a plain Variable.
		SemanticElementFactory factory = null;

		if (variableContainer instanceof SemanticElement) {
			factory = ((SemanticElement) variableContainer).getFactory();
		}

		Variable variable = createVariable(factory);
		// The name is the first free one of the form variable1, variable2 and so on. With
		// variable1 and variable3 present, this gives variable2.
		variable.setMappedName(getNextAvailableVariableName());
		variable.setAccess("read,write");

		variableContainer.addVariable(variable);

		AbstractVariableTableItemWrapper item = new WPVariableTableItemWrapper(
				parentPropertySection, variablesTable, variable);
		variablesTable.setSelection(item.getTableItem());
		item.editCell(1);

		// The remove button will be enabled only if there is at least one item
		// in the table
		removeButton.setEnabled((variablesTable.getSelectionIndex() != -1));
	}

	/**
	 * Gets the next available variable name.
	 * 
	 * @return the next available variable name
	 */
	private String getNextAvailableVariableName() {
		int itemIndex = 1;
		String variableName = variableDefaultName;

		// Names are checked against the table rows rather than the container. The loop ends
		// because only finitely many rows can match.
		while (hasTableVariableWithName(variableName + itemIndex))
			itemIndex++;

		return variableName + itemIndex;
	}

	/**
	 * Checks for table variable with name.
	 * 
	 * @param variableName
	 *            the variable name
	 * @return true, if successful
	 */
	private boolean hasTableVariableWithName(String variableName) {
		boolean result = false;

		for (int index = 0, count = variablesTable.getItemCount(); index < count; index++) {
			AbstractVariableTableItemWrapper item = (AbstractVariableTableItemWrapper) variablesTable
					.getItem(index).getData();
			Variable variable = item.getVariable();
			if (variableName.equals(variable.getMappedName())) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Handle remove button selected.
	 */
	private void handleRemoveButtonSelected() {
		// This assumes a row is selected. The remove button is enabled only while
		// getSelectionIndex is not -1.
		AbstractVariableTableItemWrapper item = (AbstractVariableTableItemWrapper) variablesTable
				.getItem(variablesTable.getSelectionIndex()).getData();
		variableContainer.removeVariable(item.getVariable());
		// The table is rebuilt from the container, so the removed variable's row disappears and
		// the remaining rows are recreated.
		refreshTable();

		// When an item is removed, then the remove button will be either
		// disabled, or will execute the remove action for the next selected
		// table item
		removeButton.setEnabled((variablesTable.getSelectionIndex() != -1));
	}

	/**
	 * Refresh table.
	 */
	private void refreshTable() {
		int index = 0;

		variablesTable.removeAll();
		Variable[] variables = variableContainer.getVariables();

		// A null variables array is treated as empty, which leaves the table blank and the remove
		// button disabled.
		if (variables != null) {
			for (index = 0; index < variables.length; index++) {
				AbstractVariableTableItemWrapper item = new WPVariableTableItemWrapper(
						parentPropertySection, variablesTable, variables[index]);
				// Each new row is selected as it is added. After the loop the last variable is
				// selected, so remove is enabled whenever any row exists.
				variablesTable.setSelection(item.getTableItem());
			}
		}

		// The remove button will be enabled only if there is at least one item
		// in the table
		removeButton.setEnabled((variablesTable.getSelectionIndex() != -1));
	}

	/**
	 * Handle variables table selected.
	 * 
	 * @param e
	 *            the e
	 */
	private void handleVariablesTableSelected(SelectionEvent e) {
		// The remove button will be enabled only if there is at least one item
		// in the table
		removeButton.setEnabled((variablesTable.getSelectionIndex() != -1));
	}

	public VariableContainer getVariableContainer() {
		return variableContainer;
	}

	/**
	 * Creates the variable.
	 * 
	 * @param factory
	 *            the factory
	 * @return the variable
	 */
	private Variable createVariable(SemanticElementFactory factory) {
		if (factory == null)
			return new Variable();
		// Creating through the factory by id yields the element type the container's factory maps
		// to variables.
		return (Variable) factory.createById("org.jbpm.gd.jpdl.variable");
	}
}
