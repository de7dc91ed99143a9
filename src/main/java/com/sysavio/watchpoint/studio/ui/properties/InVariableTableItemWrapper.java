/*
 * Row for an incoming variable of a message node, backed by an IMessageNodeContainer, whose
 * composite checkbox and variable combo tie the row to composite keys. The combo is enabled and
 * filled only when the part's node element container is a SuperState NodeDefinition; it then lists
 * that node's mapped variable names. Choosing an entry sets the wrapped variable's name and, on a
 * composite row, records that name as the composite key's value.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * This class used to wrap a value from a WPVariable java object
 * and to set value from data on the Table to underlying WPVariable object
 * */
public class InVariableTableItemWrapper extends AbstractInVariableWrapper {
	
	private AbstractPropertySection parentPropertySection;
	
	private IMessageNodeContainer  messageNodeContainer;
	
	public InVariableTableItemWrapper(AbstractPropertySection propertySection, Table table, Variable inVariable, IMessageNodeContainer messageNodeContainer) {
		super(table, inVariable);
		this.parentPropertySection = propertySection;
		this.messageNodeContainer = messageNodeContainer;
		
		//initialize
		compositeButton.setSelection(this.messageNodeContainer.getCompositeKey(super.variable.getMappedName()) != null);
		
		// The checkbox above reflects whether the container already holds a composite key for this
		// mapped name. Only superstate nodes get a working combo; for other nodes it stays
		// disabled and empty.
		NodeElementContainer nodeElementContainer = Utility.getNodeElementContainer(parentPropertySection.getPart());
		boolean isSuperState = nodeElementContainer instanceof NodeDefinition && ((NodeDefinition) nodeElementContainer).getNodeType().equals(NodeDefinitionType.SuperState);
		this.variableCombo.setEnabled(isSuperState);
		if(isSuperState) {
			fillVariableCombo();
		}
		
	}
	
	/**
	 * Builds a fresh WPVariable that carries only the mapped name. In a superstate, its name is
	 * taken from the composite key stored for that mapped name, so fillVariableCombo can preselect
	 * it.
	 */
	public InVariableTableItemWrapper(AbstractPropertySection propertySection, Table table, String mappedName, IMessageNodeContainer messageNodeContainer) {
		super(table, new WPVariable());
		this.parentPropertySection = propertySection;
		super.variable.setMappedName(mappedName);
		this.messageNodeContainer = messageNodeContainer;
		
		//initialize
		compositeButton.setSelection(this.messageNodeContainer.getCompositeKey(super.variable.getMappedName()) != null);
		
		NodeElementContainer nodeElementContainer = Utility.getNodeElementContainer(parentPropertySection.getPart());
		boolean isSuperState = nodeElementContainer instanceof NodeDefinition && ((NodeDefinition) nodeElementContainer).getNodeType().equals(NodeDefinitionType.SuperState);
		this.variableCombo.setEnabled(isSuperState);
		if(isSuperState) {
			this.variable.setName(this.messageNodeContainer.getCompositeKey(mappedName));
			fillVariableCombo();
		}
		
	}

	public void widgetSelected(SelectionEvent e) {
		// Selections on other widgets are not passed on to the superclass here.
		if (e.widget == variableCombo) {
			variable.setName(variableCombo.getText());
			if (compositeButton.getSelection()) {
				messageNodeContainer.setCompositeKey(variable.getMappedName(), variableCombo.getText());
			}
		}
	}
	
	public void focusLost(FocusEvent e) {
		// Combo text that is typed rather than picked is applied on focus loss. Other widgets keep
		// the superclass handling.
		if(e.widget == variableCombo) {
			setVariableName(variableCombo.getText());
		}else{
			super.focusLost(e);
		}
	}
	
	/**
	 * Add all WPVariables from the current superstate node as items of combo box
	 * */
	private void fillVariableCombo() {
		NodeDefinition  nodeDefinition = (NodeDefinition)Utility.getNodeElementContainer(parentPropertySection.getPart());
		int defaultVariableIndex = 0;
		int index = 0;
		// index counts only the entries actually added, so it matches the combo position. For
		// example, mapped names null, "a" and "b" with variable name "b" select index 1.
		for(Variable inVariable : nodeDefinition.getVariables()){
			if(inVariable.getMappedName() == null) continue;			
			variableCombo.add(inVariable.getMappedName());
			if (this.variable.getName()!=null && this.variable.getName().equals(inVariable.getMappedName())) {
				defaultVariableIndex = index;
				variableCombo.select(defaultVariableIndex);
			}
			index++;
		}
	}
	
	/**
	 * Set value to WPVariable java bean
	 * */
	private void setVariableName(String variableName) {
		// Blank names are ignored. If the mapped name is empty, it first takes the old name. For
		// example, name "orderId" with no mapped name and new text "customerId" ends with mapped
		// name "orderId" and name "customerId".
		if( variableName== null || variableName.trim().equals("") ){
			return ;
		}
		//set default value for mapped name if it is empty or null
		if( variable.getMappedName() == null || variable.getMappedName().equals("") ){
			variable.setMappedName(variable.getName());
		}
		variable.setName(variableName);
	}
}
