package com.sysavio.watchpoint.studio.ui.properties.template;

import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.model.AbstractTaskNode;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.properties.TaskNodeActionElementComposite;
import com.sysavio.watchpoint.studio.ui.util.ValidationMessages;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jbpm.gd.common.model.GenericElement;

/**
 * Wraps all the ui related stuff for an <code>GenericElement</code> instance.
 */
public class ArgumentTableItemWrapper implements DisposeListener, FocusListener
{
    /**
     * Creates a new instance of <code>ArgumentTableItemWrapper</code>
     * @param parent the parent control
     * @param table the target table
     * @param genericElement the supplied <code>GenericElement</code> instance
     * @param create true to enable the name text for editing
     */
    public ArgumentTableItemWrapper(TaskNodeActionElementComposite parent, Table table, GenericElement genericElement, boolean create)
    {
        this.parent = parent;
        this.genericElement = genericElement;
        this.validationService = ValidationServiceFactory.createFactory().createValidationService();
        
        // Order matters: the table item must exist before the two text editors, which createText
        // attaches to it.
        initializeTableItem(table);     
        initializeNameText(table);      
        initializeValueText(table);
        
        // With create false the name stays fixed and only the value can be edited.
        nameText.setEnabled(create);
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
     */
    public void focusLost(FocusEvent e)
    {
    	// argument name field
    	if(e.widget == nameText)
    	{
    		// Leaving the field unchanged skips validation, so no error dialog appears and the
    		// name is not compared with the other names.
    		if(genericElement.getName().equals(nameText.getText()))
    		{
    			return;
    		}
    	
        	if (isNameValid())
        	{
    			genericElement.setName(nameText.getText());    			
        	}
        	else
        	{    			
        		// A rejected name is put back to the model's value after the error dialog, so the
        		// field never keeps an entry that was not stored.
        		nameText.setText(genericElement.getName());
        	}
    	}
    	// argument value field
    	else if (e.widget == valueText)
    	{
    		if(genericElement.getValue().equals(valueText.getText()))
    		{
    			return;
    		} 		
        	
        	if (isValueValid())
        	{
    			genericElement.setValue(valueText.getText());    			
        	}
        	else
        	{
        		// As with the name, a rejected value is reverted to the stored one.
        		valueText.setText(genericElement.getValue());
        	}
    	}
 
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
     */
    public void focusGained(FocusEvent e)
    {
        // Even though the text is not selected, focus gained
        // is used to select the item.  If it is false, the user
        // will loose focus and have to click again on the text
        // to edit it.
        if (e.widget == nameText || e.widget == valueText)
        {
            tableItem.getParent().setSelection(tableItem);
        	// Removal is only offered for rows whose name is editable, that is, rows built with
        	// create true.
        	if (nameText.isEnabled())
        	{
        	    parent.setRemoveButtonEnable(true);
        	}
        }
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
     */
    public void widgetDisposed(DisposeEvent e)
    {
    	if (nameText == null || nameText.isDisposed() ||
            valueText == null || valueText.isDisposed())
	    {
	       return;
	    }
        
        // Disposing the item also disposes its text editors, which are children of the table
        // rather than of the item.
        nameText.removeFocusListener(this);
        nameText.dispose();

        valueText.removeFocusListener(this);
        valueText.dispose(); 
    }
    
    /**
     * Gets the table item
     * @return the table item
     */
    public TableItem getTableItem()
    {
        return tableItem;
    }
    
    /**
     * Creates the table item
     * @param table the target table
     */
    protected void initializeTableItem(Table table)
    {
        tableItem = new TableItem(table, SWT.NONE);
        tableItem.addDisposeListener(this);
        // The wrapper is stored on the item so code holding only the TableItem can get back to it.
        tableItem.setData(this);
    }
    
    /**
     * Creates the name text
     * @param table the target table
     */
    protected void initializeNameText(Table table)
    {
    	nameText = createText(table, 0);
    	
        FormData formData = new FormData();
    	nameText.setLayoutData(formData);
    	nameText.addFocusListener(this);
    	nameText.setText(getArgumentName());
    	nameText.setEditable(true);
    }
    
    /**
     * Creates the value text
     * @param table the target table
     */
    protected void initializeValueText(Table table)
    {
    	valueText = createText(table, 1);
    	
        FormData formData = new FormData();
        valueText.setLayoutData(formData);
    	valueText.addFocusListener(this);
    	valueText.setText(getArgumentValue());
    	valueText.setEditable(true);
    }
    
    /**
     * Creates the text for the specified position of the supplied table item.
     * @param table the target table
     * @param index the specified position
     * @return the text control
     */
    protected Text createText(Table table, int index)
    {
        final TableEditor editor = new TableEditor(table);
        // The text is a child of the table; the TableEditor keeps it positioned over the cell at
        // index.
        Text text = new Text(table, SWT.NONE);
        text.setVisible(true);
        text.pack();
        // The packed width is the editor's minimum, and grabHorizontal then stretches it across
        // the column.
        editor.minimumWidth = text.getSize().x;
        editor.horizontalAlignment = SWT.LEFT;
        editor.grabHorizontal = true;
        editor.setEditor(text, tableItem, index);
        text.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                editor.dispose();
            }
        });

        return text;
    }
    
