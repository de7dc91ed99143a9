/*
 * Requires both the duration and the task duration of an element to be blank. Each field is
 * checked on its own and has its own error code.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

public class DurationAbsentRule implements IValidationRule<IDurationElement> {

	public List<ValidationMessage> validateRule(IDurationElement element) {
		
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		// The two checks are independent, so when both fields are set the element gets two
		// messages: first the duration message, then the task-duration message.
		if (isNotBlank(element.getDuration())) {
			ValidationMessageCode code = ValidationMessageCode.NODE_DURATION_DEFINED;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
		}
		if (isNotBlank(element.getTaskDuration())) {
			ValidationMessageCode code = ValidationMessageCode.NODE_TASKDURATION_DEFINED;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
		}
		
		return messages;
	}

	/**
	 * Returns true only for a non-null value that still has characters after trimming, so "   "
	 * counts as blank.
	 */
	private boolean isNotBlank(String s) {
		if (s!=null && s.trim().length()>0) {
			return true;
		}
		return false;
	}
}
