/*
 * Lets the user add and remove the protection keys of one IProtectionKeyElement through a
 * two-column table with Add and Remove buttons. The static factory stores the owning section,
 * widget factory, parent and column titles, then builds and lays out the controls.
 * setProtectionKeyElement detaches listeners, clears the table and disables both buttons. Only a
 * non-null element then gets the table refilled, Add enabled and listeners reattached. Add appends
 * a new key to the model and opens its cell for editing. Remove deletes the selected row's key and
 * rebuilds the table from the model.
 */
package com.sysavio.watchpoint.studio.ui.properties.template;

import com.sysavio.watchpoint.studio.ui.model.IProtectionKeyElement;
import com.sysavio.watchpoint.studio.ui.model.ProtectionKey;

import java.util.Iterator;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.jbpm.gd.jpdl.util.AutoResizeTableLayout;

/**
 * Configuration composite for the protection keys of an element.
 */
public class PKContainerConfigurationComposite implements
        SelectionListener
{
    /**
     * Creates the PKContainerConfigurationComposite 
     * 
     * @param parentPropertySection the owning property section
     * @param widgetFactory the widget factory
     * @param parent the parent widget
     * @param columnTitles the titles of the table columns
     * @return the PKContainerConfigurationComposite
     */
    public static PKContainerConfigurationComposite create(
            AbstractPropertySection parentPropertySection,
            FormToolkit widgetFactory, 
            Composite parent,
            String[] columnTitles)
    {
        PKContainerConfigurationComposite pkContainerConfigurationComposite = new PKContainerConfigurationComposite();
        pkContainerConfigurationComposite.parentPropertySection = parentPropertySection;
        pkContainerConfigurationComposite.widgetFactory = widgetFactory;
        pkContainerConfigurationComposite.parent = parent;
        pkContainerConfigurationComposite.columnTitles = columnTitles;
        // create() reads columnTitles, widgetFactory and parent, so they are assigned first.
        pkContainerConfigurationComposite.create();
        return pkContainerConfigurationComposite;
    }
    
    public static PKContainerConfigurationComposite create(
            AbstractPropertySection parentPropertySection,
            FormToolkit widgetFactory, 
            Composite parent)
    {
        // The default overload titles the single data column "Name".
        return create(parentPropertySection, widgetFactory, parent, new String[]{"Name"});
    }
    
    /**
     * Sets the iProtectionKeyElement
     * 
     * @param iProtectionKeyElement the iProtectionKeyElement
     */
    public void setProtectionKeyElement(IProtectionKeyElement iProtectionKeyElement)
    {
        // Detaching first keeps the table rebuild from reaching the handlers. SWT ignores removal
        // of a listener that was never added, so this also works on the first call.
        unhookListeners();
        this.protectionKeyElement = iProtectionKeyElement;
        clearControls();
        // With null, the controls stay empty, both buttons stay disabled and no listeners are
        // attached, so the composite does nothing.
        if (iProtectionKeyElement != null)
        {
            updateControls();
            hookListeners();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e)
    {
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e)
    {
        // Dispatches by source widget, since all three controls share this one listener.
        if (e.widget == addButton)
        {
            handleAddButtonSelected();
        }
        else if (e.widget == removeButton)
        {
            handleRemoveButtonSelected();
        }
        else if(e.widget == pkTable)
        {
        	handlePKTableSelected(e);
        }
    }
    
    /**
     * Lets code outside this class set the Remove state directly, bypassing the selection check
     * the handlers use.
     */
    public void setRemoveButtonEnable(boolean enabled)
    {
        removeButton.setEnabled(enabled);
    }   
    
    private PKContainerConfigurationComposite()
    {
    }
    
    private void hookListeners()
    {
        addButton.addSelectionListener(this);
        removeButton.addSelectionListener(this);
    	pkTable.addSelectionListener(this);
    }
    
    private void unhookListeners()
    {
        addButton.removeSelectionListener(this);
        removeButton.removeSelectionListener(this);
    	pkTable.removeSelectionListener(this);
    }
    
    private void clearControls()
    {
    	pkTable.removeAll();
        addButton.setEnabled(false);
        removeButton.setEnabled(false);
    }
    
    private void updateControls()
    {
        addButton.setEnabled(true);
        refreshTable();
    }
    
    private void create()
    {
    	// initialize controls
        pkLabel = widgetFactory.createLabel(parent, 
        		"Define the protection keys :");
    	pkTable = widgetFactory.createTable(parent,
    			SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL);    	
        addButton = widgetFactory.createButton(parent, 
        		"Add", SWT.PUSH);
    	removeButton = widgetFactory.createButton(parent, 
        		"Remove", SWT.PUSH);
    	removeButton.setEnabled(false);    	
    	// set layout data
        pkLabel.setLayoutData(createMessageLabelLayoutData());        
    	// Layout data is assigned only after all four controls exist because the attachments refer
    	// to one another: the table to the label and Remove, Add to the table and Remove, and
    	// Remove to Add.
    	pkTable.setLayoutData(createPKTableLayoutData());    	
        addButton.setLayoutData(createAddButtonLayoutData());
        removeButton.setLayoutData(createRemoveButtonLayoutData());
        
    	initializePKTable();
    }
    
    private void initializePKTable()
    {
        pkTable.setHeaderVisible(true);
        pkTable.setLinesVisible(true);
        // initializeTaskTableColumns casts this layout to TableLayout, so it must be installed
        // before the columns are added.
        pkTable.setLayout(new AutoResizeTableLayout(pkTable));
        initializeTaskTableColumns();
    }
    
    private void initializeTaskTableColumns()
    {
        TableLayout layout = (TableLayout)pkTable.getLayout();

        // create 'empty' icon column
        TableColumn column = new TableColumn(pkTable, SWT.CENTER);
        column.setText("");
        // Weight 0 gives the leading blank column no share of the width under the weight layout.
        layout.addColumnData(new ColumnWeightData(0));

        // create the titled column
        column = new TableColumn(pkTable, SWT.LEFT);
        // Only the first title is used, so extra titles are ignored and an empty array would throw
        // here.
        column.setText(columnTitles[0]);
        ColumnWeightData columnLayoutData = new ColumnWeightData(15);
        columnLayoutData.resizable = false;
        layout.addColumnData(columnLayoutData);
    }
    
    private FormData createMessageLabelLayoutData()
    {
        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(0, 5);
        layoutData.left = new FormAttachment(0, 0);
        layoutData.right = new FormAttachment(100, -5);
        return layoutData;
    }
    
    private FormData createPKTableLayoutData()
    {
        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(pkLabel, 5);
        // The table is indented 85 pixels from the left, fills to 5 pixels above the bottom, and
        // ends 5 pixels left of the Remove button.
        layoutData.left = new FormAttachment(0, 85);
        layoutData.bottom = new FormAttachment(100, -5);
        layoutData.right = new FormAttachment(removeButton, -5);
        return layoutData;
    }
    
    private FormData createAddButtonLayoutData()
    {
        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(pkTable, 0);
        // Add's top edge aligns with the table's top and its left edge with Remove's left edge, so
        // the buttons form a column right of the table. Both end 5 pixels short of 90 percent of
        // the width.
        layoutData.top.alignment = SWT.TOP;
        layoutData.left = new FormAttachment(removeButton, 0);
        layoutData.left.alignment = SWT.LEFT;
        layoutData.right = new FormAttachment(90, -5);
        return layoutData;
    }
    
    private FormData createRemoveButtonLayoutData()
    {
        FormData layoutData = new FormData();
        // Remove sits 5 pixels below Add.
        layoutData.top = new FormAttachment(addButton, 5);
        layoutData.right = new FormAttachment(90, -5);
        return layoutData;
    }
    
    private void handleAddButtonSelected()
    {
        ProtectionKey protectionKey = createProtectionKey();
        protectionKeyElement.addProtectionKey(protectionKey);
        ProtectionKeyTableItemWrapper protectionKeyTableItemWrapper = new ProtectionKeyTableItemWrapper(parentPropertySection, this, pkTable, protectionKey);
        // Programmatic selection in SWT sends no selection event, so the Remove state is updated
        // explicitly below rather than through handlePKTableSelected.
        pkTable.setSelection(protectionKeyTableItemWrapper.getTableItem());
        // Column 1 is the titled column; column 0 is the blank one.
        protectionKeyTableItemWrapper.editCell(1);
        removeButton.setEnabled(pkTable.getSelectionIndex() != -1);
    }   
    
    private void handleRemoveButtonSelected()
    {
        // Assumes a row is selected, since index -1 would make getItem throw. The handlers in this
        // class only enable Remove when the selection index is not -1. Each row's data must be its
        // ProtectionKeyTableItemWrapper for this cast to succeed.
        ProtectionKeyTableItemWrapper protectionKeyTableItemWrapper = (ProtectionKeyTableItemWrapper)
            pkTable.getItem(pkTable.getSelectionIndex()).getData();
        protectionKeyElement.removeProtectionKey(protectionKeyTableItemWrapper.getProtectionKey());
        // Rebuilding from the model drops the removed row. removeAll also clears the selection, so
        // Remove ends up disabled.
        refreshTable();
        removeButton.setEnabled(pkTable.getSelectionIndex() != -1);
    }   	   
    
    private void refreshTable()
    {
        pkTable.removeAll();
        // The model returns a raw Set, so each entry is cast. A null set leaves the table empty,
        // and rows follow the set's iteration order.
        Set protectionKeys = protectionKeyElement.getProtectionKeys();
        if (protectionKeys != null)
        {
            for (Iterator iter = protectionKeys.iterator(); iter.hasNext();)
            {
                ProtectionKey protectionKey = (ProtectionKey) iter.next();
                new ProtectionKeyTableItemWrapper(parentPropertySection, this, pkTable, protectionKey); 
            }
        }
    }
    
 
    private void handlePKTableSelected(SelectionEvent e)
    {
        removeButton.setEnabled(pkTable.getSelectionIndex() != -1);
    }

    
    private ProtectionKey createProtectionKey()
    {
        // The key comes from the bound element's factory, so protectionKeyElement must be
        // non-null. This holds because Add is only listened to after a non-null element is bound.
        return (ProtectionKey)protectionKeyElement
            .getFactory()
            .createById("org.jbpm.gd.jpdl.protectionKey");
    }
    
    private String[] columnTitles = null;
    private FormToolkit widgetFactory;
    private Composite parent;
    private Label pkLabel;
    private Table pkTable;
    private Button addButton;
    private Button removeButton;
    
    private IProtectionKeyElement protectionKeyElement;
    private AbstractPropertySection parentPropertySection;
}
