/*
 * Validates decision and condition expression text, returning a ValidationMessage for the first
 * problem found or null when none is found. A decision expression is split at '?': the part before
 * goes through isExpressionValid, the same path used for condition expressions, which checks outer
 * parentheses, bracket balance, quote parity, forbidden patterns, illegal characters and unknown
 * variables in that order. The part after must name two quoted transitions of the decision
 * separated by ':'. Each failing check returns at once, so later checks only see input that passed
 * the earlier ones, and getOperands is a separate tokenizer mapping operand start indexes to
 * names.
 */
package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.ui.model.WPTransition;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.model.ConditionExpression;
import com.sysavio.watchpoint.studio.validation.model.ContainerVariable;
import com.sysavio.watchpoint.studio.validation.model.DecisionExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Transition;

public class DecisionExprValidationUtil {

	/**
	 * Each pattern marks a forbidden sequence, and checkExpr rejects the expression on the first
	 * match; for example the first matches an empty pair ( ) and [|][\\s]*[&] matches '|' followed
	 * by '&'.
	 */
	private static final String[] REGULAR_EXPRESSION = { "[(][\\s]*[)]",
			"[[a-z][A-Z][0-9]'][\\s]*[=|&][\\s]*[['[A-Z][a-z]][0-9]]",
			"[|&][\\s]*[')]", "[(][\\s]*[|&]", "[)][\\s]*[(]", "[=][\\s]*[)]",
			"[)][\\s]*[[a-z][A-Z][0-9]]", "[|][\\s]*[&]", "[&][\\s]*[|]",
			"[|&][\\s]*[=]", "[=][\\s]*[|&]", "[|][\\s]*[|][\\s]*[|]",
			"[&][\\s]*[&][\\s]*[&]", "[=][\\s]*[=][\\s]*[=]",
			"[\\w][\\s]*'[\\s]*[\\w]", "[\\w][\\s]*![\\s]*[\\w]", "[&][!]",
			"[!][\\s]", "[|][!]", "[!][|]", "[&][!]", "[!][&]", "[&][\\s]+[&]",
			"[(!][)]" };

	/**
	 * Only unquoted, non-numeric operands are searched, so these characters are allowed inside
	 * quoted literals.
	 */
	private static final char[] ILLEGAL_CHARACTERS = { '+', '-', '*', '/', '?' };

	private static final String PREFIX = "(";
	private static final String SUFFIX = ")";
	private static final String SPACE = " ";
	private static final String EMPTY_STRING = "";
	private static final String SINGLE_QUOTE = "'";

	/**
	 * Returns null both for a null or empty expression and for a valid one; expr.getDecision()
	 * must be non-null.
	 */
	public static ValidationMessage validateDecisonExpr(DecisionExpression expr) {
		ValidationMessage validationMessage = null;
		
		String expression = expr.getDecision().getExpression();
		if (expression != null && !EMPTY_STRING.equals(expression)) {
			validationMessage = isDecisionExprValid(expression, expr);
		}
		return validationMessage;
	}

	public static ValidationMessage validateConditionExpr(ConditionExpression expr) {
		ValidationMessage validationMessage = null;
		// A transition without a condition, or with an empty one, is not validated and yields
		// null.
		Condition condition = (expr.getTransition().getCondition());
		String conditionExpr = (condition != null ? condition.getExpression()
				: null);
		if (conditionExpr != null && !EMPTY_STRING.equals(conditionExpr)) {
			validationMessage = isConditionExprValid(conditionExpr, expr);
		}
		return validationMessage;
	}

	/**
	 * Get the list of operands detected in the given valid expression. The map
	 * returned will consists of the string indexOf and the individual operands.
	 * 
	 * @param expression
	 * @return Map of the indexof the operand and individual operands
	 */
	public static Map<Integer, String> getOperands(String expression) {
		// Characters in operatorChar end the current token, which is stored under the index where
		// it started unless it contains a quote or is all digits. For (a==1), 'a' is stored under
		// 1 and '1' is dropped, giving {1=a}. A token that runs to the end of the string is never
		// flushed, so it is not recorded.
		Map<Integer, String> operandMap = new HashMap<Integer, String>();

		char[] operatorChar = { '=', '|', '!', '&', '(', ')', '>', '<', '#',
				'{', ' ', '?', ':' };

		int indexOf = 0;
		int stepNumber;
		String operand = EMPTY_STRING;
		for (stepNumber = 0; stepNumber < expression.length(); stepNumber++) {
			char curChar = expression.charAt(stepNumber);
			boolean isValid = true;
			/* For every valid operators */
			for (int i = 0; i < operatorChar.length; i++) {
				if (curChar == operatorChar[i]) {
					isValid = false;
					break;
				}
			}
			if (isValid) {
				operand += curChar;
			}
			if (!operand.equals(EMPTY_STRING) && !isValid) {
				if (operand.indexOf('\'') == -1 && !isConstant(operand)) {
					operandMap.put(indexOf, operand);
				}
				operand = EMPTY_STRING;

			}
			if (!isValid) {
				// Points at the character after the delimiter, where the next token would start.
				indexOf = stepNumber + 1;
			}
		}
		return operandMap;
	}

