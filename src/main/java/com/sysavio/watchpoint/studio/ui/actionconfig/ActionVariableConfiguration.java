package com.sysavio.watchpoint.studio.ui.actionconfig;

/**
 * Models an ActionVariableConfiguration. Used in conjunction with the ActionClassConfiguration class.
 *
 */
public class ActionVariableConfiguration {
    /**
     * Fields are set only in the constructor. There are no setters.
     */
    private String name;
    private boolean required = false;
    /**
     * Values built by the reader may hold an empty string instead of null when no rule attribute
     * was given.
     */
    private String validationRuleClassName = null;

    /**
     * Set up the configuration for the Action Class variable.
     *
     * @param name Variable name.
     * @param required True indicates the variable is required, false indicates it is optional.
     * @param validationRuleClassName Optional variable (can be null) which specifies the fully qualified class name of the validation rule for the variable value.
     */
    public ActionVariableConfiguration(String name, boolean required, String validationRuleClassName) {
        this.name = name;
        this.required = required;
        this.validationRuleClassName = validationRuleClassName;
    }

    /**
     * Return the name of the variable.
     *
     * @return Variable name.
     */
    public String getName() {
        return name;
    }

    /**
     * True indicates the variable is required, false indicates its not required (i.e. optional).
     *
     * @return Whether the variable is required.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * If this ActionVariableConfiguration has a validation rule will return the fully qualified validation rule class name used to do the validation.
     *
     * @return The fully qualified class name of the class which will be used to validate the variable, may be null.
     */
    public String getValidationRuleClassName() {
        return validationRuleClassName;
    }

}
