/*
 * Checked exception that ValidatorFactory.createValidationRule throws when a named class is not an
 * IValidationRule or cannot be loaded or instantiated.
 */
package com.sysavio.watchpoint.studio.validation;

public class ValidationRuleInstantiationException extends Exception
{
	private static final long serialVersionUID = -7719898024185898706L;

	public ValidationRuleInstantiationException()
	{
		super();

	}

	/**
	 * Used there to carry the underlying reflection failure as the cause.
	 */
	public ValidationRuleInstantiationException(String message, Throwable cause)
	{
		super(message, cause);

	}

	public ValidationRuleInstantiationException(String message)
	{
		super(message);

	}

	public ValidationRuleInstantiationException(Throwable cause)
	{
		super(cause);

	}

}
