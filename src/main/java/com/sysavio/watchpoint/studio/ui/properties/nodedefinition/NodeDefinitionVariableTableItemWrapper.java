package com.sysavio.watchpoint.studio.ui.properties.nodedefinition;

import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.properties.AbstractVariableTableItemWrapper;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.Iterator;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Wraps a variable to a table item (a row in a table control). 
 * Besides the mapped name, the row contains a combo with the process variable name,
 * a (disabled) button which shows if the variable is an attachment, a combo for
 * choosing the type of the variable (the DataType) and a (disabled) button which
 * shows if the variable is used as a composite key.
 * The mapped name is only editable in the node definition editor.
 */
public class NodeDefinitionVariableTableItemWrapper extends AbstractVariableTableItemWrapper {
	/**
	 * Columns: 2 process name combo, 3 attachment button, 4 type combo, 5 key button.
	 */
	private Button keyButton;
	private Button attachmentButton;
	private CCombo typeCombo;
	private CCombo processNameCombo;
	private IMessageNodeContainer messageNodeContainer;
	private AbstractPropertySection parentPropertySection;
	private boolean required = false;

	/**
	 * Instantiates a new node definition variable table item wrapper for a variable
	 * which is not required and initializes the controls of the table row.
	 * 
	 * @param parentPropertySection
	 *            the page to which the widget(the table control) which is wrapped
	 *            by this wrapper belongs
	 * @param mappedNameTable
	 *            the table control to which this table item(wrapper) belongs
	 * @param variable
	 *            the variable which this wrapper wraps (it is a encompassing class for this variable) 
	 * @param messageNodeContainer
	 *            the message handler to which this variable(this wrapper) has to refer to
	 */
	public NodeDefinitionVariableTableItemWrapper(AbstractPropertySection parentPropertySection, Table mappedNameTable, 
			Variable variable, IMessageNodeContainer messageNodeContainer) {
		this(parentPropertySection, mappedNameTable, variable, messageNodeContainer, false);
	}

	/**
	 * Instantiates a new node definition variable table item wrapper and initializes
	 * the controls of the table row.
	 * 
	 * @param parentPropertySection
	 *            the page to which the widget(the table control) which is wrapped
	 *            by this wrapper belongs
	 * @param mappedNameTable
	 *            the table control to which this table item(wrapper) belongs
	 * @param variable
	 *            the variable which this wrapper wraps (it is a encompassing class for this variable) 
	 * @param messageNodeContainer
	 *            the message handler to which this variable(this wrapper) has to refer to
	 * @param required
	 *            whether the variable is required (marked with " *")
	 */
	public NodeDefinitionVariableTableItemWrapper(AbstractPropertySection parentPropertySection, Table mappedNameTable,
			Variable variable, IMessageNodeContainer messageNodeContainer, boolean required) {
		super(mappedNameTable, variable);
		this.parentPropertySection = parentPropertySection;
		this.messageNodeContainer = messageNodeContainer;
		this.required = required;
		// The mapped name is editable only in the node definition editor.
		mappedNameText.setEditable(parentPropertySection.getPart() instanceof NodeDefinitionEditor); 
		tableItem.setText(2, getName());
		// Each control below is created in its own column of the row. The process name combo's
		// contents depend on the variable's type as it stands now.
		initializeProcessNameCombo(mappedNameTable);		
		initializeAttachmentButton(mappedNameTable);
		initializeTypeCombo(mappedNameTable);
		initializeKeyButton(mappedNameTable);
	}
	
