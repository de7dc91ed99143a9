/*
 * Reports an Error when the element's due date is missing or blank.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

public class DueDateRequiredRule implements IValidationRule<IDueDateElement> {

	public List<ValidationMessage> validateRule(IDueDateElement element) {
		
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		String dueDate = element.getDueDate();
		// A value of only spaces is trimmed to length 0, so it is treated the same as null and
		// adds NODE_DUEDATE_UNDEFINED.
		if (dueDate == null || dueDate.trim().length() == 0) {
			ValidationMessageCode code = ValidationMessageCode.NODE_DUEDATE_UNDEFINED;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
		}
		
		return messages;
	}


}
