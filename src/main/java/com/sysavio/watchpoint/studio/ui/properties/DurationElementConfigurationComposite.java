/*
 * Builds a property-sheet block for a duration element with two parts. The first row holds a
 * duration timer expression as three combos (first operand, operator "", "+" or "*", second
 * operand); their joined text is written back when any of them loses focus. The second row holds a
 * free-text task duration, saved on focus loss without validation. create builds the widgets;
 * setDurationElement must then bind an element, which clears all controls and reloads them from
 * the stored values. The chosen operator decides which type-filtered variable names the second
 * combo offers, and each completed expression is validated, with the first error shown in a
 * dialog.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Main Duration configuration composite containing properties applicable to the
 * Duration element.
 * 
 */
public class DurationElementConfigurationComposite implements FocusListener, SelectionListener{
	/**
	 * Used only in validate, to record message-lookup failures before they are rethrown as
	 * UIException.
	 */
	private static final Logger logger = Logger.getLogger(DurationElementConfigurationComposite.class);
	
	/** Parent widget factory. */
	private TabbedPropertySheetWidgetFactory widgetFactory;
	
	/** Parent Composite. */ 
	private Composite parent;
	
	/** Task Duration Text Field*/
	private Text taskDurationText;
	
	/** Duration Expression First Operand*/
	private CCombo durationText;
	
	/** Duration Expression Second Operand*/
	private CCombo durationSecondText;
	
	/** Duration Expression Operator*/ 
	private CCombo durationOperator;
	
	private Label durationLabel;
	
	private Label taskDurationLabel;
	
	/** Duration Element object*/
	private IDurationElement durationElement;
	
	/** Abstract Property Section*/
	private AbstractPropertySection parentPropertySection;
	
	/**
	 * Operator text last seen by this composite. widgetSelected compares against it so the second
	 * operand is reset only when the operator really changes; create, clearControls and
	 * updateControls resynchronise it.
	 */
	private String currentOperator = null;
	
	/** Variables Types to be filtered for the Add Operator*/
	private static final String[] ADD_OPERATOR_VARIABLE_FILTER = {"DURATION"};
	
	/** Variable Types to be filtered for the Multiply Operator*/
	private static final String[] MLPY_OPERATOR_VARIABLE_FILTER = {"INT", "STRING"};
	
	/** Utility constructor */
	private DurationElementConfigurationComposite() { }
	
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
	
	public static DurationElementConfigurationComposite create(AbstractPropertySection parentPropertySection, 
			TabbedPropertySheetWidgetFactory widgetFactory,
			Composite parent) {
		// The fields must be assigned before create() runs, because create reads widgetFactory and
		// parent, and getVariables and validate later read parentPropertySection.
		DurationElementConfigurationComposite configurationComposite = new DurationElementConfigurationComposite();
		
		configurationComposite.parentPropertySection = parentPropertySection;
		configurationComposite.widgetFactory = widgetFactory;
		configurationComposite.parent = parent;
		
		configurationComposite.create();
				
		return configurationComposite;
	}
	
	/**
	 * Sets the backing IDurationElement instance for which data will be configured. This method 
	 * will be called by the properties view to provide the data corresponding to the selected 
	 * diagram element.
	 * 
	 * @param durationElement  the instance to configure
	 */
	public void setDurationElement(IDurationElement durationElement) {
		// Enabled state changes only for NodeDefinition elements, and then it covers the task
		// duration field as well: a NodeDefinition with no node disables all four inputs, while
		// other element types keep their previous state.
		if ( durationElement instanceof NodeDefinition ) {
			if ( ((NodeDefinition)durationElement).getNode() == null ) {
				this.durationText.setEnabled(false);
				this.durationSecondText.setEnabled(false);
				this.durationOperator.setEnabled(false);
				this.taskDurationText.setEnabled(false);
			} else {
				this.durationText.setEnabled(true);
				this.durationSecondText.setEnabled(true);
				this.durationOperator.setEnabled(true);
				this.taskDurationText.setEnabled(true);
			}
		}
		// Clearing runs before the new element is assigned, so the previous selection's items and
		// task duration text are dropped even when the new element is null.
		clearControls();
		this.durationElement = durationElement;
		if ( this.durationElement != null ) {
			updateControls();
		}
	}
	
	public void focusGained(FocusEvent e) {
	}

	/** FocusLost event method.*/
	public void focusLost(FocusEvent event) {
		// Focus can be lost before any element has been bound, and there is then nothing to write
		// to.
		if (this.durationElement == null) {
			return;
		}
		if ( ( event.widget == this.durationText ) ||
				( event.widget == this.durationSecondText ) ||
				( event.widget == this.durationOperator ) ) { 

			String firstText = this.durationText.getText();
			String operator = this.durationOperator.getText();
			String secondText = this.durationSecondText.getText();
			
			// Joined without separators; for example first "a", operator "*", second "n" gives
			// "a*n", and with no operator only the first operand is stored.
			String durationExpression = new StringBuilder(firstText)
						.append(operator)
						.append(secondText)
						.toString();
			
			this.durationElement.setDuration(durationExpression);
			// With an operator chosen but no second operand, the incomplete expression is stored
			// but not validated, so no error dialog appears while the user moves on to the second
			// combo.
			if (operator.length() > 0 && secondText.length() == 0) { /* Do nothing. */ }
			else { validate(); }
			
		} else if ( event.widget == this.taskDurationText ) {
			// The task duration is stored exactly as typed, and this path never calls validate.
			this.durationElement.setTaskDuration(this.taskDurationText.getText());
		}
	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}
	
