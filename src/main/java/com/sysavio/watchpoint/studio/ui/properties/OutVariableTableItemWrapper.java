package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Table row for an out variable, with a value text and a variable combo. The attachment button is
 * always disabled.
 */
public class OutVariableTableItemWrapper extends AbstractOutVariableWrapper {

	private boolean isConstant = false;
	private AbstractPropertySection parentPropertySection;
	
	/**
	 * Constructor for creating most outvariable table item wrapper objects
	 * 
	 * @param parentSection AbstractPropertySection
	 * @param table Table
	 * @param variable Variable
	 */
	public OutVariableTableItemWrapper(AbstractPropertySection parentSection, Table table, Variable variable) {
		// initializeVariableCombo reads parentPropertySection, so the section must be assigned
		// first.
		super(table, variable);
		parentPropertySection = parentSection;
		this.initializeVariableCombo(table);
		super.attachmentButton.setEnabled(false);
	}

	/**
	 * Constructor for creating "Constant" outvariable table item wrapper objects
	 * 
	 * @param parentSection AbstractPropertySection
	 * @param table Table
	 * @param name String
	 * @param value String
	 */
	public OutVariableTableItemWrapper(AbstractPropertySection parentSection, Table table, String name, String value) {
		// A constant row gets a fresh WPVariable named after the constant. isConstant is set
		// before initializeVariableCombo so that the combo stays disabled.
		super(table, new WPVariable());
		parentPropertySection = parentSection;
		
		variable.setName(name);
		isConstant = true;
		
		this.initializeVariableCombo(table);
		super.attachmentButton.setEnabled(false);
		super.valueText.setText(value);
	}

	/**
	 * Remove listeners on widget disposal.
	 */
	public void widgetDisposed(DisposeEvent e) {
		super.widgetDisposed(e);
		// The value text is disposed here after the superclass cleanup. The guard avoids touching
		// a widget that is already disposed.
		if (valueText != null && !valueText.isDisposed()) {
			valueText.removeSelectionListener(this);
			valueText.removeFocusListener(this);
			valueText.dispose();
		}
	}

	/**
	 * Initializes the variable combo by setting listeners, filling in initial data, and enabling it based on whether the object is a "Constant" parameter, and the parent property is a
	 * NodeDefinition of type SuperState.
	 * 
	 * @param table Table
	 */
	private void initializeVariableCombo(Table table) {
		this.variableCombo = this.createCombo(table, SWT.DROP_DOWN);
		this.variableCombo.addSelectionListener(this);
		this.variableCombo.addFocusListener(this);
		
		NodeElementContainer test = Utility.getNodeElementContainer(parentPropertySection.getPart());
		// The combo is enabled only for non-constant rows whose container is a NodeDefinition of
		// type SuperState.
		boolean enabled = (!this.isConstant && test instanceof NodeDefinition && ((NodeDefinition) test).getNodeType().equals(NodeDefinitionType.SuperState));
		this.variableCombo.setEnabled(enabled);
		
		if (enabled) {
			fillVariableCombo();
		}
		// The variable name is shown only in an enabled combo. Disabled rows leave the combo
		// empty.
		if (variable.getName() != null && variableCombo.isEnabled()) {
			variableCombo.setText(variable.getName());
		}
	}

	/**
	 * Filling combo box with mapped names of variables of same type which belongs to the parent node.
	 */
	private void fillVariableCombo() {

		// Called only when the combo is enabled, and enabling already required the container to be
		// a NodeDefinition.
		NodeDefinition parent = (NodeDefinition) Utility.getNodeElementContainer(parentPropertySection.getPart());
		for (Variable var : parent.getVariables()) {
			// Parent variables without a mapped name are never offered.
			if (var.getMappedName() == null) {
				continue;
			}
			
			// an untyped variable accepts any mapped variable
			if (this.variable.getType() != null && !this.variable.getType().equals(((WPVariable) var).getType())) {
				continue;
			}
			
			variableCombo.add(var.getMappedName());
		}
	}
}
