package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;

/**
 * Thrown when a Validator implementation cannot be located for a specific class
 * of Object.
 */
public class ValidatorUndefinedException extends StudioRuntimeException {

    /** Serial version UID. */
    private static final long serialVersionUID = 2366047305274155949L;

    /**
     * Default constructor.
     */
    public ValidatorUndefinedException() {
        super();
    }

    public ValidatorUndefinedException(String message) {
        super(message);
    }

    public ValidatorUndefinedException(Throwable cause) {
        super(cause);
    }

    /**
     * Keeps the underlying failure as the cause, so the stack trace shows why no validator could
     * be located.
     */
    public ValidatorUndefinedException(String message, Throwable cause) {
        super(message, cause);
    }

}