	/**
	 *  @see org.eclipse.swt.events.DisposeListener#widgetDisposed(DisposeEvent)
	 */
	public void widgetDisposed(DisposeEvent e) {
		super.widgetDisposed(e);
		tableItem.removeDisposeListener(this);
		attachmentButton.removeSelectionListener(this);
		attachmentButton.dispose();
		typeCombo.removeSelectionListener(this);
		typeCombo.dispose();
		// The key button and process name combo are checked for null and prior disposal before
		// being released.
		if (keyButton != null) {
			keyButton.removeSelectionListener(this);
			if (!keyButton.isDisposed())
				keyButton.dispose();
		}
		if (processNameCombo != null && !processNameCombo.isDisposed()) {
			processNameCombo.removeSelectionListener(this);
			processNameCombo.removeFocusListener(this);
			processNameCombo.dispose();
		}
	}
	
	
	/**
	 * This method is executed when a combo's or a button's selection changes.
	 * A change of the type combo sets the variable's type.
	 * A change of the process name combo updates the composite key (if the mapped
	 * name is one) and sets the variable's name.
	 * A change of the key or attachment button recalculates the variable's access.
	 * 
	 * @param e
	 *            the event which is thrown when a combo or a button
	 *            changed its selection
	 */	
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == typeCombo) {
			variable.setType((typeCombo.getText()));
		} 
		else if (e.widget == processNameCombo) {
			// The container's composite key is looked up by mapped name. Only an existing entry is
			// repointed to the newly chosen process variable, and this happens before the variable
			// itself is renamed.
			if (messageNodeContainer.getCompositeKey(variable.getMappedName()) != null)
				messageNodeContainer.setCompositeKey(variable.getMappedName(), processNameCombo.getText());
			variable.setName((processNameCombo.getText()));
		}
		// This is checked separately from the combo branches. Either button recomputes the whole
		// access string from both button states.
		if (e.widget == keyButton || e.widget == attachmentButton) {
			variable.setAccess(calculateAccessString());
		}
	}

	//************************* GETTERS AND SETTERS *************************//
	
	private String getName() {
		return variable.getName() == null ? "" : variable.getName();
	}
	
	/**
	 * The " *" marker is added only for required variables with a non-blank mapped name. A null
	 * mapped name is returned unchanged.
	 */
	protected String getMappedName() {
		String mappedName = super.getMappedName();
		if (mappedName != null && mappedName.trim().length() > 0 && required) {
			mappedName += " *";
		}
		return mappedName;
	}
	
	/**
	 * The last character is always dropped to strip the trailing comma or space. Neither selected
	 * gives "read,write". Key only gives "read,write, compositeKey". Both give "read,write,
	 * compositeKey,attachment".
	 */
	private String calculateAccessString() {
		StringBuffer sb = new StringBuffer();
		sb.append("read,write,");
		if (keyButton.getSelection()) {
			sb.append(" compositeKey,");
		}
		if (attachmentButton.getSelection()) {
			sb.append("attachment ");
		}
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * Initialize the attachment button. The button is disabled; its selection
	 * shows whether the mapped name of the variable is an attachment.
	 */
	private void initializeAttachmentButton(Table mappedNameTable) {
		attachmentButton = createButton(mappedNameTable, 3);
		attachmentButton.addSelectionListener(this);
		attachmentButton.setSelection(isAttachment(variable.getMappedName()));
		attachmentButton.setEnabled(false);
		attachmentButton.pack();
	}
	
	private void initializeKeyButton(Table mappedNameTable) {
		keyButton = createButton(mappedNameTable, 5);
		keyButton.addSelectionListener(this);
		keyButton.setSelection(isCompositeKey(variable.getMappedName()));
		keyButton.setEnabled(false);
		keyButton.pack();
	}

	/**
	 * Initializes the combo with the data types. The combo is disabled
	 * in the template editor.
	 */
	private void initializeTypeCombo(Table mappedNameTable) {
		typeCombo = createCombo(mappedNameTable, 4);
		typeCombo.addSelectionListener(this);
		// In the template editor the combo stays disabled with no items, showing only the current
		// type.
		if (!(parentPropertySection.getPart() instanceof WatchPointTemplateEditor)) {
			for (int i = 0; i < DataType.values().length; i++)
				typeCombo.add(DataType.values()[i].toString());
		} else {
			typeCombo.setEnabled(false);
		}
		if (variable.getType() != null)
			typeCombo.setText(variable.getType());
		typeCombo.pack();
	}

	/**
	 * Initialize the process name combo. It is disabled when the node element container
	 * is a node definition; otherwise it is filled with the matching start state variables.
	 */
	private void initializeProcessNameCombo(Table mappedNameTable) {
		processNameCombo = createCombo(mappedNameTable, 2);
		processNameCombo.addSelectionListener(this);
		processNameCombo.addFocusListener(this);
		if (Utility.getNodeElementContainer(parentPropertySection.getPart()) instanceof NodeDefinition) {
			processNameCombo.setEnabled(false);
		} else 
			fillVariableCombo();
		// Shows the variable's current name even when the combo is disabled or the name is not
		// among the listed start state variables.
		if (processNameCombo.getText().equals("") && variable.getName() != null) {
			processNameCombo.setText(variable.getName());
		}
	}
	
	private void fillVariableCombo() {
		// Any container that is not a NodeDefinition is cast to WorkflowTemplate here.
		WorkflowTemplate processDefinition = ((WorkflowTemplate) Utility.getNodeElementContainer(parentPropertySection.getPart()));
		// The blank entry lets an optional variable be left unmapped. Required variables get no
		// blank choice.
		if (!required)
			processNameCombo.add("");
		StartState startState = processDefinition.getStartState();
		if (startState != null && startState.getTask() != null) {
			Controller start = startState.getTask().getController();
			String vType = this.variable.getType();
			for (Variable v : start.getVariables()) {
				WPVariable var = (WPVariable)v;
				// Only named start state variables are offered. When this variable has a null or
				// empty type, every type is offered; otherwise only variables of the same type.
				if (var.getName() != null && (vType == null || vType.equals("") || vType.equals(var.getType()))) {
					processNameCombo.add(var.getName());
				}
			}
		}

	}

	/**
	 * This method returns true when the passed variable name is used as a composite
	 * key by one of the node elements of the message node container.
	 * This method is used for determining if the state of the key button for this 
	 * table row has to be true or false.
	 * 
	 * @param aVariableName
	 *            the variable name which is compared to the composite keys
	 * @return true, if is key
	 */
	private boolean isCompositeKey(String aVariableName) {
		// The container is cast to NodeElementContainer. For message node containers the composite
		// key values are compared; for message containers the keys themselves are.
		for (NodeElement element : ((NodeElementContainer) messageNodeContainer).getNodeElements()) {
			if (element instanceof IMessageNodeContainer) {
				for (Iterator iterator = ((IMessageNodeContainer)element).getCompositeKeys().keySet().iterator(); 
									iterator.hasNext();) {
					String key = (String) iterator.next();
					if (((IMessageNodeContainer)element).getCompositeKey(key).equals(aVariableName)) 
						return true;
				}
			}
			else if (element instanceof IMessageContainer) {
				for (Iterator iterator = ((IMessageContainer)element).getCompositeKeys().keySet().iterator(); 
					iterator.hasNext();) {
					String key = (String) iterator.next();
					if (aVariableName != null && aVariableName.equals(key)) 
						return true;
				}
			}
		}
		return false;
	}


	/**
	 * This method returns true when a variable of one of the node elements has its
	 * isAttachment property set to true and its name (or, for message containers,
	 * the mapped name of an outgoing variable) equals the passed variable name.
	 * This method is used for determining if the state of the attachment button for this 
	 * table row has to be true or false.
	 * 
	 * @param aVariableName
	 *            the variable name which is compared to the attachment variables
	 * @return true, if is attachment
	 */
	private boolean isAttachment(String aVariableName) {
		// For message node containers, attachment variables are matched by name. For message
		// containers, outgoing attachment variables are matched by mapped name.
		for (NodeElement element : ((NodeElementContainer) messageNodeContainer).getNodeElements()) {
			if (element instanceof IMessageNodeContainer) {
				for (Iterator iterator = ((IMessageNodeContainer) element).getVariables().iterator(); iterator.hasNext();) {
					WPVariable variableLocal = (WPVariable) iterator.next();
					if (variableLocal.isAttachment() && variableLocal.getName() != null
							&& variableLocal.getName().equals(aVariableName))
						return true;
				}
			} else if (element instanceof IMessageContainer) {
				for (Iterator iterator = ((IMessageContainer) element).getOutgoingVariables().iterator(); iterator
						.hasNext();) {
					WPVariable variableLocal = (WPVariable) iterator.next();
					if (variableLocal.isAttachment() && variableLocal.getMappedName() != null
							&& variableLocal.getMappedName().equals(aVariableName))
						return true;
				}
			}
		}
		return false;
	}
}
