/*
 * Builds a property-sheet row for editing a due-date timer expression with three combos: a first
 * operand, an operator ("", "+" or "*") and a second operand. Their texts are joined and written
 * back to the bound IDueDateElement whenever any of the three loses focus. The static create
 * method assigns the collaborators and builds the widgets. setDueDateElement must then bind an
 * element; it clears the combos and refills them by unmarshalling the stored expression. The
 * chosen operator decides which type-filtered variable names the second combo offers, and each
 * completed write-back is validated, with the first error shown in a dialog.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.util.ValidationMessages;
import com.sysavio.watchpoint.studio.util.TimerExpression;
import com.sysavio.watchpoint.studio.util.TimerExpressionMarshaller;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Main DueDate configuration composite containing properties applicable to the
 * Due Date element.
 * 
 */
public class DueDateElementConfigurationComposite implements FocusListener, SelectionListener{
	/**
	 * Used only in validate, to record message-lookup failures before they are rethrown as
	 * UIException.
	 */
	private static final Logger logger = Logger.getLogger(DueDateElementConfigurationComposite.class);
	
	/** Parent widget factory. */
	private TabbedPropertySheetWidgetFactory widgetFactory;
	
	/** Parent Composite. */ 
	private Composite parent;
	
	/** Due Date Expression First Operand*/
	private CCombo dueDateFirstText;
	
	/** Due Date Expression Operator*/
	private CCombo dueDateOperator;
	
	/** Due Date Expression Second Operand*/ 
	private CCombo dueDateSecondText;
	
	private Label dueDateLabel;
	
	/** Due Date Element object*/
	private IDueDateElement dueDateElement;
	
	/** Abstract Property Section*/
	private AbstractPropertySection parentPropertySection;
	
	/**
	 * Operator text last seen by this composite. widgetSelected compares against it so the second
	 * operand is reset only when the operator really changes; it is resynchronised in create,
	 * clearControls and updateControls.
	 */
	private String currentOperator = null;
	
	/** Variables Types to be filtered for the Add Operator*/
	private static final String[] ADD_OPERATOR_VARIABLE_FILTER = {"DURATION"};
	
	/** Variable Types to be filtered for the Multiply Operator*/
	private static final String[] MLPY_OPERATOR_VARIABLE_FILTER = {"INT", "STRING"};
	
	/** Utility constructor */
	private DueDateElementConfigurationComposite() { }
	
	/**
	 * Static factory method utilized to construct and initialize the 
	 * utility class.
	 * 
	 * @param parentPropertySection
	 * @param widgetFactory
	 * @param parent
	 * 
	 * @return Configuration Composite.
	 */	
	
	public static DueDateElementConfigurationComposite create(AbstractPropertySection parentPropertySection, 
			TabbedPropertySheetWidgetFactory widgetFactory,
			Composite parent) {
		// The fields must be assigned before create() runs, because create reads widgetFactory and
		// parent, and getVariables and validate later read parentPropertySection.
		DueDateElementConfigurationComposite configurationComposite = new DueDateElementConfigurationComposite();
		
		configurationComposite.parentPropertySection = parentPropertySection;
		configurationComposite.widgetFactory = widgetFactory;
		configurationComposite.parent = parent;
		
		configurationComposite.create();
				
		return configurationComposite;
	}
	
	/**
	 * Sets the backing IDueDateElement instance for which data will be configured. This method 
	 * will be called by the properties view to provide the data corresponding to the selected 
	 * diagram element.
	 * 
	 * @param dueDateElement  the instance to configure
	 */
	public void setDueDateElement(IDueDateElement dueDateElement) {
		// Enabled state changes only for NodeDefinition elements: one with no node disables all
		// three combos, and any other element type leaves the enabled state as it was.
		if ( dueDateElement instanceof NodeDefinition ) {
			if ( ((NodeDefinition)dueDateElement).getNode() == null ) {
				this.dueDateFirstText.setEnabled(false);
				this.dueDateSecondText.setEnabled(false);
				this.dueDateOperator.setEnabled(false);
			} else {
				this.dueDateFirstText.setEnabled(true);
				this.dueDateSecondText.setEnabled(true);
				this.dueDateOperator.setEnabled(true);
			}
		}
		// Clearing runs before the new element is assigned, so the previous selection's items are
		// dropped even when the new element is null and updateControls is skipped.
		clearControls();
		this.dueDateElement = dueDateElement;
		if ( this.dueDateElement != null ) {
			updateControls();
		}
	}
	
	public void focusGained(FocusEvent e) {
	}

