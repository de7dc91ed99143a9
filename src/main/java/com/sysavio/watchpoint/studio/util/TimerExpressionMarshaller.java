package com.sysavio.watchpoint.studio.util;

/**
 * Utility class used to marshall timer expressions.
 *
 * A timer expression string is either a single operand, or two operands
 * joined by an operator: "+" (addition) or "*" (multiplication).
 * When unmarshalling, the first "+" found takes precedence over any "*".
 *
 */
public class TimerExpressionMarshaller {
	
	/**
	 * Transforms the expression object into a string expression.
	 * @param expression Object to transform.
	 * @return Resulting expression string.
	 */
	public static String marshall(TimerExpression expression) {
		if(expression.getOperator() == null) {
			// Single operand, or empty expression: return the operand alone.
			return expression.getOperand1();
		}
		// For an unmarshalled two-operand expression this rebuilds the original string exactly.
		return expression.getOperand1() + 
		       expression.getOperator() + 
		       expression.getOperand2();
	}
	
	/**
	 * Transforms the string expression into an expression object.
	 * @param expressionStr String representation of the expression.
	 * @return the resulting expression document object.
	 */
	public static TimerExpression unmarshall(String expressionStr) {
		if(expressionStr == null) {
			// Null input yields an empty expression object.
			return new TimerExpression();
		}
		
		// The first "+" splits the string, and everything after it stays in operand two. "A*2+B"
		// gives "A*2", "+", "B".
		int addOperatorStrIdx = expressionStr.indexOf("+");
		if(addOperatorStrIdx != -1) {
			return new TimerExpression(
					expressionStr.substring(0, addOperatorStrIdx), 
					"+", 
					expressionStr.substring(addOperatorStrIdx + "+".length()));
		}
			
		int multOperatorStrIdx = expressionStr.indexOf("*");
		if(multOperatorStrIdx != -1) {
			return new TimerExpression(
					expressionStr.substring(0, multOperatorStrIdx), 
					"*", 
					expressionStr.substring(multOperatorStrIdx + "*".length()));
		}
		
		// No operators, so this is assumed to be a single operand string.
		return new TimerExpression(expressionStr, null, null);
	}
	
	
}