	private static ValidationMessage isConditionExprValid(String conditionExpr,
			ConditionExpression exprData) {
		ValidationMessage validationResult = null;
		
		Transition transition = exprData.getTransition();
		
		validationResult = isExpressionValid(conditionExpr, exprData
				.getContainerVariables(), transition);
		
		return validationResult;
	}

	private static ValidationMessage isDecisionExprValid(String decisionExpr,
			DecisionExpression exprData) {
		ValidationMessage validationResult = null;
		
		Decision decision = exprData.getDecision();
		
		String transExpr = null;
		// Exactly one '?' with text after it is required; (a)? splits into one part because split
		// drops the trailing empty string.
		String[] split = decisionExpr.split("\\?");
		if (!(split.length == 2)) {
			validationResult = new ValidationMessage(decision,
					ValidationMessageType.Error, ValidationMessageCode.INVALID_DECISION_EXPRESSION);
			return validationResult;
		}
		String decExpr = split[0];
		// The condition part is checked first, and the transition part is examined only if it
		// passes.
		validationResult = isExpressionValid(decExpr, exprData
				.getContainerVariables(), decision);

		if (validationResult != null) {
			return validationResult;
		} else {/* Transition variables Checking */
			transExpr = split[1];
			// Transition checks run in this order: two ':'-separated parts, each quoted, each with
			// exactly two quotes, none empty, and all naming transitions of this decision;
			// 'yes':'no' passes if the decision has transitions yes and no.
			if (!isValidTransitionState(transExpr)) {
				validationResult = new ValidationMessage(decision,
						ValidationMessageType.Error, ValidationMessageCode.INVALID_NUMBER_OF_VARIABLES);
				return validationResult;
			}
			if (!isValidTransitionExpression(transExpr)) {
				validationResult = new ValidationMessage(decision,
						ValidationMessageType.Error, ValidationMessageCode.INVALID_TRANSITION_QUOTES);
				return validationResult;
			}
			if (!isValidTransExprQuotes(transExpr)) {
				validationResult = new ValidationMessage(decision,
						ValidationMessageType.Error, ValidationMessageCode.INVALID_TRANSITION_EXTRA_QUOTES);
				return validationResult;
			}
			if (!isTransVariableNotEmpty(transExpr)) {
				validationResult = new ValidationMessage(decision,
						ValidationMessageType.Error, ValidationMessageCode.TRANSITION_VARIABLE_EMPTY);
				return validationResult;
			}
			String invalidTransVars = getInvalidTransitionVariables(transExpr,
					exprData);
			if (invalidTransVars != null) {
				List<String> invalidList = new ArrayList<String>();
				invalidList.add(invalidTransVars);
				validationResult = new ValidationMessage(decision,
						ValidationMessageType.Error, ValidationMessageCode.INVALID_TRANSITION_VARIABLES, invalidList);
				return validationResult;
			}

		}
		return validationResult;
	}

	private static ValidationMessage isExpressionValid(String expression,
			List<ContainerVariable> variableNames, Object object) {
		
		ValidationMessage validationMessage = null;
		// Trimming lets surrounding spaces pass the outer-parenthesis test, as in the text before
		// '?' of (a=='x') ? 'yes':'no'.
		expression = expression.trim();

		if (!expression.startsWith(PREFIX) || !expression.endsWith(SUFFIX)) {
			validationMessage = new ValidationMessage(object,
					ValidationMessageType.Error, ValidationMessageCode.INVALID_OPEN_CLOSE_PARENTHESIS);
			return validationMessage;
		}
		if (!checkBrackets(expression)) {
			validationMessage = new ValidationMessage(object,
					ValidationMessageType.Error, ValidationMessageCode.INVALID_BRACKETS);
			return validationMessage;
		} else if (!checkQuotes(expression)) {
			validationMessage = new ValidationMessage(object,
					ValidationMessageType.Error, ValidationMessageCode.INVALID_QUOTES);
			return validationMessage;
		} else {
			// A forbidden-pattern hit produces a message only for a Decision or WPTransition; for
			// any other object the message stays null and the method returns null.
			if (checkExpr(expression)) {
				if (object instanceof Decision) {
					validationMessage = new ValidationMessage(object,
							ValidationMessageType.Error, ValidationMessageCode.INVALID_DECISION_EXPRESSION);
				} else if (object instanceof WPTransition) {
					validationMessage = new ValidationMessage(object,
							ValidationMessageType.Error, ValidationMessageCode.INVALID_CONDITION_EXPRESSION);
				}
			} else if (checkIllegalCharacters(expression)) {
					validationMessage = new ValidationMessage(object,
							ValidationMessageType.Error, ValidationMessageCode.ILLEGAL_CHARACTERS);
					return validationMessage;
			
			} else {
				// Reached only after the structural checks pass; each unquoted, non-numeric
				// operand must match a container variable name.
				String[] operands = getLogicalOperands(expression);
				String invalidVariables = getInvalidVariables(operands,
						variableNames);
				if (invalidVariables != null) {
					List<String> invalidList = new ArrayList<String>();
					invalidList.add(invalidVariables);
					validationMessage = new ValidationMessage(object,
							ValidationMessageType.Error, ValidationMessageCode.INVALID_VARIABLES, invalidList);
					return validationMessage;
				}
			}
		}
		return validationMessage;

	}

