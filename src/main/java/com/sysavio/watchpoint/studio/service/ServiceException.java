package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;

/**
 * Base Service exception class for S_STUDIO generic exception handling.  Base class to provide 
 * a mechanism for service error code mapping and resolution to a standardized message.
 */
public class ServiceException extends StudioRuntimeException {

    /**
     * Keep this value fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 4328890252246589275L;

    /**
     * Never checked for null; subclasses pass a fixed or caller-given code.
     */
    private ServiceErrorCode serviceErrorCode;

    /**
     * Builds the exception without a message or cause; only the error code is set.
     */
    public ServiceException(ServiceErrorCode serviceErrorCode){
        this.serviceErrorCode = serviceErrorCode;
    }

    public ServiceException(ServiceErrorCode serviceErrorCode, String message) {
        super(message);
        this.serviceErrorCode = serviceErrorCode;
    }

    public ServiceException(ServiceErrorCode serviceErrorCode, Throwable cause) {
        super(cause);
        this.serviceErrorCode = serviceErrorCode;
    }

    public ServiceException(ServiceErrorCode serviceErrorCode, String message, Throwable cause) {
        super(message, cause);
        this.serviceErrorCode = serviceErrorCode;
    }

    public ServiceErrorCode getServiceErrorCode() {
        return this.serviceErrorCode;
    }
}