	/** on Selection Action Listener*/
	public void widgetSelected(SelectionEvent event) {
		String operator = this.durationOperator.getText();
		// The operator text is never null, and equals returns false against a null
		// currentOperator, so the first selection always counts as a change.
		if (!operator.equals(this.currentOperator)) {
			setVariables();
			// The old second operand is cleared because its item list has just been rebuilt for a
			// different type filter.
			this.durationSecondText.setText("");
			this.currentOperator = operator;
		}
	}

	private void clearControls() {
		this.durationText.removeAll();
		this.durationSecondText.removeAll();
		// Index 0 is the empty "no operator" entry from getOptions.
		this.durationOperator.select(0);
		this.taskDurationText.setText("");
		// Without this resync, the next selection would be compared against the previous element's
		// operator.
		this.currentOperator = this.durationOperator.getText();
		
	}

	private void updateControls() {
        String durationExpression = this.durationElement.getDuration();
        if ( durationExpression != null ) {
        	// Each part the unmarshaller leaves null is shown as an empty string, and a null
        	// stored expression blanks all three combos.
        	TimerExpression timerExpression = TimerExpressionMarshaller.unmarshall(durationExpression);
        	
        	this.durationText.setText(timerExpression.getOperand1() != null ? timerExpression.getOperand1() : "");
        	
        	this.durationSecondText.setText(timerExpression.getOperand2() != null ? timerExpression.getOperand2() : "");
        	 
        	this.durationOperator.setText(timerExpression.getOperator() != null ? timerExpression.getOperator() : "");
        	
        } else {
           	this.durationText.setText("");
        	this.durationSecondText.setText("");
        	this.durationOperator.setText("");
        }
        
        String taskDurationExpression = this.durationElement.getTaskDuration();
        // A null task duration is shown as an empty field, not the text "null".
        if ( taskDurationExpression != null ) {
        	this.taskDurationText.setText(taskDurationExpression);
        } else {
        	this.taskDurationText.setText("");
        }
        
	
        // Synced after loading, so reselecting the loaded operator does not wipe the loaded second
        // operand.
        this.currentOperator = this.durationOperator.getText();
        
        // The first operand offers only DURATION-typed variables, which is the same filter the "+"
        // operator uses.
        this.durationText.setItems(getVariables(ADD_OPERATOR_VARIABLE_FILTER));
        // This sets the second combo's enabled state again, so it has to follow the loading above,
        // which sets the operator text it reads.
        setVariables();
	
	}
	
	private void create() {
		// Only the two labels go into this new composite; the combos and the task duration field
		// are created directly on parent.
		Composite flatComposite = widgetFactory.createFlatFormComposite(parent);
		
		/** Duration  Label*/
		this.durationLabel = new Label(flatComposite, SWT.NONE);
        this.durationLabel.setText("Duration");
        this.durationLabel.setLayoutData(createDurationpLabelLayoutData());
        this.durationLabel.setBackground(ColorConstants.white);
        this.durationLabel.pack();
		
        /** Task Duration  Label*/
		this.taskDurationLabel = new Label(flatComposite, SWT.NONE);
        this.taskDurationLabel.setText("Task Duration");
        // This layout attaches below durationLabel, so durationLabel must already exist when it is
        // built.
        this.taskDurationLabel.setLayoutData(createTaskDurationpLabelLayoutData());
        this.taskDurationLabel.setBackground(ColorConstants.white);
        this.taskDurationLabel.pack();
        
       
		
        this.durationText = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
		// The expression combos share one row: the first at x=85 (200 wide), the operator at 310
		// (35 wide) and the second at 370 (200 wide).
		this.durationText.setLayoutData(createDurationTextLayoutData(0, 85, 200));        
		this.durationText.setItems(new String[]{});
		this.durationText.setEditable(true);
		this.durationText.addFocusListener(this);
		this.durationText.pack();

        this.durationOperator = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
		this.durationOperator.setLayoutData(createDurationTextLayoutData(0, 310, 35));      
		this.durationOperator.setItems(getOptions());
		// Read-only, so the operator can only be one of getOptions' items, which setVariables and
		// widgetSelected depend on.
		this.durationOperator.setEditable(false);
		this.durationOperator.addSelectionListener(this);
		this.durationOperator.addFocusListener(this);
		this.durationOperator.pack();
		this.currentOperator = this.durationOperator.getText();
		
		this.durationSecondText = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
		this.durationSecondText.setLayoutData(createDurationTextLayoutData(0, 370, 200));      
		this.durationSecondText.setItems(new String[]{});
		this.durationSecondText.setEditable(true);
		this.durationSecondText.addFocusListener(this);
		this.durationSecondText.pack();
		
		// Created after durationText because its layout attaches below that combo.
		this.taskDurationText = widgetFactory.createText(parent, "");
		this.taskDurationText.setLayoutData(createTaskDurationTextLayoutData());      
		this.taskDurationText.addFocusListener(this);
		this.taskDurationText.pack();
	}
	
