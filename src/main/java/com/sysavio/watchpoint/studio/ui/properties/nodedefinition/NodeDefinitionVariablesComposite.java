/*
 * Builds the property-sheet widgets for listing and editing the variables of an
 * IMessageNodeContainer: a label, a table, and Add and Remove buttons placed with FormData. The
 * static create methods fill the fields and then call the private create() to build the widgets;
 * setMessageNodeContainer must be called after that to fill the table and attach listeners. Table
 * rows are expected to carry their variable wrapper as item data, which the name check and the
 * Remove handler cast back. Add and Remove change the container first and then the table, and in
 * the template editor both buttons are disabled and required variables are shown as disabled rows.
 */
package com.sysavio.watchpoint.studio.ui.properties.nodedefinition;

import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.properties.AbstractVariableTableItemWrapper;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import com.sysavio.watchpoint.studio.ui.properties.WPVariableTableCellClickedResolver;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.nodedefinition.TemplateRequiredVariableFinder;

import java.util.List;
import java.util.Set;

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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.jpdl.util.AutoResizeTableLayout;

/**
 * One instance is registered as selection listener on both buttons and on the table, and
 * widgetSelected tells the sources apart by comparing the event widget.
 */
public class NodeDefinitionVariablesComposite implements SelectionListener {
	private FormToolkit widgetFactory;
	private Composite parent;

	// UI elements
	private Label messageLabel;
	private Table variablesTable;
	private Button addButton;
	private Button removeButton;

	private IMessageNodeContainer messageNodeContainer;

	/**
	 * Built over variablesTable in create(), and attached and detached as a mouse listener
	 * together with the selection listeners.
	 */
	private WPVariableTableCellClickedResolver resolver;
	private AbstractPropertySection parentPropertySection;

	/**
	 * Prefix for generated names; getNextAvailableVariableName appends a counter, giving names
	 * such as "variable1".
	 */
	private String variableDefaultName = "variable";

	// column titles for the table
	private String[] columnTitles = null;

	/**
	 * Create an instance of {@link NodeDefinitionVariablesComposite} specifying
	 * the column titles to use in the table
	 *
	 * @param section			property section
	 * @param widgetFactory     widget factory
	 * @param composite         parent Composite
	 * @param readOnly			not used
	 * @param columnTitles      Column titles to be used in the table
	 * @return					{@link NodeDefinitionVariablesComposite}
	 */
	public static NodeDefinitionVariablesComposite create(AbstractPropertySection section, FormToolkit widgetFactory,
			Composite composite, boolean readOnly,
			String[] columnTitles) {
		NodeDefinitionVariablesComposite nodeDefinitionVariablesComposite = new NodeDefinitionVariablesComposite();
		nodeDefinitionVariablesComposite.parentPropertySection = section;
		nodeDefinitionVariablesComposite.widgetFactory = widgetFactory;
		nodeDefinitionVariablesComposite.parent = composite;
		// At least five titles are needed, because initializeStartTableColumns reads indexes 0 to
		// 4.
		nodeDefinitionVariablesComposite.columnTitles = columnTitles;
		// Must run after the fields above are set, since widget creation uses parent,
		// widgetFactory and columnTitles.
		nodeDefinitionVariablesComposite.create();
		return nodeDefinitionVariablesComposite;
	}

	/**
	 * Create an instance of {@link NodeDefinitionVariablesComposite}
	 *
	 * @param section			property section
	 * @param widgetFactory     widget factory
	 * @param composite         parent Composite
	 * @return {@link NodeDefinitionVariablesComposite}
	 */
	public static NodeDefinitionVariablesComposite create(AbstractPropertySection section, FormToolkit widgetFactory,
			Composite composite) {
		String[] columnTitles = { "Name", "Process Variable", "Attachment", "Type", "Composite Key" };
		// readOnly is passed as false, and the other create method does not read it.
		return create(section, widgetFactory, composite, false, columnTitles);
	}

	/**
	 * Constructor
	 */
	private NodeDefinitionVariablesComposite() {
	}

