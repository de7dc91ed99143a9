/*
 * Binds one row of a variable table to a Variable, laying editing controls over the row's cells
 * and writing each change back into the variable. The constructor picks the layout from the
 * table's column count. With eight columns it builds a name text plus required, type, key,
 * show-in-UI and reporting-role controls. Otherwise it builds a process-name combo, filled from
 * the start state's task controller, plus required, type, read and write controls. Selection and
 * focus events come back to widgetSelected and focusLost, which rebuild the access string or set
 * the name, type or mapped name. widgetDisposed detaches and disposes whichever controls were
 * created.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Variable;

public class WPVariableTableItemWrapper 
	extends AbstractVariableTableItemWrapper
	implements DisposeListener, SelectionListener  
{
	/**
	 * keyButton, showInUIButton and reportingRoleButton are created only when the table has eight
	 * columns and stay null otherwise, which is why widgetDisposed null-checks each of them.
	 */
	private Button keyButton;
	/**
	 * Created in both layouts, so widgetDisposed and calculateAccessString use it without a null
	 * check; typeCombo is likewise built in both.
	 */
	private Button requiredButton;
	private Button showInUIButton;
    private Button reportingRoleButton;
    /**
     * readButton and writeButton are created only when the table does not have eight columns, and
     * are null in the eight-column layout.
     */
    private Button readButton;
    private Button writeButton;
    
	private CCombo typeCombo;
    /**
     * The column-2 editor for tables without eight columns; processNameText takes its place in the
     * eight-column layout, so the constructor creates only one of the two.
     */
    private CCombo processNameCombo;
    private Text processNameText;
	/**
	 * Kept so calculateAccessString can re-check the column count and follow the same layout the
	 * constructor chose.
	 */
	private Table table;
	/**
	 * Used by fillVariableCombo to reach the diagram that holds the start state.
	 */
	private AbstractPropertySection parentPropertySection;
	
	public WPVariableTableItemWrapper(AbstractPropertySection parentPropertySection, Table table, Variable variable) {
		super(table,variable);
		this.parentPropertySection = parentPropertySection;
		mappedNameText.setEditable(true);
		this.table = table;
        
        // set name
        tableItem.setText(2, getName());
        
        // The column count is the only layout switch. Exactly eight selects name text (2), key
        // (5), show-in-UI (6) and reporting role (7); any other count selects the name combo (2),
        // read (5) and write (6); required (3) and type (4) are built in both.
        if(table.getColumnCount() == 8) { // Orders.
            initializeNameText(table);
            initializeRequiredButton(table);
            initializeTypeCombo(table);
            initializeKeyButton(table);
            initializeShowInUIButton(table);
            initializeReportingRoleButton(table);
        } else {
            initializeProcessNameCombo(table);
            initializeRequiredButton(table);
            initializeTypeCombo(table);
            initializeReadButton(table);
            initializeWriteButton(table);
        }
        
	}
    
    /**
     * Runs the superclass handling first, then detaches this wrapper from the row and from every
     * control it created. requiredButton and typeCombo are disposed without checks because both
     * layouts create them. The rest exist in one layout only, so they are guarded by null checks,
     * and by isDisposed checks so an already disposed control is not disposed twice.
     */
    public void widgetDisposed(DisposeEvent event) {
        super.widgetDisposed(event);
        tableItem.removeDisposeListener(this);
        requiredButton.removeSelectionListener(this);
        requiredButton.dispose();
        typeCombo.removeSelectionListener(this);
        typeCombo.dispose();
        
        if(keyButton != null) {
            keyButton.removeSelectionListener(this);
            if(!keyButton.isDisposed())
                keyButton.dispose();            
        }
        
        if(showInUIButton != null) {
            showInUIButton.removeSelectionListener(this);
            if(!showInUIButton.isDisposed())
                showInUIButton.dispose();            
        }
        
        if(reportingRoleButton != null) {
            reportingRoleButton.removeSelectionListener(this);
            if(!reportingRoleButton.isDisposed())
                reportingRoleButton.dispose();            
        }
        
        if(readButton != null) {
            readButton.removeSelectionListener(this);
            if(!readButton.isDisposed())
                readButton.dispose();            
        }
        
        if(writeButton != null) {
            writeButton.removeSelectionListener(this);
            if(!writeButton.isDisposed())
                writeButton.dispose();            
        }
        
        // The combo and the name text also carry this wrapper as a focus listener, so that
        // listener is removed too.
        if(processNameCombo != null && !processNameCombo.isDisposed()) {
            processNameCombo.removeSelectionListener(this);
            processNameCombo.removeFocusListener(this);
            processNameCombo.dispose();
        }
        
        if(processNameText != null && !processNameText.isDisposed()) {
            processNameText.removeSelectionListener(this);
            processNameText.removeFocusListener(this);
            processNameText.dispose();
        }    
    }
    
    /**
     * Process events for the controls created by this wrapper.
     */
    public void widgetSelected(SelectionEvent event) {
        // Any of the six checkboxes rebuilds the whole access string from the current state of
        // every button, rather than toggling one flag.
        if(event.widget == keyButton) {
            variable.setAccess(calculateAccessString());
        } else if(event.widget == requiredButton) {
            variable.setAccess(calculateAccessString());
        } else if(event.widget == showInUIButton) {
            variable.setAccess(calculateAccessString());
        } else if(event.widget == reportingRoleButton) {
            variable.setAccess(calculateAccessString());
        } else if(event.widget == readButton) {
            variable.setAccess(calculateAccessString());
        } else if(event.widget == writeButton) {
            variable.setAccess(calculateAccessString());
        } else if(event.widget == typeCombo) {
            variable.setType(typeCombo.getText());
        } else if(event.widget == processNameCombo) {
            // Choosing a combo item renames the variable at once, and applyName redraws column 2
            // from the new name.
            variable.setName(processNameCombo.getText());
            applyName();
        }
    }
    
        
    /**
     * Text edits are committed only when focus leaves the control, not on each keystroke. Each
     * branch writes the model first and then calls its apply method to refresh the row.
     */
    public void focusLost(FocusEvent event) {
        if(event.widget == processNameText) {
            variable.setName(processNameText.getText());
            applyName();
        } else if(event.widget == mappedNameText) {
            variable.setMappedName(mappedNameText.getText());    
            applyMappedName();
        }            
    }

    /**
     * In addition to mapped name editing, this method also provides editing
     * for the process name column.
     */
    public void editCell(int col) {
        // Column 2 opens the name editor here; every column is first passed to the superclass.
        super.editCell(col);
        
        switch(col) {
            case 2:
                editName();
                break;
        }
    }
    
    
    /**
     * Restores the display from the model. applyName hides the name text and resets column 2 from
     * the variable, so text typed but not committed through focusLost is discarded.
     */
    protected void cancelEditing() {
        applyMappedName();
        applyName();
    }  


    /**
     * Maps a null name to an empty string so the cell and the text control never receive null.
     */
    private String getName() {
        return variable.getName() == null ? "" : variable.getName();
    }
    
    
    /**
     * Determines the access string for a variable based
     * upon its state.
     */
    private String calculateAccessString() {
        // Each token is followed by a separator, and the last separator is cut off at the end.
        StringBuffer buf = new StringBuffer();
        
        // purchase order
        if(table.getColumnCount() == 8) {
            // The eight-column layout always grants read and write; only key, show-in-UI and
            // reporting role are optional there.
            buf.append("read,write,");
            
            if(keyButton.getSelection()) {
                buf.append("woKey,");
            }
            if(showInUIButton.getSelection()) {
                buf.append("showInUI,");
            }
            if(reportingRoleButton.getSelection()) {
                buf.append("reportingRole,");
            }
        } else { // assignment
            if(readButton.getSelection()) {
                buf.append("read,");
            } 
            
            if(writeButton.getSelection()) {
                buf.append("write,");
            } 
        }
        
        // required is followed by a space instead of a comma; whichever separator ends the buffer
        // is the one removed.
        if(requiredButton.getSelection()) {
            buf.append("required ");
        }
        
        // Example: eight columns with key and required checked builds "read,write,woKey,required "
        // and returns "read,write,woKey,required". Another layout with only read checked builds
        // "read," and returns "read". Nothing checked returns "".
        return buf.length() == 0 ? "" : buf.substring(0, buf.length() - 1);        
    }
    
    
    /**
     * Hides the name text if it exists (it is null in the combo layout) and redraws column 2 from
     * the variable, so it must run after variable.setName to show a new name.
     */
    protected void applyName() {
        if(processNameText != null) {
            processNameText.setVisible(false);
        }
        
        // update table
        tableItem.setText(2, getName());
    }
    
    
    // --------------------
    // Widget initialization
    // --------------------
    
    private void initializeNameText(Table table) {
        // Pre-filled with the current name; editName shows it, and focusLost commits its contents.
        processNameText = createText(table, 2);
        processNameText.addSelectionListener(this);
        processNameText.addFocusListener(this);
        processNameText.setText(getName());
        processNameText.pack();        
    }
    
    
	private void initializeRequiredButton(Table table){
		requiredButton = createButton(table, 3);
		requiredButton.addSelectionListener(this);
		requiredButton.setSelection(variable.isRequired());
        requiredButton.pack();
	}
    
    
    /**
     * Key, show-in-UI and reporting-role checkboxes fill columns 5 to 7. Each is seeded from the
     * matching flag on the variable.
     */
    private void initializeKeyButton(Table table){
        keyButton = createButton(table,5);
        keyButton.addSelectionListener(this);
        keyButton.setSelection(variable.isWOKey());
        keyButton.pack();
    }
    
    
    private void initializeShowInUIButton(Table table){
        showInUIButton = createButton(table,6);
        showInUIButton.addSelectionListener(this);
        showInUIButton.setSelection(variable.isUIVariable());
        showInUIButton.pack();
    }
    
    
    private void initializeReportingRoleButton(Table table){
        reportingRoleButton = createButton(table,7);
        reportingRoleButton.addSelectionListener(this);
        reportingRoleButton.setSelection(variable.hasReportingRole());
        reportingRoleButton.pack();
    }
    
    
    /**
     * In the other layout, read and write reuse columns 5 and 6, seeded from isReadable and
     * isWritable.
     */
    private void initializeReadButton(Table table){
        readButton = createButton(table, 5);
        readButton.addSelectionListener(this);
        readButton.setSelection(variable.isReadable());
        readButton.pack();
    }
    
    
    private void initializeWriteButton(Table table){
        writeButton = createButton(table, 6);
        writeButton.addSelectionListener(this);
        writeButton.setSelection(variable.isWritable());
        writeButton.pack();
    }
    
    
	private void initializeTypeCombo(Table table){
		typeCombo = createCombo(table, 4);
		typeCombo.addSelectionListener(this);		
        // A missing or empty type is set to STRING in the model itself, so building the row can
        // change the variable before any user edit.
        if(variable.getType() == null || variable.getType().equals("")) {
            variable.setType(DataType.STRING.toString());
        }
        
        // Offers every DataType value, in declaration order.
        for(int i=0;i < DataType.values().length; i++){
            String dataType = DataType.values()[i].toString();
            typeCombo.add(dataType);
        }
        
		// Set after the items are added so the combo shows the variable's current, possibly just
		// defaulted, type.
		typeCombo.setText(variable.getType());
        typeCombo.pack();
	}
    
    
    /**
     * Renders the process name column as a combo box. The items in the
     * combo are supplied by the start state and its task.
     *
     * @param table
     */
    private void initializeProcessNameCombo(Table table){
        processNameCombo = createCombo(table, 2);
        processNameCombo.addSelectionListener(this);       
        processNameCombo.addFocusListener(this);
        fillVariableCombo();
        // If no combo item matched the variable's name, the text is still empty, so the name is
        // written in directly to keep it visible.
        if(processNameCombo.getText().equals("") && variable.getName() != null)
            processNameCombo.setText(variable.getName());
        
    }
    
    
    /**
     * Edits the process name column by displaying the process name text
     * control. Initializes the text control with the value obtained from
     * the mapped variable's name property. 
     */
    private void editName() {
        // Hides the mapped-name editor so only one editor shows, then selects the whole current
        // name so typing replaces it.
        mappedNameText.setVisible(false);
        processNameText.setVisible(true);

        processNameText.setText(getName());
        processNameText.selectAll();
        processNameText.setFocus();
    }
    
    
    /**
     * Retrieves the start state of the process and obtains its variable
     * names in order to populate the combo box.
     */
    private void fillVariableCombo() {
        // obtain the start state
        WorkflowTemplate diagram = (WorkflowTemplate)Utility.getNodeElementContainer(parentPropertySection.getPart());     
        // Without a start state, or without a task on it, the combo stays empty, and
        // initializeProcessNameCombo falls back to the variable's own name.
        StartState startState = diagram.getStartState();

        if(startState != null && startState.getTask() != null) {
            Controller controller = startState.getTask().getController();
            Variable[] variables = controller.getVariables();
            // i counts only added items, so it matches the combo index even when unnamed variables
            // are skipped. Example: names [null, "a", "b"] with current name "b" add "a" at 0 and
            // "b" at 1, then select(1).
            int i = 0;
    
            for(Variable variable : variables) {
                // retrieve name of variable
                if(variable.getName() != null) {
                    processNameCombo.add(variable.getName());        
                    
                    // select the current variable's name. if its name is null,
                    // none of the combo items will be highlighted
                    if(this.variable.getName() != null && this.variable.getName().equals(variable.getName()))
                        processNameCombo.select(i);            
                    i++;          
                }            
            }            
        }
    }    
}
