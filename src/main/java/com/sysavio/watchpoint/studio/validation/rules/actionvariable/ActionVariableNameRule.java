/*
 * Checks an action variable's name and returns a list of error messages, empty when the name
 * passes. A blank name yields only the blank error; otherwise the name is tested against a
 * letter-then-alphanumerics pattern and against a comma-separated list of restricted names from
 * application properties, and it can fail both.
 */
package com.sysavio.watchpoint.studio.validation.rules.actionvariable;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.model.ActionVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ActionVariableNameRule implements IValidationRule<ActionVariable>
{
	/**
	 * Pattern.matches needs the whole name to match: a leading ASCII letter, then only letters or
	 * digits, so "a1" passes while "1a" and "my_var" fail.
	 */
	private static final String VALID_TAG_NAME_REGEX = "[a-zA-Z]\\p{Alnum}*";
	private static final String PROP_RESTRICTED_VAR_NAMES = "AutoTask.Action.RestrictedVarNames";
	
	
	@Override
	public List<ValidationMessage> validateRule(ActionVariable variable)
	{
		List<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		
		// Order matters only for message order; validateNameValue returns early on a blank name,
		// so a blank name never gets a second message.
		validateBlankName(variable, errors);
		validateNameValue(variable, errors);
		
		return errors;
	}
	
	private void validateBlankName(ActionVariable node, List<ValidationMessage> errors)
	{		
		if(isBlank(node.getElement().getName()))
		{				
			ValidationMessageCode messageCode = ValidationMessageCode.ACTION_VARIABLE_NAME_BLANK;
			errors.add(new ValidationMessage(node.getElement(), ValidationMessageType.Error, messageCode));
		}
	}
	
	private void validateNameValue(ActionVariable variable, List<ValidationMessage> errors)
	{
		if(isBlank(variable.getElement().getName()))
			return;
		
		// The name is not trimmed before matching, so " abc" fails here even though it is not
		// blank.
		if(!Pattern.matches(VALID_TAG_NAME_REGEX, variable.getElement().getName()))
		{				
			ValidationMessageCode messageCode = ValidationMessageCode.ACTION_VARIABLE_NAME_INVALID;
			List<String> args = new ArrayList<String>();
			args.add(variable.getElement().getName());
			errors.add(new ValidationMessage(variable.getElement(), ValidationMessageType.Error, messageCode, args));
		}
		
		// Runs even when the pattern check already failed, so one name can produce both an invalid
		// and a not-allowed message.
		if(restricted(variable.getElement().getName()))
		{
			ValidationMessageCode messageCode =  ValidationMessageCode.ACTION_VARIABLE_NAME_NOT_ALLOWED;
			List<String> args = new ArrayList<String>();
			args.add(variable.getElement().getName());
			errors.add(new ValidationMessage(variable.getElement(), ValidationMessageType.Error,  messageCode, args));		
		}
		
	}	
	
	/**
	 * Reads the property on each call; for example with "id, Name" both "ID" and "name" are
	 * restricted, since entries are trimmed and compared ignoring case.
	 */
	private boolean restricted(String varName)
	{
		String restrictedVarNames = ApplicationProperties.getInstance().getProperty(PROP_RESTRICTED_VAR_NAMES);
		// A missing or blank property means no names are restricted.
		if(restrictedVarNames == null || restrictedVarNames.trim().length() == 0)
			return false;
		
		for(String name: restrictedVarNames.split(","))
		{
			if(varName.equalsIgnoreCase(name.trim()))
				return  true;
		}
		
		return false;
				
	}
	
	private boolean isBlank(String value)
	{
		return (value == null || value.trim().length() == 0);
	}
}
