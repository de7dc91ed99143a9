/*
 * Reports an Error when the element's due date holds any non-blank text.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates that duedate is NOT set on the element.
 *
 */
public class DueDateAbsentRule implements IValidationRule<IDueDateElement> {

	public List<ValidationMessage> validateRule(IDueDateElement element) {
		
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		String dueDate = element.getDueDate();
		// Null, empty and whitespace-only values all count as absent and pass. Any other text adds
		// NODE_DUEDATE_DEFINED.
		if (dueDate != null && dueDate.trim().length() > 0) {
			ValidationMessageCode code = ValidationMessageCode.NODE_DUEDATE_DEFINED;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
		}
		
		return messages;
	}


}
