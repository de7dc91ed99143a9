/*
 * Requires both the duration and the task duration of an element to be filled in. Each one that is
 * null or blank adds its own Error message.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

public class DurationRequiredRule implements IValidationRule<IDurationElement> {

	public List<ValidationMessage> validateRule(IDurationElement element) {
		
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		// Both checks always run, so an element with neither field set receives
		// NODE_DURATION_UNDEFINED and then NODE_TASKDURATION_UNDEFINED.
		if (isNullOrBlank(element.getDuration())) {
			ValidationMessageCode code = ValidationMessageCode.NODE_DURATION_UNDEFINED;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
		}
		if (isNullOrBlank(element.getTaskDuration())) {
			ValidationMessageCode code = ValidationMessageCode.NODE_TASKDURATION_UNDEFINED;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
		}
		
		return messages;
	}
	
	/**
	 * Whitespace-only text is trimmed to length 0 and so counts as missing, the same as null.
	 */
	private boolean isNullOrBlank(String s) {
		if (s==null || s.trim().length()==0) {
			return true;
		}
		return false;
	}


}