	/** FocusLost event method.*/
	public void focusLost(FocusEvent event) {
		// Focus can be lost before any element has been bound, and there is then nothing to write
		// to.
		if (this.dueDateElement == null) {
			return;
		}
		if ( ( event.widget == this.dueDateFirstText ) ||
				( event.widget == this.dueDateSecondText ) ||
				( event.widget == this.dueDateOperator ) ) { 

			String firstText = this.dueDateFirstText.getText();
			String operator = this.dueDateOperator.getText();
			String secondText = this.dueDateSecondText.getText();
			
			// Joined without separators; for example first "a", operator "+", second "b" gives
			// "a+b", and with an empty operator and second operand only the first operand is
			// stored.
			String dueDateExpression = new StringBuilder(firstText).append(operator).append(secondText).toString();
			
			this.dueDateElement.setDueDate(dueDateExpression);
			// With an operator chosen but no second operand, the half-built expression is still
			// stored, but validation is skipped so no error dialog appears while the user moves on
			// to the second combo.
			if (operator.length() > 0 && secondText.length() == 0) { /* Do nothing. */ }
			else { validate(); }
			
		} 	
	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}
	
	/** on Selection Action Listener*/
	public void widgetSelected(SelectionEvent event) {
		String operator = this.dueDateOperator.getText();
		// The operator text is never null, and equals returns false against a null
		// currentOperator, so the first selection always counts as a change.
		if (!operator.equals(this.currentOperator)) {
			setVariables();
			// The old second operand is cleared because its item list has just been rebuilt for a
			// different type filter.
			this.dueDateSecondText.setText("");
			this.currentOperator = operator;
		}
	}

	private void clearControls() {
		this.dueDateFirstText.removeAll();
		this.dueDateSecondText.removeAll();
		// Index 0 is the empty "no operator" entry from getOptions.
		this.dueDateOperator.select(0);
		// Without this resync, the next selection would be compared against the previous element's
		// operator.
		this.currentOperator = this.dueDateOperator.getText();
		
	}

	private void updateControls() {
        String dueDateExpression = this.dueDateElement.getDueDate();
        if ( dueDateExpression != null ) {
        	// Each part the unmarshaller leaves null is shown as an empty string, and a null
        	// stored expression blanks all three combos.
        	TimerExpression timerExpression = TimerExpressionMarshaller.unmarshall(dueDateExpression);
        	
        	this.dueDateFirstText.setText(timerExpression.getOperand1() != null ? timerExpression.getOperand1() : "");
        	
        	this.dueDateSecondText.setText(timerExpression.getOperand2() != null ? timerExpression.getOperand2() : "");
        	 
        	this.dueDateOperator.setText(timerExpression.getOperator() != null ? timerExpression.getOperator() : "");
        	
        } else {
           	this.dueDateFirstText.setText("");
        	this.dueDateSecondText.setText("");
        	this.dueDateOperator.setText("");
        }
        // Synced after loading, so reselecting the loaded operator does not wipe the loaded second
        // operand.
        this.currentOperator = this.dueDateOperator.getText();
        
        // The first operand offers only DURATION-typed variables, which is the same filter the "+"
        // operator uses.
        this.dueDateFirstText.setItems(getVariables(ADD_OPERATOR_VARIABLE_FILTER));
        // This sets the second combo's enabled state again, from the operator text alone, after
        // setDueDateElement has set it.
        setVariables();
	
	}
	
	private void create() {
		// Only the label goes into this new composite; the three combos are created directly on
		// parent and placed by FormData offsets.
		Composite flatComposite = widgetFactory.createFlatFormComposite(parent);
		
		/** Due Date Label*/
		this.dueDateLabel = new Label(flatComposite, SWT.NONE);
        this.dueDateLabel.setText("Due Date");
        this.dueDateLabel.setLayoutData(createDueDateLabelLayoutData());
        this.dueDateLabel.setBackground(ColorConstants.white);
        this.dueDateLabel.pack();
		
        this.dueDateFirstText = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
		// The three combos sit on one row: the first at x=85 (200 wide, ending at 285), the
		// operator at 310 (35 wide, ending at 345) and the second at 370 (200 wide).
		this.dueDateFirstText.setLayoutData(createDueDateTextLayoutData(0, 85, 200));        
		this.dueDateFirstText.setItems(new String[]{});
		this.dueDateFirstText.setEditable(true);
		this.dueDateFirstText.addFocusListener(this);
		this.dueDateFirstText.pack();

        this.dueDateOperator = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
		this.dueDateOperator.setLayoutData(createDueDateTextLayoutData(0, 310, 35));      
		this.dueDateOperator.setItems(getOptions());
		// Read-only, so the operator can only be one of getOptions' items, which setVariables and
		// widgetSelected depend on.
		this.dueDateOperator.setEditable(false);
		this.dueDateOperator.addSelectionListener(this);
		this.dueDateOperator.addFocusListener(this);
		this.dueDateOperator.pack();
		this.currentOperator = this.dueDateOperator.getText();
		
		this.dueDateSecondText = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
		this.dueDateSecondText.setLayoutData(createDueDateTextLayoutData(0, 370, 200));      
		this.dueDateSecondText.setItems(new String[]{});
		this.dueDateSecondText.setEditable(true);
		this.dueDateSecondText.addFocusListener(this);
		this.dueDateSecondText.pack();
	}
	
