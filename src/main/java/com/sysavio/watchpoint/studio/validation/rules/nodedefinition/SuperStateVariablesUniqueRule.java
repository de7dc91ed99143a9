/*
 * Checks that super state variables on a node definition do not repeat mapped names, through the
 * hooks of NodeVariablesUniqueRule. Only super state definitions supply variables, and any other
 * node type hands the base rule an empty list. Plain name uniqueness returns false, and duplicate
 * mapped names carry a super state specific code.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.NodeVariablesUniqueRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Variable;

/** Super State variables unique rule.
 */
public class SuperStateVariablesUniqueRule extends NodeVariablesUniqueRule<NodeDefinition> {

	//	----------------------------------------------------------------------------------------------------
	//	Protected Methods.
	//	----------------------------------------------------------------------------------------------------
	
    /** Get the variables to be validated.
     * 
     * @param element	The element being validated.
     * @return	Variables to be validated.
     */
    @Override
    protected List<Variable> getVariables(NodeDefinition element) {

    	// A new list is built on each call, so the base rule gets its own mutable list rather than
    	// the definition's variable list.
    	List<Variable> variables = new ArrayList<Variable>();
    	
    	if (element.getNodeType() == NodeDefinitionType.SuperState) {
    		List<? extends Variable> elementVariables = element.getVariables();
    		// A null variable list is treated as empty.
    		if (elementVariables != null)
    			variables.addAll(elementVariables);
    	}
    	
    	return variables;
    }

	//	----------------------------------------------------------------------------------------------------
	//	Implemented Methods.
	//	----------------------------------------------------------------------------------------------------

	@Override
	protected boolean isValidatingUniqueName(NodeDefinition element) {
		return false;
	}

	@Override
	protected ValidationMessageCode getDuplicateMappedNameCode(NodeDefinition element) {
		return ValidationMessageCode.SUPERSTATE_VARIABLES_DUPLICATE_MAPPED_NAMES;
	}
}
