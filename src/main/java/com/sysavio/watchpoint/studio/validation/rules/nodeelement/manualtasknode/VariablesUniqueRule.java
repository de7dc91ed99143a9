package com.sysavio.watchpoint.studio.validation.rules.nodeelement.manualtasknode;

import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.NodeVariablesUniqueRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Variable;

/**
 * 
 * <p>
 * Variables unique rule for manual task node class.
 * </p>
 * <p>
 * Validation target <code>ManualTaskNode</code>.
 * </p>
 * 
 */
public class VariablesUniqueRule extends NodeVariablesUniqueRule<ManualTaskNode> {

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
		// The variables are copied into a new list. A null source gives an empty list.
		List<Variable> variables = new ArrayList<Variable>();
		List<? extends Variable> v = node.getVariables();
		if (v != null) {
			variables.addAll(v);
		}
		return variables;
	}

	/**
	 * Indicates whether name should be unique.
	 * 
	 * @param node tested node
	 * @return false
	 */
	@Override
	protected boolean isValidatingUniqueName(ManualTaskNode node) {
		// This returns false whatever the node, so name uniqueness is never checked for manual
		// task nodes.
		return false;
	}

}
