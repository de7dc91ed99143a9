/*
 * Builds the property-sheet editor for a message container: two variable tables from
 * AbstractMessageContainerComposite, one for outgoing and one for incoming variables, each with
 * its own Add and Remove button. The static create methods call init to store the column titles
 * and then create to build the widgets. setMessageContainer binds a model, clears the controls,
 * fills them and registers this object again as the buttons' selection listener. widgetSelected
 * sends button clicks to handlers that change the container and then either append a row or
 * rebuild both tables from the model through refreshTables.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.jbpm.gd.common.model.SemanticElementFactory;

public class MessageContainerComposite
        extends AbstractMessageContainerComposite
{
    // Members
    protected IMessageContainer messageContainer;

    // Members
    private String[] outColumnTitles = null;
    /**
     * Column titles are read by index: the outgoing array needs at least four entries and the
     * incoming one at least three, or column setup throws ArrayIndexOutOfBoundsException.
     */
    private String[] inColumnTitles = null;

    // Buttons
    private Button addOutVarButton;
    private Button removeOutVarButton;
    private Button addInVarButton;
    private Button removeInVarButton;

    /**
     * init runs before create so the title arrays are in place before any widget is built; the
     * returned composite has no container until setMessageContainer is called.
     */
    public static MessageContainerComposite create(FormToolkit widgetFactory, Composite parent, String[] outColumnTitles, String[] inColumnTitles)
    {
        MessageContainerComposite composite = new MessageContainerComposite();
        composite.init(widgetFactory, outColumnTitles, inColumnTitles);
        composite.create(parent);
        return composite;
    }

    public static MessageContainerComposite create(FormToolkit widgetFactory, Composite parent)
    {
        // Default titles give four outgoing and three incoming columns, matching what the two
        // initialize methods build after the leading empty column.
        return create(widgetFactory, parent, new String[] { "Name", "Attachment", "Value", "Constant" }, new String[] { "Name", "Process variable", "Composite Key" });
    }

    protected void init(FormToolkit widgetFactory, String[] outColumnTitles, String[] inColumnTitles)
    {
        super.init(widgetFactory);
        this.outColumnTitles = outColumnTitles;
        this.inColumnTitles = inColumnTitles;
    }

    @Override
    protected void create(Composite parent)
    {
        super.create(parent);
        // Both buttons of a pair are created before either gets layout data, because each Add
        // layout attaches to its Remove button and each Remove layout attaches to its Add button.
        addOutVarButton = widgetFactory.createButton(parent, "Add", SWT.PUSH);
        removeOutVarButton = widgetFactory.createButton(parent, "Remove", SWT.PUSH);
        addOutVarButton.setLayoutData(createAddOutButtonLayoutData());
        removeOutVarButton.setLayoutData(createRemoveOutButtonLayoutData());

        addInVarButton = widgetFactory.createButton(parent, "Add", SWT.PUSH);
        removeInVarButton = widgetFactory.createButton(parent, "Remove", SWT.PUSH);
        addInVarButton.setLayoutData(createAddInButtonLayoutData());
        removeInVarButton.setLayoutData(createRemoveInButtonLayoutData());
    }

    /**
     * Handle the button selection.
     * 
     * @param e
     */
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Add or remove a out variable
        if (e.widget == addOutVarButton)
        {
            // Buttons are matched by identity; a selection from any other widget falls through
            // every branch and does nothing here.
            handleAddOutVarButtonSelected();
        }
        else if (e.widget == removeOutVarButton)
        {
            handleRemoveOutVarButtonSelected();
        }

        // Add or remove a in variable
        else if (e.widget == addInVarButton)
        {
            handleAddInVarButtonSelected();
        }
        else if (e.widget == removeInVarButton)
        {
            handleRemoveInVarButtonSelected();
        }
    }

    /**
     * Set the current message container.
     * 
     * @param messageContainer
     *            The messageContainer object whose variables are shown in this
     *            composite.
     */
    public void setMessageContainer(IMessageContainer messageContainer)
    {
        // Listeners are removed before the model changes and added again only after the controls
        // are filled, so each button ends up with this listener registered once per call.
        unhookListeners();

        this.messageContainer = messageContainer;
        // clearControls disables all four buttons, so with a null container every button stays
        // disabled and no listeners are hooked.
        clearControls();
        if (messageContainer != null)
        {
            // Update the contents of the controls with the values from the
            // messageContainer object.
            updateControls();

            // Add listeners to input controls.
            hookListeners();

            // Set the adding button only if there is an uid for the
            // MessageContainer
            boolean notEmptyUid = messageContainer.getUid() != null && messageContainer.getUid().length() > 0;
            // This overrides the enabling done in updateControls: a uid of null or "" leaves both
            // Add buttons disabled, while a uid such as "m1" keeps them enabled.
            addOutVarButton.setEnabled(notEmptyUid);
            addInVarButton.setEnabled(notEmptyUid);
        }
    }

    /**
     * Add listeners to input controls.
     */
    @Override
    protected void hookListeners()
    {
        super.hookListeners();
        addOutVarButton.addSelectionListener(this);
        removeOutVarButton.addSelectionListener(this);
        addInVarButton.addSelectionListener(this);
        removeInVarButton.addSelectionListener(this);
    }

    /**
     * Remove listeners to input controls.
     */
    @Override
    protected void unhookListeners()
    {
        super.unhookListeners();
        addOutVarButton.removeSelectionListener(this);
        removeOutVarButton.removeSelectionListener(this);
        addInVarButton.removeSelectionListener(this);
        removeInVarButton.removeSelectionListener(this);

    }

    /**
     * Clear the composite UI controls.
     */
    @Override
    protected void clearControls()
    {
        super.clearControls();
        // The Remove buttons become enabled again only through refreshTables or the add handlers,
        // once a row is selected.
        addOutVarButton.setEnabled(false);
        removeOutVarButton.setEnabled(false);
        addInVarButton.setEnabled(false);
        removeInVarButton.setEnabled(false);
    }

    /** @see AbstractMessageContainerComposite#updateControls() */
    @Override
    protected void updateControls()
    {
        // The Add buttons are enabled before the inherited update runs; setMessageContainer may
        // turn them off again afterwards, depending on the uid.
        addOutVarButton.setEnabled(true);
        addInVarButton.setEnabled(true);
        super.updateControls();
    }

    /** @see AbstractMessageContainerComposite#initializeOutTableColumns() */
    @Override
    protected void initializeOutTableColumns()
    {
        // The cast requires the table to use a TableLayout. The titled columns share the width in
        // the ratio 15:9:12:12, and the leading empty column has weight 0, so it gets no share.
        TableLayout layout = (TableLayout) outVariablesTable.getLayout();
        // Leading empty column with zero weight.
        new TableColumn(outVariablesTable, SWT.CENTER).setText("");
        layout.addColumnData(new ColumnWeightData(0));

        TableColumn nameColumn = new TableColumn(outVariablesTable, SWT.LEFT);
        // Column index 1 is the name column, which the add handlers open for editing with
        // editCell(1).
        nameColumn.setText(outColumnTitles[0]);
        nameColumn.pack();
        layout.addColumnData(new ColumnWeightData(15));

        TableColumn attachmentColumn = new TableColumn(outVariablesTable, SWT.LEFT);
        attachmentColumn.setText(outColumnTitles[1]);
        attachmentColumn.setAlignment(SWT.CENTER);
        attachmentColumn.pack();
        layout.addColumnData(new ColumnWeightData(9));

        TableColumn variableNameColumn = new TableColumn(outVariablesTable, SWT.CENTER);
        variableNameColumn.setText(outColumnTitles[2]);
        variableNameColumn.pack();
        layout.addColumnData(new ColumnWeightData(12));

        TableColumn constantValueColumn = new TableColumn(outVariablesTable, SWT.CENTER);
        constantValueColumn.setText(outColumnTitles[3]);
        constantValueColumn.pack();
        layout.addColumnData(new ColumnWeightData(12));
    }

    /** @see AbstractMessageContainerComposite#initializeInTableColumns() */
    @Override
    protected void initializeInTableColumns()
    {
        // The incoming table's titled columns share the width in the ratio 14:14:6, after an empty
        // leading column of weight 0.
        TableLayout layout = (TableLayout) inVariablesTable.getLayout();
        // Leading empty column with zero weight.
        new TableColumn(inVariablesTable, SWT.CENTER).setText("");
        layout.addColumnData(new ColumnWeightData(0));

        TableColumn nameColumn = new TableColumn(inVariablesTable, SWT.LEFT);
        nameColumn.setText(inColumnTitles[0]);
        nameColumn.pack();
        layout.addColumnData(new ColumnWeightData(14));

        TableColumn processVariableColumn = new TableColumn(inVariablesTable, SWT.LEFT);
        processVariableColumn.setText(inColumnTitles[1]);
        processVariableColumn.pack();
        layout.addColumnData(new ColumnWeightData(14));

        TableColumn compositeKeyColumn = new TableColumn(inVariablesTable, SWT.CENTER);
        compositeKeyColumn.setText(inColumnTitles[2]);
        compositeKeyColumn.pack();
        layout.addColumnData(new ColumnWeightData(6));
    }

    /**
     * Initial load and refresh of table rows.
     */
    @Override
    protected void refreshTables()
    {
        // Both tables are rebuilt from the model on each call. Outgoing rows come from the
        // outgoing variables and then from the constant names; incoming rows come from the
        // incoming variables and then from the composite-key names.
        outVariablesTable.removeAll();
        AbstractVariableTableItemWrapper wrapper;
        WPVariable variable;

        // Create the regular (not constant) out variables editable rows
        for (WPVariable wpVariable : messageContainer.getOutgoingVariables())
        {
            wrapper = new EditableOutVarTableItemWrapper(outVariablesTable, wpVariable, messageContainer);
            // Each new row is selected in turn, so after the loops the last row of each table is
            // the selection.
            outVariablesTable.setSelection(wrapper.getTableItem());
        }

        // Create the constants out variables editable rows
        for (String name : messageContainer.getConstants().keySet())
        {
            // A constant row is backed by a fresh variable that is not added to the container. Its
            // mapped name is the constant's key and its access is "read", like an outgoing
            // variable.
            variable = createVariable(messageContainer.getFactory());
            variable.setMappedName(name);
            variable.setAccess("read");

            // Create the constant editable row
            wrapper = new EditableOutVarTableItemWrapper(outVariablesTable, variable, messageContainer);
            // Prepare the table for the next entry.
            outVariablesTable.setSelection(wrapper.getTableItem());
        }

        inVariablesTable.removeAll();

        // Create the in variables
        for (WPVariable wpVariable : messageContainer.getIncomingVariables())
        {
            wrapper = new EditableInVarTableItemWrapper(inVariablesTable, wpVariable, messageContainer);
            inVariablesTable.setSelection(wrapper.getTableItem());
        }

        // Create the composite_key in variables
        for (String name : messageContainer.getCompositeKeys().keySet())
        {
            // A composite-key row likewise gets a fresh, unregistered variable named after the
            // key, with access "write".
            variable = createVariable(messageContainer.getFactory());
            variable.setMappedName(name);
            variable.setAccess("write");

            // Create the composite_key in variable
            wrapper = new EditableInVarTableItemWrapper(inVariablesTable, variable, messageContainer);
            // Prepare the table for the next entry.
            inVariablesTable.setSelection(wrapper.getTableItem());
        }

        // Because the last row is always selected, each Remove button ends up enabled exactly when
        // its table has at least one row; an empty table leaves the index at -1 and the button
        // disabled.
        removeOutVarButton.setEnabled(outVariablesTable.getSelectionIndex() != -1);
        removeInVarButton.setEnabled(inVariablesTable.getSelectionIndex() != -1);
    }

    // Internals
    private FormData createAddOutButtonLayoutData()
    {
        // Add sits beside the outgoing table with its top aligned to the table's top. Its left
        // edge follows the Remove button's left edge, and its right edge is 5 pixels from the
        // parent's right, so both buttons get the same horizontal span.
        FormData data = new FormData();
        data.top = new FormAttachment(outVariablesTable, 0);
        data.top.alignment = SWT.TOP;
        data.left = new FormAttachment(removeOutVarButton, 0);
        data.left.alignment = SWT.LEFT;
        data.right = new FormAttachment(100, -5);
        return data;
    }

    private FormData createRemoveOutButtonLayoutData()
    {
        FormData data = new FormData();
        // Remove sits 5 pixels below the Add button and shares its right edge.
        data.top = new FormAttachment(addOutVarButton, 5);
        data.right = new FormAttachment(100, -5);
        return data;
    }

    private FormData createAddInButtonLayoutData()
    {
        // Same arrangement as the outgoing pair, but beside the incoming table and 4 pixels from
        // the right edge.
        FormData data = new FormData();
        data.top = new FormAttachment(inVariablesTable, 0);
        data.top.alignment = SWT.TOP;
        data.left = new FormAttachment(removeInVarButton, 0);
        data.left.alignment = SWT.LEFT;
        data.right = new FormAttachment(100, -4);
        return data;
    }

    private FormData createRemoveInButtonLayoutData()
    {
        FormData data = new FormData();
        data.top = new FormAttachment(addInVarButton, 5);
        data.right = new FormAttachment(100, -4);
        return data;
    }

    private void handleAddOutVarButtonSelected()
    {
        // Create the variable
        WPVariable variable = createVariable(messageContainer.getFactory());
        // Pick a name not yet used in either table.
        variable.setMappedName(getNextAvailableVariableName());
        // Outgoing variables are marked "read"; incoming ones get "write".
        variable.setAccess("read");

        // The variable enters the model before its row is built, so the row appears without a full
        // refreshTables.
        messageContainer.addVariable(variable);

        EditableOutVarTableItemWrapper wrapper = new EditableOutVarTableItemWrapper(outVariablesTable, variable, messageContainer);
        // Prepare the table for the next entry.
        outVariablesTable.setSelection(wrapper.getTableItem());
        // Selecting the new row and opening cell 1, the name column, lets the user rename the
        // generated "variableN" right away.
        wrapper.editCell(1);
        removeOutVarButton.setEnabled(outVariablesTable.getSelectionIndex() != -1);
    }

    private void handleRemoveOutVarButtonSelected()
    {
        // This needs a selected row, whose data must be an EditableOutVarTableItemWrapper;
        // getSelectionIndex returns -1 when nothing is selected, and getItem(-1) would throw.
        EditableOutVarTableItemWrapper wrapper = (EditableOutVarTableItemWrapper) outVariablesTable.getItem(outVariablesTable.getSelectionIndex()).getData();
        WPVariable variable = (WPVariable) wrapper.getVariable();
        // Remove the constant value
        if (wrapper.isConstant())
        {
            // A constant is removed by setting its value to null under its name, not through
            // removeVariable.
            messageContainer.setConstantValue(variable.getMappedName(), null);
        }
        // Remove the regular out variable
        else
        {
            messageContainer.removeVariable(wrapper.getVariable().getMappedName());
        }
        // The tables are rebuilt from the model instead of removing a single row, so constants and
        // variables are shown again in their normal order.
        refreshTables();
        removeOutVarButton.setEnabled(outVariablesTable.getSelectionIndex() != -1);
    }

    private void handleAddInVarButtonSelected()
    {
        // Create the variable
        WPVariable variable = createVariable(messageContainer.getFactory());
        // Pick a name not yet used in either table.
        variable.setMappedName(getNextAvailableVariableName());
        variable.setAccess("write");
        messageContainer.addVariable(variable);

        EditableInVarTableItemWrapper wrapper = new EditableInVarTableItemWrapper(inVariablesTable, variable, messageContainer);
        // Prepare the table for the next entry.
        inVariablesTable.setSelection(wrapper.getTableItem());
        wrapper.editCell(1);
        removeInVarButton.setEnabled(inVariablesTable.getSelectionIndex() != -1);
    }

    private void handleRemoveInVarButtonSelected()
    {
        // The same precondition applies: a selected incoming row whose data is an
        // EditableInVarTableItemWrapper.
        EditableInVarTableItemWrapper wrapper = (EditableInVarTableItemWrapper) inVariablesTable.getItem(inVariablesTable.getSelectionIndex()).getData();
        WPVariable variable = (WPVariable) wrapper.getVariable();
        // Remove the composite_key value
        if (wrapper.isCompositeKey())
        {
            // A composite key is removed by setting it to null under its name, not through
            // removeVariable.
            messageContainer.setCompositeKey(variable.getMappedName(), null);
        }
        // Remove the regular in variable
        else
        {
            messageContainer.removeVariable(wrapper.getVariable().getMappedName());
        }
        refreshTables();
        removeInVarButton.setEnabled(inVariablesTable.getSelectionIndex() != -1);
    }

    private WPVariable createVariable(SemanticElementFactory factory)
    {
        // The factory is expected to return a WPVariable for this id; any other element type fails
        // the cast with ClassCastException.
        return (WPVariable) factory.createById("org.jbpm.gd.jpdl.variable");
    }

    private String getNextAvailableVariableName()
    {
        // The suffix counts up from 1: if rows "variable1" and "variable2" exist, the loop tests 1
        // and 2, finds 3 free and returns "variable3". Only names shown in the two tables are
        // checked.
        String varName = "variable";
        int suffix = 1;
        while (hasTableVariableWithName(varName + suffix))
        {
            suffix++;
        }
        return varName + suffix;
    }

    private boolean hasTableVariableWithName(String name)
    {
        // Every row of both tables is scanned without stopping early. Each row's data must be an
        // AbstractVariableTableItemWrapper, and a null mapped name never matches because equals is
        // called on the search name.
        boolean ret = false;
        // We have to check in both tables
        int outElements = outVariablesTable.getItemCount();
        for (int i = 0; i < outElements; i++)
        {
            if (name.equals(((AbstractVariableTableItemWrapper) outVariablesTable.getItem(i).getData()).getVariable().getMappedName()))
                ret = true;
        }
        int inElements = inVariablesTable.getItemCount();
        for (int i = 0; i < inElements; i++)
        {
            if (name.equals(((AbstractVariableTableItemWrapper) inVariablesTable.getItem(i).getData()).getVariable().getMappedName()))
                ret = true;
        }

        return ret;
    }
}
