/*
 * Service exception that always carries the GENERAL_VALIDATION_ERROR code plus its own copy of a
 * list of validation messages, which toString appends after the base description.
 */
package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Specialized exception that can contain a list of ValidationMessage objects, keeping 
 * them in a standard format.  Intended to contain a list of errors corresponding to a service request.
 * 
 *
 */
public class ServiceValidationException extends ServiceException {

    private static final long serialVersionUID = 7045667273830246578L;

    /**
     * Created here so the list is never null, even when a constructor receives a null list.
     */
    private List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

    public ServiceValidationException(){
        super(ServiceErrorCode.GENERAL_VALIDATION_ERROR);
    }

    /**
     * Constructs new ServiceValidationException with given list of ValidationMessages
     * @param validationMessages
     */
    public ServiceValidationException(List<ValidationMessage> validationMessages){
        // Delegating to this() sets the validation error code before the list is filled.
        this();
        setValidationMessages(validationMessages);
    }

    public ServiceValidationException(String message, List<ValidationMessage> validationMessages) {
        super(ServiceErrorCode.GENERAL_VALIDATION_ERROR, message);
        setValidationMessages(validationMessages);
    }

    public ServiceValidationException(String message, List<ValidationMessage> validationMessages, Throwable cause) {
        super(ServiceErrorCode.GENERAL_VALIDATION_ERROR, message, cause);
        setValidationMessages(validationMessages);
    }

    public List<ValidationMessage> getValidationMessages(){
        // Returns the internal list itself, so changes made through it alter this exception's
        // messages.
        return this.messages;
    }

    /**
     * Replaces rather than appends by clearing first; a null argument leaves the list empty.
     */
    void setValidationMessages(List<ValidationMessage> validationMessages){
        this.messages.clear();
        if(validationMessages != null){
            this.messages.addAll(validationMessages);
        }
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(" Validation Errors: ");
        for(ValidationMessage message : this.messages){
            // Each message goes on its own tab-indented line as code: element; getElement() is
            // dereferenced, so every message needs a non-null element.
            builder.append(System.getProperty("line.separator"));
            builder.append("\t");
            builder.append(message.getCode());
            builder.append(": ");
            builder.append(message.getElement().toString());
        }
        return builder.toString();
    }
}
