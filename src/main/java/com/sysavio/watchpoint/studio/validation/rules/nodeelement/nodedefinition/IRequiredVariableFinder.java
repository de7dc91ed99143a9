package com.sysavio.watchpoint.studio.validation.rules.nodeelement.nodedefinition;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import java.util.Set;

/**
 * The result is the set of container variable names that must be mapped. The shown implementations
 * never return null, but the caller still guards against it.
 */
public interface IRequiredVariableFinder {
	/**
	 * Get required variables used by its sub-elements.
	 * 
	 * @param nodeDef the NodeDefinition for validating
	 * @return a set of required variable names
	 */
	public abstract Set<String> getRequiredVariableNames(NodeDefinition nodeDef);
}
