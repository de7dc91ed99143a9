package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.model.ContainerVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Base class defining the validation rules rules for a timer expression. 
 * This class does not know the semantic element from which the string 
 * expression is obtained. Therefore, it is the responsibility of 
 * extending classes, such as DurationExprValidator, 
 * to extract the appropriate expression from the given semantic element. 
 * 
 * See comments in the TimerExpressionMarshaller for the structure of
 * a timer expression.
 *
 */
public abstract class TimerExprValidator {
	
	// Expressing the string durations in regular expressions,
	// e.g. "12:30:15" (short) or "03T12:30:10" (long)
	private static final String REGEX_SHORT_DURATION = "([01]\\d|2[0-3]):\\d\\d:\\d\\d";
	private static final String REGEX_LONG_DURATION = "\\d\\dT([01]\\d|2[0-3]):\\d\\d:\\d\\d";
	
	// Container variables for this timer expression (parent semantic element).
	private List<ContainerVariable> variables;
	
	/**
	 * A null list becomes empty, so variable lookups need no null checks.
	 */
	protected TimerExprValidator(List<ContainerVariable> containerVariables) {
		this.variables = (containerVariables != null) ? containerVariables : new ArrayList<ContainerVariable>();
	}
	
	/**
	 * Performs validation of the given expression string.
	 * @param expressionStr Actual timer expression string to validate.
	 * @return Resulting validation message. Null if valid.
	 */
	protected ValidationMessage validate(String expressionStr) {
		// Null, empty or whitespace-only input counts as valid and produces no message.
		if(expressionStr == null || expressionStr.trim().length() == 0) {
			return null;
		}
		// Operands are not trimmed. "A + B" gives "A " and " B", which match neither a duration
		// pattern nor a variable name.
		return validate(TimerExpressionMarshaller.unmarshall(expressionStr));
	}
	
	/**
	 * Performs validation of the given expression object.
	 * @param expression Timer expression object to validate. 
	 * @return Resulting validation message. Null if valid.
	 */
	protected ValidationMessage validate(TimerExpression expression) {
		if(expression == null) {
			return null;
		}
		
		// Without an operator the expression must be a single operand; a second operand gets the
		// generic message.
		if(expression.getOperator() == null) {
			if(expression.getOperand2() != null) {
				return getGenericInvalidTimerExprVM();
			} 
			return validateUnaryExpression(expression.getOperand1());
		}
		else if(expression.getOperator().equals("+")){
			return validateAdditionExpression(expression.getOperand1(), expression.getOperand2());
		}
		else if(expression.getOperator().equals("*")) {
			return validateMultiplicationExpression(expression.getOperand1(), expression.getOperand2());
		}
		
		// Other operators pass unreported; unmarshall only produces "+", "*" or no operator.
		return null;
	}
	
	/**
	 * Initialize context specific invalid addition expression validation message
	 * @return the validation message to report.
	 */
	protected abstract ValidationMessage getInvalidAdditionExprVM();
	
	/**
	 * Initialize context specific invalid multiplication expression validation message
	 * @return the validation message to report.
	 */
	protected abstract ValidationMessage getInvalidMultiplicationExprVM();
	
	/**
	 * Initialize context specific invalid unary expression validation message
	 * @return the validation message to report.
	 */
	protected abstract ValidationMessage getInvalidUnaryExprVM();
	
	/**
	 * Initialize context specific generic invalid expression validation message
	 * @return the validation message to report.
	 */
	protected abstract ValidationMessage getGenericInvalidTimerExprVM();
	
	/**
	 * Valid addition expression is as follows:
	 *    - Valid short duration
	 *    - + <operator>
	 *    - Valid short duration
	 *    eg. SomeDurationVariable+00:00:00
	 *    
	 * @param operand1 the first operand in the addition expression.
	 * @param operand2 the second operand in the addition expression.
	 * @return the validation message is error is detected. Otherwise, null.
	 */
	private ValidationMessage validateAdditionExpression(String operand1, String operand2) {
		// The long DDThh:mm:ss form is not accepted here. "A+B*2" splits at "+", and "B*2" is no
		// duration, so the addition message results.
		if(isValidShortDuration(operand1) && isValidShortDuration(operand2)) {
			return null;
		}
		return getInvalidAdditionExprVM();
	}
	
