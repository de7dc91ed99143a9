package com.sysavio.watchpoint.studio.validation.rules.expression;

import com.sysavio.watchpoint.studio.util.DecisionExprValidationUtil;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.model.DecisionExpression;

import java.util.ArrayList;
import java.util.List;

/** Expression rule: validates a decision expression.
 */
public class DecisionExprValidateRule implements IValidationRule<DecisionExpression>{

	/** Decision Expression validation rule.
	 */
	public List<ValidationMessage> validateRule(DecisionExpression element) {

		// Stays null when the expression is valid, so callers must accept a null result as well as
		// a list.
		List<ValidationMessage> messages = null;
		
		// ensure that the expression is not null and is returning a valid type.
		ValidationMessage msgResult = DecisionExprValidationUtil.validateDecisonExpr( element );
		
		// A non-null result is the single error found, wrapped in a one-element list.
		if ( msgResult != null) {
			// add the error to the list
			messages = new ArrayList<ValidationMessage>();
			messages.add( msgResult );
		}
		
		return messages;
	}

}
