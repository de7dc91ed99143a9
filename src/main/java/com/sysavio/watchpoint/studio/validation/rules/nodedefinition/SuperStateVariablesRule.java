package com.sysavio.watchpoint.studio.validation.rules.nodedefinition;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.NodeVariablesRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Variable;

/** Validation rule for super state variables also on node definitions.
 *
 */
public class SuperStateVariablesRule extends NodeVariablesRule<NodeDefinition> {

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

    	// Always returns a new list, never null. Definitions that are not super states give an
    	// empty list, so there are no variables to check.
    	List<Variable> variables = new ArrayList<Variable>();
    	
    	if (element.getNodeType() == NodeDefinitionType.SuperState) {
    		List<? extends Variable> elementVariables = element.getVariables();
    		if (elementVariables != null)
    			variables.addAll(elementVariables);
    	}
    	
    	return variables;
    }

	//	----------------------------------------------------------------------------------------------------
	//	Implemented Methods.
	//	----------------------------------------------------------------------------------------------------
    
	@Override
	protected boolean isValidatingBlankNames(NodeDefinition element) {
		// The inherited name checks are switched off because super state variables must not have
		// names at all. validateNamesNotConfigured rejects any name outright.
		return false;
	}

	@Override
	protected boolean isValidatingNameBlank(NodeDefinition element) {
		return false;
	}

	@Override
	protected boolean isValidatingNameValue(NodeDefinition element) {
		return false;
	}

	@Override
	protected boolean isValidatingMappedNameBlank(NodeDefinition element) {
		return false;
	}

	@Override
	protected ValidationMessageCode getBlankMappedNamesCode(NodeDefinition element) {
		return ValidationMessageCode.SUPERSTATE_VARIABLES_BLANK_MAPPED_NAMES;
	}

	@Override
	protected ValidationMessageCode getMappedNameInvalidCode(NodeDefinition element) {
		return ValidationMessageCode.VARIABLE_MAPPED_NAME_INVALID_IN_SUPERSTATE;
	}

	@Override
	protected ValidationMessageCode getTypeBlankCode(NodeDefinition element) {
		return ValidationMessageCode.VARIABLE_TYPE_BLANK_IN_SUPERSTATE;
	}

	@Override
	protected ValidationMessageCode getTypeInvalidCode(NodeDefinition element) {
		return ValidationMessageCode.VARIABLE_TYPE_INVALID_IN_SUPERSTATE;
	}
	
	/** Validate the variables.
	 * 
	 * @param element	The element being validated.
	 * @param variables	Variables to be validated.
	 * @param messages	The list of validation messages to which to add any error messages.
	 */
	@Override
	protected void validateVariables(NodeDefinition element, List<Variable> variables, List<ValidationMessage> messages) {
		// The inherited checks run first and the name check runs after them, so the name error
		// comes last in the list.
		super.validateVariables(element, variables, messages);
		validateNamesNotConfigured(element, variables, messages);
	}

	//	----------------------------------------------------------------------------------------------------
	//	Private Methods.
	//	----------------------------------------------------------------------------------------------------
	
    /** Validate that variable's have no configured names.
     * 
     * @param element	The element being validated.
     * @param variables	Variables to be validated.
     * @param messages	The list of validation messages to which to add any error messages.
     */
    private void validateNamesNotConfigured(NodeDefinition element, List<Variable> variables, List<ValidationMessage> messages) {
    	
    	// First determine if any of the variables have a name configured.
    	// If none of them do, we don't need to look any further.
    	boolean hasConfiguredNames = false;
    	// A null or empty list adds nothing.
    	if (variables != null) {
    		for (Variable var :  variables) {
    			String name = var.getName();
    			// A whitespace-only name counts as not configured.
    			if (name != null && name.trim().length() > 0) {
    				hasConfiguredNames = true;
    				break;
    			}
    		}

    		// At most one error is added, however many variables have a name.
    		if (hasConfiguredNames) {
    			ValidationMessageCode code = ValidationMessageCode.SUPERSTATE_VARIABLES_NAME_DEFINED;
    			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
    		}

    	}
    			
    }
}