	private static boolean checkBrackets(String displayName) {
		int openParanthesis = 0;
		int length = displayName.length();
		for (int i = 0; i < length; i++) {

			// Once the count drops below zero, later '(' are not counted: )( ends at -1 and fails,
			// and (() ends at 1 and fails.
			if (displayName.charAt(i) == '(' && openParanthesis >= 0) {
				openParanthesis++;
			} else if (displayName.charAt(i) == ')') {
				openParanthesis--;
			}

		}
		if (openParanthesis != 0) {
			return false;
		} else
			return true;
	}

	private static boolean checkQuotes(String displayName) {
		int length = displayName.length();
		int singleQuotes = 0;

		for (int i = 0; i < length; i++) {
			// 39 is the apostrophe; only an even total is required, so 'a'' fails and 'a' passes.
			if (displayName.charAt(i) == 39) { // ASCII
				singleQuotes++;
			}
		}
		if ((singleQuotes) % 2 != 0) {
			return false;
		} else {
			return true;
		}
	}

	/*
	 * Returns true if any of the invalid patterns in the regular expression
	 * array is found in the expression
	 */
	private static boolean checkExpr(String expression) {
		boolean invalidPatternFound = false;
		for (String regEx1 : REGULAR_EXPRESSION) {
			// Patterns are compiled on every call and searched anywhere in the expression, not
			// matched against the whole of it.
			Pattern pattern = Pattern.compile(regEx1);
			Matcher matcher = pattern.matcher(expression);
			if (matcher.find()) {
				invalidPatternFound = true;
				break;
			}
		}
		return invalidPatternFound;
	}

	private static String[] getLogicalOperands(String expression) {

		// Unlike getOperands, spaces, '#', '{', '?' and ':' do not end a token here, so a b stays
		// one operand.
		char[] operatorChar = { '=', '|', '!', '&', '(', ')', '>', '<' };
		int stepNumber;
		int expLen = expression.length();
		String operand = EMPTY_STRING;
		StringBuffer buffer = new StringBuffer();
		List<String> logicalOperands = new ArrayList<String>();
		for (stepNumber = 0; stepNumber < expLen; stepNumber++) {
			char curChar = expression.charAt(stepNumber);
			boolean isValid = true;
			/* For every valid operators */
			for (int i = 0; i < operatorChar.length; i++) {
				if (curChar == operatorChar[i]) {
					isValid = false;
					break;
				}
			}
			if (isValid) {
				buffer.append(expression.charAt(stepNumber));
				// The space-free copy decides emptiness, quotes and digits, but the buffer keeping
				// inner spaces is what gets stored after trimming.
				operand = buffer.toString().replaceAll(SPACE, EMPTY_STRING);
			}
			// A token is flushed at a delimiter or at the last character; for (a == 'x') & (b) the
			// operands are a and b, the quoted 'x' being skipped.
			if ((!operand.equals(EMPTY_STRING) && !isValid)
					|| ((stepNumber == expLen - 1) && isValid)) {

				if (operand.indexOf(SINGLE_QUOTE) == -1 && !isConstant(operand)) {

					logicalOperands.add(buffer.toString().trim());
				}
				buffer.delete(0, buffer.length());
				operand = EMPTY_STRING;
			}
		}
		return logicalOperands.toArray(new String[logicalOperands.size()]);
	}

	/*
	 * Returns true if any illegal character is used in the operands of the
	 * expression
	 */
	private static boolean checkIllegalCharacters(String expression) {
		boolean usedIllegalCharacters = false;
		// Operands are joined and searched, so (a+b) yields the operand a+b and is rejected for
		// '+'.
		String[] logicalOperands = getLogicalOperands(expression);
		if (logicalOperands != null && logicalOperands.length > 0) {
			StringBuffer buffer = new StringBuffer();
			for (String operand : logicalOperands) {
				buffer.append(operand.trim());
			}
			String logicalOperandStr = buffer.toString();

			for (int i = 0; i < ILLEGAL_CHARACTERS.length; i++) {
				if (logicalOperandStr.indexOf(ILLEGAL_CHARACTERS[i]) != -1) {
					usedIllegalCharacters = true;
					break;
				}
			}
		}
		return usedIllegalCharacters;
	}

