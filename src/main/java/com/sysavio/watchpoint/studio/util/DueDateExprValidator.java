package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.model.DueDateExpression;

/**
 * Specialization class of TimerExprValidator that validates a due date 
 * expression. The string expression is obtained from the DueDateElement
 * of the given DueDateExpression object.
 *
 */
public class DueDateExprValidator extends TimerExprValidator {
	
	private DueDateExpression dueDateExpression;
	
	public DueDateExprValidator(DueDateExpression dueDateExpression) {
		super(dueDateExpression.getContainerVariables());
		this.dueDateExpression = dueDateExpression;
	}
	
	/**
	 * Validates the due date expression contained in this validator's
	 * DueDateExpression object. 
	 * @return the validation message if an error is detected. 
	 *         Otherwise, null.
	 */
	public ValidationMessage validate() {
		return validate(dueDateExpression.getDueDateElement().getDueDate());
	}

	@Override
	protected ValidationMessage getInvalidAdditionExprVM() {
		return createValidationMessage(ValidationMessageCode.DUEDATE_OPERANDS_TYPE_DURATION);
	}

	@Override
	protected ValidationMessage getInvalidMultiplicationExprVM() {		
		return createValidationMessage(ValidationMessageCode.DUEDATE_OPERAND_TYPE_DURATION_INTEGER);
	}
	
	@Override
	protected ValidationMessage getInvalidUnaryExprVM() {
		return createValidationMessage(ValidationMessageCode.DUEDATE_INVALID_DURATION_FORMAT);
	}
	
	@Override
	protected ValidationMessage getGenericInvalidTimerExprVM() {
		return createValidationMessage(ValidationMessageCode.DUEDATE_INVALID_TIMER_EXPRESSION);
	}
	
	private ValidationMessage createValidationMessage(ValidationMessageCode code) {
		return new ValidationMessage(dueDateExpression.getDueDateElement(), ValidationMessageType.Error, code);
	}

}
