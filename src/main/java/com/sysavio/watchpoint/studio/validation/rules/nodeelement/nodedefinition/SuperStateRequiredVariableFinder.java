/*
 * Collects the distinct non-blank mapped names of a node definition's variables, giving the set of
 * container variables that the definition needs mapped.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement.nodedefinition;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuperStateRequiredVariableFinder implements IRequiredVariableFinder {

	public Set<String> getRequiredVariableNames(NodeDefinition nodeDef) {
		Set<String> requiredVars = new HashSet<String>();
		List<WPVariable> variables = nodeDef.getVariables();
		if (variables != null) {
			for (WPVariable var : variables) {
				String mappedName = var.getMappedName();
				// Trimming only decides blankness; the name is stored untrimmed, so " a " is added
				// as " a ".
				if (mappedName != null && mappedName.trim().length() > 0) {
					requiredVars.add(mappedName);
				}
			}
		}
		return requiredVars;
	}
}