	/**
	 * @return the layout data associated with the durationLabel component.
	 */
	private FormData createDurationpLabelLayoutData() {

        FormData formData = new FormData();
        // The negative offset pulls the label 6 pixels left of the composite's edge.
        formData.left = new FormAttachment(0, -6);
        formData.top = new FormAttachment(0, 0);

        return formData;
    }
	
	/**
	 * @return the layout data associated with the taskDuration Label.
	 */
	private FormData createTaskDurationpLabelLayoutData() {

        FormData formData = new FormData();
        formData.left = new FormAttachment(0, -6);
        // Placed 2 pixels below the Duration label, giving a second row of labels.
        formData.top = new FormAttachment(durationLabel, 2);

        return formData;
    }
	
	/**
	 * @return the layout data associated with the duration expression drop-downs.
	 */
	private FormData createDurationTextLayoutData(int percentage, int offset, int width) {

        FormData formData = new FormData();
        formData.left = new FormAttachment(percentage, offset);
        formData.top = new FormAttachment(0, 0);
        formData.width = width;

        return formData;
    }
	
	/**
	 * @return the layout data associated with the taskDuration Text.
	 */
	private FormData createTaskDurationTextLayoutData() {

        FormData formData = new FormData();
        // Aligned with the first combo at x=85 and 2 pixels below it. At 450 wide it ends at 535,
        // short of the second combo's right edge at 570.
        formData.left = new FormAttachment(0, 85);
        formData.top = new FormAttachment(durationText, 2);
        formData.width = 450;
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
	 * Validates the Duration element.
	 * 
	 */
	private void validate() {
        // A new service is obtained for each validation, and the container's type picks the
        // overload. A container that is neither a WorkflowTemplate nor a NodeDefinition leaves the
        // list null, so no dialog opens.
        IValidationService validationService = 
        	ValidationServiceFactory.createFactory().createValidationService();               
        
        NodeElementContainer nodeElementContainer = 	Utility.getNodeElementContainer(parentPropertySection.getPart());
        List<ValidationMessage> validationMessage = null;
        
        if ( nodeElementContainer instanceof WorkflowTemplate ) {
        	WorkflowTemplate workflow = (WorkflowTemplate)nodeElementContainer;
        	
        	validationMessage = validationService.validateDuration(this.durationElement, workflow);
        	
        } else if ( nodeElementContainer instanceof NodeDefinition ) {
        	NodeDefinition nodeDefn = (NodeDefinition)nodeElementContainer;
        	
        	validationMessage = validationService.validateDuration(this.durationElement, nodeDefn);
        }
        
                
        try {
			// Only the first validation message is displayed, even when several are returned.
			if ( (validationMessage != null) && (validationMessage.size() > 0) ) {
				String message = ValidationMessages.getInstance()
						.getMessage(validationMessage.get(0));
		        // Runs from a focus listener on the UI thread, where Display.getCurrent() is
		        // non-null.
		        MessageDialog.openError(Display.getCurrent().getActiveShell(),
		        	"Error in Duration Expression", message);
			}
		} catch (InvalidPropertiesFormatException e) {
			// Failures to load message text are logged with their cause and rethrown unchecked;
			// the UIException carries no cause, so only the log keeps the stack trace.
			logger.error("Error occured while opening the Message Dialog", e);
			throw new UIException("Error occured while opening the Message Dialog");
			
		} catch (IOException e) {
			logger.error("Error occured while opening the Message Dialog", e);
			throw new UIException("Error occured while opening the Message Dialog");
		}
	}
	
	/** Set the variables in the second duration drop-down */
	private void setVariables() {
		// "+" offers DURATION variables and "*" offers INT and STRING variables. The empty
		// operator gives an empty list.
		String operator = this.durationOperator.getText();
		boolean enablecField = operator.length() > 0 ? true : false;
		
		String[] itemList = new String[]{};
		
        if (operator.equals("+")) {
            itemList = getVariables(ADD_OPERATOR_VARIABLE_FILTER);
		} else if (operator.equals("*")) {
			itemList = getVariables(MLPY_OPERATOR_VARIABLE_FILTER);
        }
      
        // The second combo is enabled only when an operator is chosen and the operator combo
        // itself is enabled. A NodeDefinition without a node therefore keeps it disabled even when
        // the stored expression has an operator.
        this.durationSecondText.setEnabled(enablecField && this.durationOperator.getEnabled());
        this.durationSecondText.setItems(itemList);	
	}
	
}
