package com.sysavio.watchpoint.studio.validation.rules.expression;

import com.sysavio.watchpoint.studio.util.DecisionExprValidationUtil;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.model.ConditionExpression;

import java.util.ArrayList;
import java.util.List;

/** Expression rule: ensure that the expression evaluates to true or false.
 */
public class ConditionExprValidateRule implements IValidationRule<ConditionExpression>{

	/** Condition Expression validation rule:
	 *   - The expression must evaluate to true or false.
	 */
	public List<ValidationMessage> validateRule(ConditionExpression element) {

		// Stays null when the expression is valid, so callers must accept a null result as well as
		// a list.
		List<ValidationMessage> messages = null;
		
		// ensure that the expression is not null and is returning a valid type.
		ValidationMessage msgResult = DecisionExprValidationUtil.validateConditionExpr( element );
		
		// A non-null result is the single error found, wrapped in a one-element list.
		if ( msgResult != null) {
			// add the error to the list
			messages = new ArrayList<ValidationMessage>();
			messages.add( msgResult );
		}
		
		return messages;
	}

}