	/**
	 * @return the layout data associated with the dueDateLabel component.
	 */
	private FormData createDueDateLabelLayoutData() {

        FormData formData = new FormData();
        // The negative offset pulls the label 6 pixels left of the composite's edge.
        formData.left = new FormAttachment(0, -6);
        formData.top = new FormAttachment(0, 0);

        return formData;
    }
	
	/**
	 * @return the layout data associated with the dueDateText component.
	 */
	private FormData createDueDateTextLayoutData(int percentage, int offset, int width) {

        FormData formData = new FormData();
        // With percentage 0, the offset is pixels from the left edge; every combo attaches its top
        // at 0, so they share a row.
        formData.left = new FormAttachment(percentage, offset);
        formData.top = new FormAttachment(0, 0);
        formData.width = width;

        return formData;
    }
	
	private String[] getOptions() {
		return new String[]{"", "+", "*"};
	}
	
	//----------------------------------------------------------------------------
	//
	//  Helper Methods
	//
	//----------------------------------------------------------------------------
	
	/** Get variables applicable, filtered by type*/
	private String[] getVariables(String[] filterBy) {
		// The container is looked up from the owning section's part. A Set collapses duplicate
		// names, so the returned order follows HashSet iteration, not declaration order. For
		// example, filter {"INT","STRING"} with a:INT, b:STRING and a:STRING yields a and b once
		// each. Types must match exactly, and variables with a null name or type are skipped.
		NodeElementContainer container = Utility.getNodeElementContainer(parentPropertySection.getPart());
        List<WPVariable> wpVars = Utility.getVariables( container );
        Set uniqueVars = new HashSet();
        
        for (String filterType : filterBy) {
        	for (WPVariable var : wpVars) {
        		if (filterType.equals(var.getType()) ) {
        			if (var.getName() != null) uniqueVars.add(var.getName());
        		}
        	}
        }
      
        return (String[])uniqueVars.toArray(new String[uniqueVars.size()]);
	}
	
	/**
	 * Validates the DueDate element.
	 * 
	 */
	private void validate() {
        // A new service is obtained for each validation, and the container's type picks the
        // overload. A container that is neither a WorkflowTemplate nor a NodeDefinition leaves the
        // list null, so nothing is shown.
        IValidationService validationService = 
        	ValidationServiceFactory.createFactory().createValidationService();               
        
        NodeElementContainer nodeElementContainer = 	Utility.getNodeElementContainer(parentPropertySection.getPart());
        List<ValidationMessage> validationMessage = null;
        
        if ( nodeElementContainer instanceof WorkflowTemplate ) {
        	WorkflowTemplate workflow = (WorkflowTemplate)nodeElementContainer;
        	
        	validationMessage = validationService.validateDueDate(this.dueDateElement, workflow);
        	
        } else if ( nodeElementContainer instanceof NodeDefinition ) {
        	NodeDefinition nodeDefn = (NodeDefinition)nodeElementContainer;
        	
        	validationMessage = validationService.validateDueDate(this.dueDateElement, nodeDefn);
        }
        	
                
        try {
			// Only the first validation message is displayed, even when several are returned.
			if ( (validationMessage != null) && (validationMessage.size() > 0) ) {
				String message = ValidationMessages.getInstance()
						.getMessage(validationMessage.get(0));
		        // Runs from a focus listener on the UI thread, where Display.getCurrent() is
		        // non-null.
		        MessageDialog.openError(Display.getCurrent().getActiveShell(),
		        	"Error in Due Date Expression", message);
			}
		} catch (InvalidPropertiesFormatException e) {
			// Failures to load message text are logged with their cause and rethrown unchecked;
			// the cause is not attached to the UIException, so only the log keeps the stack trace.
			logger.error("Error occured while opening the Message Dialog", e);
			throw new UIException("Error occured while opening the Message Dialog");
			
		} catch (IOException e) {
			logger.error("Error occured while opening the Message Dialog", e);
			throw new UIException("Error occured while opening the Message Dialog");
		}
	}
	
	/** Set the variables in the second due date drop-down */
	private void setVariables() {
		// "+" offers DURATION variables and "*" offers INT and STRING variables. The empty
		// operator gives an empty list and disables the second combo.
		String operator = this.dueDateOperator.getText();
		boolean enablecField = operator.length() > 0 ? true : false;
		
		String[] itemList = new String[]{};
		
        if (operator.equals("+")) {
            itemList = getVariables(ADD_OPERATOR_VARIABLE_FILTER);
		} else if (operator.equals("*")) {
			itemList = getVariables(MLPY_OPERATOR_VARIABLE_FILTER);
        }
      
        this.dueDateSecondText.setEnabled(enablecField);
        this.dueDateSecondText.setItems(itemList);	
	}
}