    /**
     * Gets the name of the Argument.
     * @return the name of the Argument
     */
    public String getArgumentName()
    {
        return genericElement.getName();
    }

    /**
     * Gets the value of the Argument.
     * @return the value of the Argument
     */
    public String getArgumentValue()
    {
        return genericElement.getValue();
    }
    
    /**
     * Checks that the entered name is valid and not a duplicate, showing an error otherwise.
     * @return true if the name may be used
     */
    private boolean isNameValid()
    {
    	String name = nameText.getText();
    	List<ValidationMessage> validationMessages = null;
    	boolean isNameValid = false;
    	boolean isDuplicate = false;
    	
    	// Validation runs on a temporary element holding only the entered name, so the real
    	// element is changed only after it passes.
    	GenericElement tempGE = new GenericElement();
    	tempGE.setName(name);
    	validationMessages = validationService.validateActionVariableName(tempGE);
    	isNameValid = isValid(validationMessages);
    	
    	if(!isNameValid)
    	{    		
    		displayValidationErrors(validationMessages);
    	}
    	else
    	{
    		// Duplicates are checked only after the name passes validation, so at most one error
    		// dialog is shown.
    		isDuplicate = checkDuplicateName(name); 
    		if(isDuplicate)
    		{
    			MessageDialog.openError(
    					Display.getCurrent().getActiveShell(), 
    					"Error", 
    					name+" is a duplicate name. Duplicate names are not allowed.");
    		}
    	}
    	
    	if(isNameValid && !isDuplicate)
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    private boolean isValueValid()
    {
    	boolean isValid = true;
    	
    	AbstractTaskNode abstractTaskNode = parent.getTaskNode();
    	// Only automatic task nodes validate values; any other node accepts any value.
    	if (!(abstractTaskNode instanceof AutomaticTaskNode))
    	{
    		return isValid;
    	}
    	AutomaticTaskNode atn = (AutomaticTaskNode)abstractTaskNode;

    	GenericElement ge = new GenericElement();
    	// The temporary element carries the name currently shown in the field, which may not have
    	// been committed yet.
    	ge.setName(nameText.getText());
    	ge.setValue(valueText.getText());
    	
    	List<ValidationMessage> validationMessages = null;

    	validationMessages = validationService.validateActionVariableValue(atn, ge);
    	
    	isValid = isValid(validationMessages);		

    	if(!isValid)
    	{    		
    		displayValidationErrors(validationMessages);
    	}
    	
    	return isValid;
    }
    
    private boolean isValid(List<ValidationMessage> validationMessages)
    {
    	// A null or empty message list counts as valid.
    	if(
    			validationMessages == null  || 
    			validationMessages.size() == 0
    	)
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    private void displayValidationErrors(List<ValidationMessage> validationMessages)
    {
    	Shell currentShell = Display.getCurrent().getActiveShell();
    	StringBuilder messageText = new StringBuilder();
    	ValidationMessages messages = null;
    	boolean first = true;
    	
        try
        {
            // Failure to load the message texts is raised as a UIException rather than showing an
            // empty dialog.
            messages = ValidationMessages.getInstance();
        }
        catch (Exception e)
        {
            throw new UIException("Could not load the validation messages.", e);
        }
    	
    	for(ValidationMessage validationMessage : validationMessages)
    	{
    		// Messages are joined with the platform line separator, with none before the first.
    		if(!first)
    		{
    			messageText.append(System.getProperty("line.separator"));
    		}
    		else
    		{
    			first = false;
    		}
    		messageText.append(messages.getMessage(validationMessage));
    	}
    	
    	MessageDialog.openError(currentShell, "Error", messageText.toString());
    }

    private boolean checkDuplicateName(String name)
    {
        // Every argument of the node's action is compared by exact, case-sensitive name.
        GenericElement[] genericElements = parent.getTaskNode().getAction().getGenericElements();
        for (GenericElement genericElement : genericElements)
        {
            if (genericElement.getName().equals(name))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The <code>GenericElement</code> object.
     */
    private GenericElement genericElement;
    
    /**
     * The parent control
     */
    private TaskNodeActionElementComposite parent;
    
    /**
     * Text control for the name.
     */
    private Text nameText;
    
    /**
     * Text control for the value.
     */
    private Text valueText;
    
    /**
     * The <code>TableItem</code> object.
     */
    private TableItem tableItem;
    private IValidationService validationService;
}
