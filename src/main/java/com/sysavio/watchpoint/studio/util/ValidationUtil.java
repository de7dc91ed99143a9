/*
 * Splits an arithmetic expression string into top-level operands and finds the operator after the
 * first operand, treating a parenthesized group as one operand. Value operands are runs of ASCII
 * letters, digits and colons. The helper pairs find where an operand ends: either at the first
 * other character, or at the parenthesis that balances the opening one.
 */
package com.sysavio.watchpoint.studio.util;

public class ValidationUtil {
	
	/**
	 * Splits the expression into its operands. Parenthesized sub-expressions
	 * are kept whole; operands are separated by a single operator character.
	 */
	public static String[] getOperands(String exprStr) {
		// Sized to the expression length, which is an upper bound because each operand advances
		// charIdx by at least one.
		String[] operands = new String[exprStr.length()];
		int operandIdx = 0;
		int exprLength = exprStr.length();
		
		int charIdx = 0;
		while(charIdx < exprLength) {
			if(exprStr.charAt(charIdx) == '(') {
				operands[operandIdx] = getNextExprOperand(exprStr.substring(charIdx));
				// Advancing by length + 1 steps over the single operator character, so for
				// "a+(b*c)" the operands are "a" and "(b*c)". A character that can start neither
				// kind of operand yields an empty operand, so "a++b" gives "a", "", "b".
				charIdx += operands[operandIdx].length() + 1;
			} else {
				operands[operandIdx] = getNextValueOperand(exprStr.substring(charIdx));
				charIdx += operands[operandIdx].length() + 1;
			}
			operandIdx++;
		}
		
		String[] finalOperands = new String[operandIdx];
		for(int i=0; i < operandIdx; i++) {
			finalOperands[i] = operands[i];
		}
		
		return finalOperands;
	}
	
	/**
	 * Returns the operator following the first operand, or a space if none.
	 */
	public static char getOperator(String exprStr) {
		
		int exprLength = exprStr.length();
		char operator = ' ';
		if(0 < exprLength) {
			if(exprStr.charAt(0) == '(') {
				int operatorIdx = getNextExprOperator(exprStr.substring(0));
				// An operand that reaches the end of the string leaves the space result; for
				// example, "abc" gives index 3 and so ' '.
				if(operatorIdx < exprLength) {
					operator = exprStr.charAt(operatorIdx);
				}
			} else {
				int operatorIdx = getNextValueOperator(exprStr.substring(0));
				if(operatorIdx < exprLength) {
					operator = exprStr.charAt(operatorIdx);
				}
			}

		}
		return operator;
	}
	
	
	/*
	 *  Value operands encompass alphanumeric text, along with colons.
	 **/
	private static String getNextValueOperand(String exprStr) {
		int exprLength = exprStr.length();
		
		int i = 0;
		for(i=0;i<exprLength;i++) {
			char c = exprStr.charAt(i);
			if((c <= 'z' && c >= 'a') ||
				(c <= 'Z' && c >= 'A') ||
				(c <= '9' && c >= '0')||
				(c == ':')){
			} else {
				break;
			}
		}
		return exprStr.substring(0, i);
	}
	
	private static String getNextExprOperand(String exprStr) {
		
		int i = 0;
		int numOpenParen = 0;
		int numCloseParen = 0;
		
		
		// Runs until at least one parenthesis has been seen and the counts match. An unbalanced
		// group runs past the end, and charAt throws StringIndexOutOfBoundsException.
		while((numOpenParen != numCloseParen) || numOpenParen == 0) {
			char c = exprStr.charAt(i);
			if(c == '(') {
				numOpenParen++;
			} else if(c == ')') {
				numCloseParen++;
			}
			i++;
		}
		return exprStr.substring(0, i);
	}
	
	
	private static int getNextValueOperator(String exprStr) {
		int exprLength = exprStr.length();
		
		int i = 0;
		// We assume that the first possible operator is at the second character
		for(i=1;i<exprLength;i++) {
			char c = exprStr.charAt(i);
			if((c <= 'z' && c >= 'a') ||
				(c <= 'Z' && c >= 'A') ||
				(c <= '9' && c >= '0')||
				(c == ':')){
			} else {
				break;
			}
		}
		// Returns the index of the first character outside the operand set, or the length if there
		// is none.
		return i;
	}
	
	private static int getNextExprOperator(String exprStr) {
		
		int i = 0;
		int numOpenParen = 0;
		int numCloseParen = 0;
		
		
		while((numOpenParen != numCloseParen) || numOpenParen == 0) {
			char c = exprStr.charAt(i);
			if(c == '(') {
				numOpenParen++;
			} else if(c == ')') {
				numCloseParen++;
			}
			i++;
		}
		return i;
	}
}