	/**
	 * Sets the container containing variables and refreshes the table.
	 *
	 * @param messageNodeContainer Container containing variables to be
	 *                             displayed / edited using this composite
	 */
	public void setMessageNodeContainer(IMessageNodeContainer messageNodeContainer) {
		// Removing first means repeated calls never register this instance twice, and the table is
		// cleared with no listeners attached.
		unhookListeners();
		this.messageNodeContainer = messageNodeContainer;
		// Leaves an empty table and both buttons disabled, which is the final state when the
		// container is null.
		clearControls();

		if (messageNodeContainer != null) {
			updateControls();
			hookListeners();
		}
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// not used
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {

		// Selection events from the table also reach this method, but they match neither branch.
		if (e.widget == addButton) {
			handleAddButtonSelected();
		} else if (e.widget == removeButton) {
			handleRemoveButtonSelected();
		}
	}

	/**
	 * Return the messageNodeContainer
	 *
	 * @return Returns the messageNodeContainer.
	 */
	public IMessageNodeContainer getVariableContainer() {
		return messageNodeContainer;
	}

	// hooks all needed listeners for the table
	private void hookListeners() {
		addButton.addSelectionListener(this);
		removeButton.addSelectionListener(this);
		variablesTable.addSelectionListener(this);
		// The resolver receives mouse clicks on the table cells.
		variablesTable.addMouseListener(resolver);
	}

	// unhooks all needed listeners for the table
	private void unhookListeners() {
		addButton.removeSelectionListener(this);
		removeButton.removeSelectionListener(this);
		variablesTable.removeSelectionListener(this);
		variablesTable.removeMouseListener(resolver);
	}

	// clears the UI components
	private void clearControls() {
		variablesTable.removeAll();
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
	}

	// enables the add button and fills the table
	// this is done when a messageNodeContainer is set
	private void updateControls() {
		addButton.setEnabled(true);
		refreshTable();
	}

	private void create() {
		// Every widget is created before any layout data is set, because the FormAttachments below
		// point at each other, for example the table's right edge at removeButton.
		messageLabel = widgetFactory.createLabel(parent, "Define the used variables :");
		variablesTable = widgetFactory.createTable(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		addButton = widgetFactory.createButton(parent, "Add", SWT.PUSH);
		removeButton = widgetFactory.createButton(parent, "Remove", SWT.PUSH);
		resolver = new WPVariableTableCellClickedResolver(variablesTable);
		// Stays disabled until a row is selected.
		removeButton.setEnabled(false);

		messageLabel.setLayoutData(createMessageLabelLayoutData());
		variablesTable.setLayoutData(createVariablesTableLayoutData());
		addButton.setLayoutData(createAddButtonLayoutData());
		removeButton.setLayoutData(createRemoveButtonLayoutData());
		initializeVariablesTable();
	}

	private void initializeVariablesTable() {
		variablesTable.setHeaderVisible(true);
		variablesTable.setLinesVisible(true);
		// This must be a TableLayout, because initializeStartTableColumns casts getLayout() to
		// TableLayout to add column weights.
		variablesTable.setLayout(new AutoResizeTableLayout(variablesTable));
		initializeStartTableColumns();
	}

	private void initializeStartTableColumns() {
		TableLayout layout = (TableLayout) variablesTable.getLayout();

		// Added column
		TableColumn addedCol = new TableColumn(variablesTable, SWT.CENTER);
		addedCol.setText("");
		// Weight 0 gives this blank leading column no share of the width. Of the total weight 55,
		// the other columns get 10 each and Composite Key gets 15.
		layout.addColumnData(new ColumnWeightData(0));

		// Map name column
		TableColumn mappedNameCol = new TableColumn(variablesTable, SWT.LEFT);
		mappedNameCol.setText(columnTitles[0]); // "Name"
		// Because of the blank first column, Name is column index 1, the column that
		// handleAddButtonSelected opens for editing.
		layout.addColumnData(new ColumnWeightData(10));

		TableColumn col = new TableColumn(variablesTable, SWT.LEFT);
		col.setText(columnTitles[1]); // "Process Variable"
		layout.addColumnData(new ColumnWeightData(10));

		TableColumn col1 = new TableColumn(variablesTable, SWT.CENTER);
		col1.setText(columnTitles[2]); // Attachment
		layout.addColumnData(new ColumnWeightData(10));

		TableColumn col2 = new TableColumn(variablesTable, SWT.CENTER);
		col2.setText(columnTitles[3]); // Type
		layout.addColumnData(new ColumnWeightData(10));

		TableColumn col3 = new TableColumn(variablesTable, SWT.CENTER);
		col3.setText(columnTitles[4]); // Composite Key
		layout.addColumnData(new ColumnWeightData(15));
	}

	private FormData createMessageLabelLayoutData() {
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		return formData;
	}

	private FormData createVariablesTableLayoutData() {
		FormData formData = new FormData();
		// The table sits 5 px below the label, runs down to 5 px above the bottom, ends 5 px left
		// of the buttons, and asks for a width of 500.
		formData.top = new FormAttachment(messageLabel, 5);
		formData.left = new FormAttachment(0, 5);
		formData.bottom = new FormAttachment(100, -5);
		formData.right = new FormAttachment(removeButton, -5);
		formData.width = 500;
		return formData;
	}

	private FormData createAddButtonLayoutData() {
		FormData formData = new FormData();
		// The Add button's top lines up with the table's top, its left edge lines up with the
		// Remove button's left edge, and its right edge sits 5 px in from the parent.
		formData.top = new FormAttachment(variablesTable, 0);
		formData.top.alignment = SWT.TOP;
		formData.left = new FormAttachment(removeButton, 0);
		formData.left.alignment = SWT.LEFT;
		formData.right = new FormAttachment(100, -5);
		return formData;
	}

	private FormData createRemoveButtonLayoutData() {
		FormData formData = new FormData();
		// The Remove button sits 5 px below Add, on the same right margin.
		formData.top = new FormAttachment(addButton, 5);
		formData.right = new FormAttachment(100, -5);
		return formData;
	}

	// handles add button selection
	private void handleAddButtonSelected() {
		SemanticElementFactory factory = null;
		// A factory is used only when the container is a SemanticElement; otherwise createVariable
		// builds a plain WPVariable.
		if (messageNodeContainer instanceof SemanticElement) {
			factory = ((SemanticElement) messageNodeContainer).getFactory();
		}

		WPVariable variable = createVariable(factory);
		// New variables get a unique default name, read and write access, and the string type.
		variable.setMappedName(getNextAvailableVariableName());
		variable.setAccess("read,write");
		variable.setType(DataType.STRING.toString());

		// The variable is added to the model before its row is built, so the row is attached to a
		// variable the container already holds.
		messageNodeContainer.addVariable(variable);

		// The new row is appended directly rather than through refreshTable. It is then selected,
		// and its Name cell is opened for editing.
		AbstractVariableTableItemWrapper wrapper = new NodeDefinitionVariableTableItemWrapper(
				parentPropertySection,
				variablesTable, variable,
				messageNodeContainer);
		variablesTable.setSelection(wrapper.getTableItem());
		wrapper.editCell(1);

		removeButton.setEnabled(variablesTable.getSelectionIndex() != -1);
	}

	private String getNextAvailableVariableName() {
		String format = variableDefaultName;
		String s = format;

		int count = 1;
		boolean found = true;
		// Counts upward from 1 until a name is free. For example, with rows variable1 and
		// variable3, variable1 is taken, variable2 is free, so "variable2" is returned.
		while (found) {
			found = hasTableVariableWithName(s + count);
			if (found)
				count++;
		}

		String newName = s + count;

		return newName;
	}

	private boolean hasTableVariableWithName(String name) {
		boolean hasVariableWithName = false;

		// Only table rows are checked, not the container directly. The scan does not stop early,
		// so a match at any row sets the flag.
		TableItem[] items = variablesTable.getItems();
		int numberOfItems = variablesTable.getItemCount();
		for (int index = 0; index < numberOfItems; index++) {
			AbstractVariableTableItemWrapper wrapper = (AbstractVariableTableItemWrapper) items[index].getData();
			WPVariable variable = (WPVariable) wrapper.getVariable();
			if (name.equals(variable.getMappedName())) {
				hasVariableWithName = true;
			}

		}
		return hasVariableWithName;
	}

	// handles remove button selection
	private void handleRemoveButtonSelected() {
		// This relies on Remove being enabled only when a row is selected, because getItem(-1)
		// throws.
		TableItem item = variablesTable.getItem(variablesTable.getSelectionIndex());
		AbstractVariableTableItemWrapper wrapper = (AbstractVariableTableItemWrapper) item.getData();
		// The variable is removed from the container by its mapped name, and the table is then
		// rebuilt from the container.
		messageNodeContainer.removeVariable(wrapper.getVariable().getMappedName());
		refreshTable();

		removeButton.setEnabled(variablesTable.getSelectionIndex() != -1);
	}

	// refresh all the variables from our messageNodeContainer
	@SuppressWarnings("unchecked")
	private void refreshTable() {
		variablesTable.removeAll();

		List<WPVariable> variables = messageNodeContainer.getVariables();
		Set<String> requiredVariables = null;
		// Only in the template editor is the container cast to NodeDefinition and asked for its
		// required variable names. Rows whose mapped name is in that set are created disabled.
		if (parentPropertySection.getPart() instanceof WatchPointTemplateEditor) {
			requiredVariables = (new TemplateRequiredVariableFinder()).getRequiredVariableNames((NodeDefinition) messageNodeContainer);
		}
		if (variables != null) {
			for (WPVariable variable : variables) {
				boolean disabled = false;
				if (null != requiredVariables) {
					disabled = requiredVariables.contains(variable.getMappedName());
				}
				AbstractVariableTableItemWrapper wrapper = new NodeDefinitionVariableTableItemWrapper(parentPropertySection,
						variablesTable,
						variable,
						messageNodeContainer, disabled);
				// Each new row is selected in turn, so after the loop the last row is selected and
				// the Remove button can be enabled.
				variablesTable.setSelection(wrapper.getTableItem());
			}
		}
		// In the template editor both buttons are forced off, which also overrides the enabling
		// done by updateControls.
		if (parentPropertySection.getPart() instanceof WatchPointTemplateEditor) {
			// disable add and remove buttons when we are in template mode
			removeButton.setEnabled(false);
			addButton.setEnabled(false);
		} else {
			removeButton.setEnabled(variablesTable.getSelectionIndex() != -1);
		}
	}

	// creates a variable
	private WPVariable createVariable(SemanticElementFactory factory) {
		if (factory == null) {
			return new WPVariable();
		}
		else {
			// The factory builds the element registered under this id, and the result is cast to
			// WPVariable.
			return (WPVariable) factory.createById("org.jbpm.gd.jpdl.variable");
		}
	}
}