	/**
	 * Valid multiplication expression is as follows:
	 *    - Valid short duration
	 *    - * <operator>
	 *    - Valid multiplicator (must be greater than 0)
	 *    eg. 00:25:00*SomeNumericVariable
	 *    
	 * @param operand1 the first operand in the multiplication expression.
	 * @param operand2 the second operand in the multiplication expression.
	 * @return the validation message is error is detected. Otherwise, null.
	 */
	private ValidationMessage validateMultiplicationExpression(String operand1, String operand2) {
		// Order matters: "00:25:00*2" passes, while "2*00:25:00" fails because "2" is not a
		// duration.
		if(isValidShortDuration(operand1) && isValidMultiplier(operand2)) {
			return null;
		}
		return getInvalidMultiplicationExprVM();
	}
	
	/**
	 * Valid unary expression is as follows:
	 *    - Valid Short Duration
	 *    eg. 00:00:05
	 *    or
	 *    - DDThh:mm:ss
	 *    eg. 03T12:30:10
	 * 
	 * @param operand1 the unary operand to be checked for validity
	 * @return the validation message is error is detected. Otherwise, null.
	 */
	private ValidationMessage validateUnaryExpression(String operand1) {
		// Only a lone operand may use the long form with a day count.
		if(isValidShortDuration(operand1) || isLongDurationConstant(operand1)) {
			return null;
		}
		return getInvalidUnaryExprVM();
	}
	
	/**
	 * Validates the given <i>string</i> to represent a a valid 
	 * short duration expression. Returns true if the given expression is any of the following:
	 * <ul>
	 * <li>A string that matches a specific duration (eg. "12:00:00")</li>
	 * <li>A container variable of type DURATION.</li>
	 * </ul>
	 * @param expression The expression string to validate.
	 * @return True if valid, false otherwise.
	 */
	private boolean isValidShortDuration(String expression) {
		if ( isShortDurationConstant(expression) || isVariableOfTypeDuration(expression) ) {
			return true;
		} else {
			return false;
		}	
	}
	
	private boolean isShortDurationConstant(String expression) {
		// Pattern.matches must match the whole string, so any leading or trailing characters fail.
		if(Pattern.matches(REGEX_SHORT_DURATION, expression)){
			return true;
		}
		return false;
	}
	
	// Only the first variable with a matching name is considered.
	private boolean isVariableOfTypeDuration(String expression) {
		for(ContainerVariable var : this.variables) {
			if(var.getName() != null && var.getName().equals(expression)) {
				// Type names are compared case-sensitively.
				if ( var.getType() != null && var.getType().equals("DURATION") ) {
					return true;
				}
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Validates the given <i>string</i> to represent a valid 
	 * multiplicative expression. Returns true if the given 
	 * expression is one of the following:
	 * <ul>
	 * <li>A string that is parsable by Double.parseDouble and is 
	 * greater than zero (eg. "12", "12.0")</li>
	 * <li>A container variable of type STRING or INT</li>
	 * </ul>
	 * @param expression The expression string to validate.
	 * @return True if valid, false otherwise.
	 */
	private boolean isValidMultiplier(String expression) {
		// A STRING or INT variable is accepted by name and type alone; its value is not checked.
		if ( isValidMultiplicativeConstant(expression) || isVariableOfTypeStringOrInt(expression) ) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isValidMultiplicativeConstant(String expression) {
		try{
			// parseDouble also accepts exponent forms such as "1e2" and ignores surrounding
			// whitespace.
			double num = Double.parseDouble(expression);
			// Zero, negatives and NaN fail; "12" and "0.5" pass.
			if(num > 0.0) {
				return true;
			}
		} catch(NumberFormatException nfe){
			// Swallow exception
		}
		return false;
	}
	
	// Only the first variable with a matching name is considered.
	private boolean isVariableOfTypeStringOrInt(String expression) {
		for(ContainerVariable var : this.variables) {
			if(var.getName() != null && var.getName().equals(expression)) {
				if( var.getType() != null && 
					(var.getType().equals("STRING") || var.getType().equals("INT")) ) {	
					return true;
				}
				return false;
			}
		}
		return false;
	}
	
	private boolean isLongDurationConstant(String expression) {
		if(Pattern.matches(REGEX_LONG_DURATION, expression)) {
			return true;
		}
		return false;
	}	
	
}