	private static String getInvalidVariables(String[] agOperands,
			List<ContainerVariable> variableNames) {
		Set<String> invalidVars = new HashSet<String>();
		boolean isValid;
		for (String operand : agOperands) {
			isValid = false;
			for (ContainerVariable var : variableNames) {
				// Matching is exact and case-sensitive on the trimmed operand; unknown names go
				// into a set, so each is reported once, in no fixed order.
				if ((operand.trim().equals(var.getName()))) {
					isValid = true;
					break;
				}
			}
			if (!isValid) {
				invalidVars.add(operand.trim());
			}
		}
		return buildCSVString(invalidVars);

	}

	private static boolean isValidTransitionState(String transExpr) {
		boolean isValid = true;
		// split drops trailing empty strings, so 'a': gives one part and fails, as do three parts.
		String[] split = transExpr.split(":");
		if (!(split.length == 2)) {
			isValid = false;
		}
		return isValid;
	}

	private static String getInvalidTransitionVariables(String transExpr,
			DecisionExpression exprData) {
		Set<String> invalidVariables = new HashSet<String>();
		boolean isValid;
		List<Transition> transVars = getTransitionVariables(exprData
				.getDecision());

		// Quotes are removed before splitting, so 'yes' : 'no' yields yes and no after trimming,
		// each compared exactly with the decision's transition names.
		String[] operands = transExpr.replaceAll(SINGLE_QUOTE, EMPTY_STRING)
				.split(":");
		for (String operand : operands) {
			isValid = false;
			for (Transition transition : transVars) {
				if (operand.trim().equals(transition.getName())) {
					isValid = true;
					break;
				}
			}
			if (!isValid) {
				invalidVariables.add(operand.trim());
			}
		}
		return buildCSVString(invalidVariables);
	}

	/**
	 * Build CSV strings
	 * 
	 * @param values
	 * @return the comma separated values, or null if there are none
	 */
	private static String buildCSVString(Collection<String> values) {
		// Joins with a comma and space, e.g. {x, y} gives x, y; an empty collection, or one
		// holding only an empty string, gives null, which callers read as nothing invalid.
		StringBuilder buffer = new StringBuilder();
		boolean first = true;
		for (String value : values) {
			buffer.append(first ? EMPTY_STRING : ", ");
			first = false;
			buffer.append(value);
		}
		return buffer.length() == 0 ? null : buffer.toString();
	}

	private static List<Transition> getTransitionVariables(Decision decision) {
		List<Transition> list = new ArrayList<Transition>();
		// Copies the decision's transitions into a new list that the caller only reads.
		for (Transition transition : decision.getTransitions()) {
			list.add(transition);
		}
		return list;
	}

	private static int checkQuoteCount(String displayName) {
		int length = displayName.length();
		int singleQuotes = 0;
		for (int i = 0; i < length; i++) {
			if (displayName.charAt(i) == 39) { // ASCII
				singleQuotes++;
			}
		}
		return singleQuotes;
	}

	private static boolean isValidTransitionExpression(String transExpr) {
		boolean isValid = true;
		for (String str : transExpr.split(":")) {
			// A part that is a single apostrophe passes this test, since it both starts and ends
			// with a quote; the quote-count check that follows catches it.
			if (!(str.trim().startsWith("'") && str.trim().endsWith("'"))) {
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	private static boolean isTransVariableNotEmpty(String transExpr) {
		boolean isValid = true;
		String[] splitStr = transExpr.split(":");
		for (String transVar : splitStr) {
			// Only a part that is exactly two quotes after trimming counts as empty; a quoted
			// space passes.
			if (transVar.trim().equals("''")) {
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	private static boolean isValidTransExprQuotes(String transExpr) {
		boolean isValid = true;
		String[] splitStr = transExpr.split(":");
		for (String transVar : splitStr) {
			// Requires exactly two apostrophes per part, so 'a'b' is rejected here although it
			// starts and ends with a quote.
			if (checkQuoteCount(transVar) != 2) {
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	private static boolean isConstant(String variable) {
		boolean isconstant = true;
		for (int i = 0; i < variable.length(); i++) {
			char p = variable.charAt(i);
			// Accepts digits only; an empty string counts as constant, so an empty token is never
			// reported as an operand.
			if (p > 57 || p < 48) { // Compare with the Ascii Equivalent for
				// 0-9
				isconstant = false;
				break;
			}
		}
		return isconstant;
	}

}
