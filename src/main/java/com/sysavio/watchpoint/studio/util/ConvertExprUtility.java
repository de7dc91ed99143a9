package com.sysavio.watchpoint.studio.util;

/**
 * Utility class converting the timer expression to script
 */
public class ConvertExprUtility {

	private static final char ADD_OPERATOR = '+';
	private static final char MULTIPLY_OPERATOR = '*';
	private static String CLOSE_BRACKET = ")";

	/**
	 * Convert the valid absolute and relative timer expression to script
	 * 
	 * @param timerExpression
	 *            : Valid expression entered by the user
	 * @return scripted expression	 
	 */
	public static String convertTimerExpression(String timerExpression) {
		String result = null;
		// One operand means no operator and two means a binary expression.
		String[] operands = ValidationUtil.getOperands(timerExpression);
		switch (operands.length) {
		// ' ' matches neither '+' nor '*', so a lone operand goes to buildGeneralExpression.
		case 1:
			// No operator is used
			result = convertExpression(operands, ' ');
			break;
		case 2:
			result = convertExpression(operands, ValidationUtil
					.getOperator(timerExpression));
			break;
		// Any other operand count returns null.
		default:
			break;
		}
		return result;
	}

	/**
	 * Accepts valid timer expressions, operands based on which the calls are
	 * made for building the functions for jbpm call for generating the scripted
	 * expression.
	 * 
	 * @param operands
	 * @param operator
	 * @return scripted expression
	 */
	private static String convertExpression(String[] operands, char operator) {
		String result = null;

		if (operator == ADD_OPERATOR) {
			result = buildAddExpression(operands);
		} else if (operator == MULTIPLY_OPERATOR) {
			result = buildMlpyExpression(operands);
		} else {
			result = buildGeneralExpression(operands);
		}
		return result;
	}

	/**
	 * Convert the expression to script for jbpm retrieval to validate condition
	 * expresion or a decision expression.
	 * 
	 * @param decisionExpression
	 *            :Valid Decision Variable Condition expression
	 * @return scripted expression
	 */
	public static String convertDecisionExpression(String decisionExpression) {
		// Wraps the expression inside the placeholder's parentheses, e.g. "a=='b'" becomes
		// "#{(a=='b')}".
		StringBuffer buffer = new StringBuffer("#{()}");
		buffer.insert(buffer.lastIndexOf(CLOSE_BRACKET), decisionExpression);
		return buffer.toString();
	}

	private static boolean isConstant(String variable) {
		boolean isconstant = true;
		for (int i = 0; i < variable.length(); i++) {
			char p = variable.charAt(i);
			// Accepts digits and ':', so "01:30" counts as a constant here, unlike the digit-only
			// check in DecisionExprValidationUtil.
			if (p > 58 || p < 48) { // Compare with the Ascii Equivalent for
				// 0-9 and ':'
				isconstant = false;
				break;
			}
		}
		return isconstant;
	}

	private static boolean isDurationConstant(String variable) {
		boolean isDurConstant = false;
		// Any ':' marks a duration literal, which is emitted quoted instead of looked up as a
		// variable.
		if (variable.contains(":")) {
			isDurConstant = true;
		}
		return isDurConstant;
	}

	/**
	 * For example, {"start", "01:00"} becomes
	 * util.addDates(executionContext.getVariable("start").toString(),"01:00").
	 */
	private static String buildAddExpression(String[] operands) {
		int i = 0;
		StringBuffer buffer = new StringBuffer("util.addDates()");
		for (String operand : operands) {

			StringBuffer getVariable = new StringBuffer(
					"executionContext.getVariable().toString()");

			if (isDurationConstant(operand)) {
				buffer.insert(buffer.lastIndexOf(CLOSE_BRACKET), "\""
						+ operand + "\"");
			} else {
				// indexOf finds the first ')', the argument slot of getVariable(), while
				// lastIndexOf in the outer buffer finds the addDates argument slot.
				getVariable.insert(getVariable.indexOf(CLOSE_BRACKET), "\""
						+ operand + "\"");
				buffer.insert(buffer.lastIndexOf(CLOSE_BRACKET), getVariable);
			}

			i++;
			// A comma goes only after the first operand, so this assumes exactly two operands, as
			// convertTimerExpression guarantees.
			if (i == 1) {
				buffer.insert(buffer.lastIndexOf(CLOSE_BRACKET), ",");
			}
		}
		return buffer.toString();
	}

	/**
	 * For example, {"dur", "2"} becomes
	 * util.multiplyDate(executionContext.getVariable("dur").toString(),2); plain numbers are
	 * emitted unquoted.
	 */
	private static String buildMlpyExpression(String[] operands) {
		int i = 0;
		StringBuffer buffer = new StringBuffer("util.multiplyDate()");
		for (String operand : operands) {

			StringBuffer getVariableDouble = new StringBuffer(
					"(Double.parseDouble(executionContext.getVariable().toString()))");

			StringBuffer getVariable = new StringBuffer(
					"executionContext.getVariable().toString()");

			if (isConstant(operand)) {
				if (isDurationConstant(operand)) {
					buffer.insert(buffer.lastIndexOf(CLOSE_BRACKET), "\""
							+ operand + "\"");
				} else {
					buffer.insert(buffer.lastIndexOf(CLOSE_BRACKET), operand);
				}

			} else {
				// A variable in first position is passed as a string, and variables after it are
				// parsed to double.
				if (i != 0) {
					getVariableDouble.insert(getVariableDouble
							.indexOf(CLOSE_BRACKET), "\"" + operand + "\"");
					buffer.insert(buffer.lastIndexOf(CLOSE_BRACKET),
							getVariableDouble);
				} else {
					getVariable.insert(getVariable.indexOf(CLOSE_BRACKET),
							"\"" + operand + "\"");
					buffer.insert(buffer.lastIndexOf(CLOSE_BRACKET), getVariable);
				}
			}
			i++;
			if (i == 1) {
				buffer.insert(buffer.lastIndexOf(CLOSE_BRACKET), ",");
			}
		}
		return buffer.toString();
	}

	private static String buildGeneralExpression(String[] operands) {
		StringBuffer getVariable = new StringBuffer(
				"executionContext.getVariable()");
		// A single duration literal is returned raw and unquoted. Otherwise the result is a
		// getVariable call without toString().
		if (isDurationConstant(operands[0])) {
			return operands[0];
		} else {
			getVariable.insert(getVariable.indexOf(CLOSE_BRACKET), "\""
					+ operands[0] + "\"");
		}
		return getVariable.toString();
	}
}
