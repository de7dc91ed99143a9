/*
 * Value check that accepts only integers greater than zero. It plugs into the base rule's hook, so
 * it runs only on non-blank values, and every failure adds the same message naming the variable
 * and attached to the owning node.
 */
package com.sysavio.watchpoint.studio.validation.rules.actionvariable;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.model.ActionVariable;

import java.util.ArrayList;
import java.util.List;

public class PositiveIntegerValueRule extends ActionVariableValueRule
{

	@Override
	protected void validateVariableValue(ActionVariable variable, List<ValidationMessage> errors)
	{
		// The null guard maps null to "" so parseInt throws and the catch reports it.
		String value = variable.getElement().getValue() == null ? "" :
				variable.getElement().getValue();
		
		try
		{
			// The value is not trimmed, so " 5" throws; "3000000000" also throws because it
			// exceeds the int range.
			Integer num = Integer.parseInt(value);
			// Zero and negatives parse but are rejected here, for example "0" or "-4".
			if(num <= 0)
			{
				ValidationMessageCode messageCode = ValidationMessageCode.ACTION_VARIABLE_VALUE_NOT_POSITIVE_INTEGER;
				List<String> args = new ArrayList<String>();
				args.add(variable.getElement().getName());
				errors.add(new ValidationMessage(variable.getNode(), ValidationMessageType.Error, messageCode, args));
			}
		}
		catch(NumberFormatException nfe)
		{
			// Non-numeric text gets the same message as a non-positive number, so callers cannot
			// tell the two cases apart.
			ValidationMessageCode messageCode = ValidationMessageCode.ACTION_VARIABLE_VALUE_NOT_POSITIVE_INTEGER;
			List<String> args = new ArrayList<String>();
			args.add(variable.getElement().getName());
			errors.add(new ValidationMessage(variable.getNode(), ValidationMessageType.Error, messageCode, args));
		}
	}				
}
