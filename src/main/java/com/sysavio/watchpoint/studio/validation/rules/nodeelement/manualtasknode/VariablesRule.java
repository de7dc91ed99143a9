package com.sysavio.watchpoint.studio.validation.rules.nodeelement.manualtasknode;

import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.NodeVariablesRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Variable;

/**
 * 
 * <p>
 * Variables rule for manual task node class.
 * </p>
 * <p>
 * Validation target <code>ManualTaskNode</code>.
 * </p>
 * 
 */
public class VariablesRule extends NodeVariablesRule<ManualTaskNode> {

	/**
	 * <p>
	 * Get the variables from the target node.
	 * </p>
	 * 
	 * @param node target node
	 * @return variable list
	 */
	@Override
	protected List<Variable> getVariables(ManualTaskNode node) {
        // The variables are copied into a new list, and a null source gives an empty list rather
        // than null.
        List<Variable> variables = new ArrayList<Variable>();
        List<? extends Variable> v = node.getVariables();
        if (v != null) {
            variables.addAll(v);
        }
        return variables;
    }

	/**
	 * Indicates whether variable name is blank should be validated.
	 * 
	 * @return false
	 */
	@Override
	protected boolean isValidatingNameBlank(ManualTaskNode node) {
		// This returns false for every node, so the check is off for all manual task nodes. The
		// three overrides below do the same for their checks.
		return false;
	}

	/**
	 * Indicates whether variable name value should be validated.
	 * 
	 * @return false
	 */
	@Override
	protected boolean isValidatingNameValue(ManualTaskNode node) {
		return false;
	}

	/**
	 * Indicates blank mapped name should be validated.
	 * 
	 * @return false
	 */
	@Override
	protected boolean isValidatingMappedNameBlank(ManualTaskNode node) {
		return false;
	}

	/**
	 * Indicates whether blank name should be validated.
	 * 
	 * @return false
	 */
	@Override
	protected boolean isValidatingBlankNames(ManualTaskNode node) {
		return false;
	}
}
