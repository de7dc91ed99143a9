/*
 * Checks an action variable's value: it reports a blank value when the configuration marks it
 * required, and passes non-blank values to the validateVariableValue hook for type-specific
 * checks. The base hook does nothing, so subclasses add checks by overriding it.
 */
package com.sysavio.watchpoint.studio.validation.rules.actionvariable;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.model.ActionVariable;

import java.util.ArrayList;
import java.util.List;

public class ActionVariableValueRule implements IValidationRule<ActionVariable>
{
	@Override
	public List<ValidationMessage> validateRule(ActionVariable variable)
	{
		List<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		
		validateRequiredValue(variable, errors);
		
		// Stops before the hook for null or whitespace-only values, so overrides of
		// validateVariableValue only see non-blank values.
		if(isBlank(variable.getElement().getValue()))
			return errors; 
		
		validateVariableValue(variable, errors);
	
		return errors;
	}
	
	protected void validateRequiredValue(ActionVariable variable, List<ValidationMessage> errors)
	{		
		// With no configuration the value counts as optional and no blank error is reported.
		boolean requiredIO = variable.getConfiguration() == null ? false :
			variable.getConfiguration().isRequired();
								
		if(requiredIO && isBlank(variable.getElement().getValue()))
		{	
			ValidationMessageCode messageCode = ValidationMessageCode.ACTION_VARIABLE_VALUE_BLANK;
			List<String> args = new ArrayList<String>();
			args.add(variable.getElement().getName());
			// The message is attached to the owning node, not to the element as in the name rule,
			// and names the variable as its argument.
			errors.add(new ValidationMessage(variable.getNode(), ValidationMessageType.Error, messageCode, args));
		}
	}
	
	/**
	 * Hook for value checks; receives only non-blank values and adds messages to the given list.
	 */
	protected void validateVariableValue(ActionVariable variable, List<ValidationMessage> addTo)
	{
		
	}
		
	private boolean isBlank(String varValue)
	{
		return (varValue == null || varValue.trim().length() == 0);
	}
	
}
