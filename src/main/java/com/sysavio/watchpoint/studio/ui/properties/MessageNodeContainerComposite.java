/*
 * Table editor for a message node container: outgoing and incoming variable tables built by
 * AbstractMessageContainerComposite, with no add or remove buttons of its own. The create
 * factories store the owning property section, call init to store the titles and then create to
 * build the widgets. setMessageContainer binds the model and refreshes the controls, and
 * refreshTables fills the rows through OutVariableTableItemWrapper and InVariableTableItemWrapper,
 * each of which gets the owning section.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.NameValuePair;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;

public class MessageNodeContainerComposite
        extends AbstractMessageContainerComposite
{
    // Members
    protected IMessageNodeContainer messageContainer;

    // Members
    private String[] outColumnTitles = null;
    private String[] inColumnTitles = null;

    /**
     * The owning section is passed to every row wrapper built in refreshTables; it is set in
     * create before any widget is built.
     */
    private AbstractPropertySection parentPropertySection;

    /**
     * Instances are made through the static create methods, which set the section and the titles
     * before building widgets.
     */
    protected MessageNodeContainerComposite()
    {
        // Do nothing.
    }

    public static MessageNodeContainerComposite create(AbstractPropertySection parentPropertySection, FormToolkit widgetFactory, Composite parent, String[] outColumnTitles,
            String[] inColumnTitles)
    {
        MessageNodeContainerComposite composite = new MessageNodeContainerComposite();
        // The section is assigned before init and create, so it is in place by the time any rows
        // are built.
        composite.parentPropertySection = parentPropertySection;
        composite.init(widgetFactory, outColumnTitles, inColumnTitles);
        composite.create(parent);
        return composite;
    }

    public static MessageNodeContainerComposite create(AbstractPropertySection parentPropertySection, FormToolkit widgetFactory, Composite parent)
    {
        // Default titles: four outgoing columns and three incoming ones, matching the two
        // initialize methods after the empty leading column.
        return create(parentPropertySection, widgetFactory, parent, new String[] { "Name", "Attachment", "Value", "Node Definition Variable" }, new String[] { "Name",
                "Node Definition Variable", "Composite Key" });
    }

    protected void init(FormToolkit widgetFactory, String[] outColumnTitles, String[] inColumnTitles)
    {
        super.init(widgetFactory);
        this.outColumnTitles = outColumnTitles;
        this.inColumnTitles = inColumnTitles;
    }

    public IMessageNodeContainer getMessageContainer()
    {
        return messageContainer;
    }

    /**
     * Set the current message container.
     * 
     * @param messageContainer
     *            The messageContainer object whose variables are shown in this
     *            composite.
     */
    public void setMessageContainer(IMessageNodeContainer messageContainer)
    {
        // Listeners are removed before the model changes and hooked again only for a non-null
        // container, so a null container leaves the controls cleared and unhooked.
        unhookListeners();

        this.messageContainer = messageContainer;
        clearControls();
        if (messageContainer != null)
        {
            // Update the contents of the controls with the values from the
            // messageContainer object.
            updateControls();

            // Add listeners to input controls.
            hookListeners();
        }
    }

    /** @see AbstractMessageContainerComposite#refreshTables() */
    @Override
    protected void refreshTables()
    {
        // Both tables are cleared and rebuilt on each call. Outgoing rows come from the outgoing
        // variables and then from the constants; incoming rows come from the incoming variables
        // and then from the composite-key names.
        outVariablesTable.removeAll();
        OutVariableTableItemWrapper wrapper;

        // Create the regular (not constant) out variables editable rows
        for (WPVariable wpVariable : messageContainer.getOutgoingVariables())
        {
            wrapper = new OutVariableTableItemWrapper(parentPropertySection, outVariablesTable, wpVariable);
            // Each new row is selected in turn, so the last row of each table ends up selected.
            outVariablesTable.setSelection(wrapper.getTableItem());
        }

        // Create the constants out variables editable rows
        for (NameValuePair nvp : messageContainer.getConstants())
        {
            // Create the constant editable row
            wrapper = new OutVariableTableItemWrapper(parentPropertySection, outVariablesTable, nvp.getName(), nvp.getValue());
            // Prepare the table for the next entry.
            outVariablesTable.setSelection(wrapper.getTableItem());
        }

        inVariablesTable.removeAll();
        InVariableTableItemWrapper inWrapper;

        // Create the in variables
        for (WPVariable wpVariable : messageContainer.getIncomingVariables())
        {
            inWrapper = new InVariableTableItemWrapper(parentPropertySection, inVariablesTable, wpVariable, messageContainer);
            inVariablesTable.setSelection(inWrapper.getTableItem());
        }

        // Create the composite_key in variables
        for (String name : messageContainer.getCompositeKeys().keySet())
        {
            // Create the composite_key in variable
            inWrapper = new InVariableTableItemWrapper(parentPropertySection, inVariablesTable, name, messageContainer);
            // Prepare the table for the next entry.
            inVariablesTable.setSelection(inWrapper.getTableItem());
        }
    }

    /** @see AbstractMessageContainerComposite#initializeOutTableColumns() */
    @Override
    protected void initializeOutTableColumns()
    {
        // The cast requires a TableLayout. The titled columns share the width in the ratio
        // 15:9:12:12, and the empty leading column has weight 0.
        TableLayout layout = (TableLayout) outVariablesTable.getLayout();
        // Leading empty column with zero weight.
        new TableColumn(outVariablesTable, SWT.CENTER).setText("");
        layout.addColumnData(new ColumnWeightData(0));

        TableColumn nameColumn = new TableColumn(outVariablesTable, SWT.LEFT);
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

        TableColumn nodeVariableColumn = new TableColumn(outVariablesTable, SWT.CENTER);
        nodeVariableColumn.setText(outColumnTitles[3]);
        nodeVariableColumn.pack();
        layout.addColumnData(new ColumnWeightData(12));
    }

    /** @see AbstractMessageContainerComposite#initializeInTableColumns() */
    @Override
    protected void initializeInTableColumns()
    {
        // The titled incoming columns share the width in the ratio 14:14:6, after an empty leading
        // column of weight 0.
        TableLayout layout = (TableLayout) inVariablesTable.getLayout();
        // Leading empty column with zero weight.
        new TableColumn(inVariablesTable, SWT.CENTER).setText("");
        layout.addColumnData(new ColumnWeightData(0));

        TableColumn nameColumn = new TableColumn(inVariablesTable, SWT.LEFT);
        nameColumn.setText(inColumnTitles[0]);
        nameColumn.pack();
        layout.addColumnData(new ColumnWeightData(14));

        TableColumn nodeVariableColumn = new TableColumn(inVariablesTable, SWT.CENTER);
        nodeVariableColumn.setText(inColumnTitles[1]);
        nodeVariableColumn.pack();
        layout.addColumnData(new ColumnWeightData(14));

        TableColumn compositeKeyColumn = new TableColumn(inVariablesTable, SWT.CENTER);
        compositeKeyColumn.setText(inColumnTitles[2]);
        compositeKeyColumn.pack();
        layout.addColumnData(new ColumnWeightData(6));
    }

}
