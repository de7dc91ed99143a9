/*
 * An unchecked exception, so callers need not declare it. ApplicationProperties and
 * JPADataAccessFactory throw it with the underlying failure attached as the cause.
 */
package com.sysavio.watchpoint.studio.application;

public class StudioRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -4742936019568051753L;

    public StudioRuntimeException() {
        super();
    }

    public StudioRuntimeException(String message) {
        super(message);
    }

    public StudioRuntimeException(Throwable cause) {
        super(cause);
    }

    public StudioRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

}
