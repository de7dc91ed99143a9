/*
 * Exception type for the validation service, built on StudioRuntimeException; each of its four
 * constructors hands its arguments unchanged to that superclass.
 */
package com.sysavio.watchpoint.studio.validation;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;

public class ValidationServiceException extends StudioRuntimeException
{
    private static final long serialVersionUID = -5439229228860277327L;

    public ValidationServiceException()
    {
        super();
    }

    public ValidationServiceException(String message)
    {
        super(message);
    }

    public ValidationServiceException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Keeps the original failure as the cause alongside a descriptive message.
     */
    public ValidationServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
    

}
