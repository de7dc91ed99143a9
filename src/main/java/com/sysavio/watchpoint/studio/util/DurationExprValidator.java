package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.model.DurationExpression;

/**
 * Specialization class of TimerExprValidator that validates a duration 
 * expression. The string expression is obtained from the DurationElement
 * of the given DurationExpression object.
 *
 */
public class DurationExprValidator extends TimerExprValidator {
	
	/**
	 * Messages are all attached to this expression's duration element, so it must not be null when
	 * validation runs.
	 */
	private DurationExpression durationExpression;
	
	public DurationExprValidator(DurationExpression durationExpression) {
		// durationExpression must be non-null; its container variables serve as the names usable
		// as operands.
		super(durationExpression.getContainerVariables());
		this.durationExpression = durationExpression;
	}
	
	/**
	 * Validates the duration expression contained in this validator's
	 * DurationExpression object. 
	 * @return the validation message if an error is detected. 
	 *         Otherwise, null.
	 */
	public ValidationMessage validate() {
		// A null or blank duration string yields null, meaning no message.
		return validate(durationExpression.getDurationElement().getDuration());
	}

	@Override
	protected ValidationMessage getInvalidAdditionExprVM() {
		// Addition requires both operands to be durations.
		return createValidationMessage(ValidationMessageCode.DURATION_OPERANDS_TYPE_DURATION);
	}

	@Override
	protected ValidationMessage getInvalidMultiplicationExprVM() {		
		// Multiplication requires a duration operand and a number or variable operand.
		return createValidationMessage(ValidationMessageCode.DURATION_OPERAND_TYPE_DURATION_INTEGER);
	}
	
	@Override
	protected ValidationMessage getInvalidUnaryExprVM() {
		return createValidationMessage(ValidationMessageCode.DURATION_INVALID_DURATION_FORMAT);
	}
	
	@Override
	protected ValidationMessage getGenericInvalidTimerExprVM() {
		return createValidationMessage(ValidationMessageCode.DURATION_INVALID_TIMER_EXPRESSION);
	}
	
	/**
	 * Helper method for creating a ValidationMessage
	 */
	private ValidationMessage createValidationMessage(ValidationMessageCode code) {
		return new ValidationMessage(durationExpression.getDurationElement(), ValidationMessageType.Error, code);
	}

}
