package com.sysavio.watchpoint.studio.validation;

import java.util.List;

/**
 * Generic Validator interface
 * 
 * @param <VO> Type of the Validatable object
 */
public interface IValidator<VO>
{

    /**
     * Validates the subject
     * 
     * @param subject
     *            The value object to be validated
     * @return A list of {@link ValidationMessage}s, empty if no problems are found
     */
    public abstract List<ValidationMessage> validate(VO subject);

    /**
     * @return The rules which were performing the validation
     */
    public abstract List<IValidationRule<VO>> getRules();

    /**
     * Sets the rules which will be used during the validation
     * 
     * @param rules
     */
    public abstract void setRules(List<IValidationRule<VO>> rules);

}
