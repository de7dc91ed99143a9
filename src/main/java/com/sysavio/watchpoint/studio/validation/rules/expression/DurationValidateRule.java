/*
 * Runs a fresh DurationExprValidator over a duration expression and wraps its single message, if
 * any, in a list.
 */
package com.sysavio.watchpoint.studio.validation.rules.expression;

import com.sysavio.watchpoint.studio.util.DurationExprValidator;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.model.DurationExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates the Duration Expression
 */
public class DurationValidateRule implements IValidationRule<DurationExpression>
{

	@Override
	public List<ValidationMessage> validateRule(DurationExpression durExpr) {
		
		// A null expression returns null before any validator is built, the same result a valid
		// expression gives, so callers cannot tell the two apart.
		if (durExpr == null)
			return null;
		
		List<ValidationMessage> durErrMsgs = null;
		
		ValidationMessage durErrMsg = new DurationExprValidator(durExpr).validate();
		
		if (durErrMsg != null)
		{
			durErrMsgs = new ArrayList<ValidationMessage>();
			durErrMsgs.add(durErrMsg);
		}

		return durErrMsgs;
	}

}
