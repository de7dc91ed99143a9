package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.validation.IValidationRule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidationRuleConfiguratonException extends StudioRuntimeException {

    private static final long serialVersionUID = 1985422376419000394L;

    /**
     * Never null: the default constructor leaves it empty and the setter only clears and refills
     * it.
     */
    private Map<Class<?>, List<IValidationRule<?>>> validationRules = new HashMap<Class<?>, List<IValidationRule<?>>>();

    /**
     *  Default constructor.
    */
    public ValidationRuleConfiguratonException() {
        super();
    }

    /**
     *  Constructor with a message string and the rules loaded so far.
     *  @param message exception message
     *  @param rules validation rules that were loaded
    */
    public ValidationRuleConfiguratonException(final String message, final Map<Class<?>, List<IValidationRule<?>>> rules) {
        super(message);
        setValidationRules(rules);
    }

    /**
     *  Constructor with a message string, the rules loaded so far and cause exception.
     *  @param message exception message
     *  @param rules validation rules that were loaded
     *  @param cause the cause that generated this exception, if known.
    */
    public ValidationRuleConfiguratonException(final String message, final Map<Class<?>, List<IValidationRule<?>>> rules, final Throwable cause) {
        super (message, cause);
        setValidationRules(rules);
    }

    public Map<Class<?>, List<IValidationRule<?>>> getValidationRules() {
        return this.validationRules;
    }

    /**
     * Copies the entries, so later changes to the caller's map don't show here; null leaves the
     * map empty.
     */
    void setValidationRules(final Map<Class<?>, List<IValidationRule<?>>> rules) {
        this.validationRules.clear();

        if (rules != null) {
            this.validationRules.putAll(rules);
        }
    }

}
