/*
 * Runs a fresh DueDateExprValidator over a due date expression and wraps its single message, if
 * any, in a list.
 */
package com.sysavio.watchpoint.studio.validation.rules.expression;

import com.sysavio.watchpoint.studio.util.DueDateExprValidator;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.model.DueDateExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates the Due Date Expression
 */
public class DueDateValidateRule implements IValidationRule<DueDateExpression>
{

	@Override
	public List<ValidationMessage> validateRule(DueDateExpression ddExpr) {
		
		if (ddExpr == null)
			return null;
		
		List<ValidationMessage> ddErrMsgs = null;
		
		ValidationMessage ddErrMsg = new DueDateExprValidator(ddExpr).validate();
		
		// No error leaves the list null, so callers must handle null as well as a one-item list,
		// and never get an empty one.
		if (ddErrMsg != null)
		{
			ddErrMsgs = new ArrayList<ValidationMessage>();
			ddErrMsgs.add(ddErrMsg);
		}

		return ddErrMsgs;
	}

}
