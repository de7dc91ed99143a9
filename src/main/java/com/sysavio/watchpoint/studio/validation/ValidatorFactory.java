package com.sysavio.watchpoint.studio.validation;

import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

public abstract class ValidatorFactory
{

    /**
     * A plain string, so renaming or moving the implementation fails only when createFactory runs.
     */
    private static final String DEFAULT_FACTORY =
        "com.sysavio.watchpoint.studio.validation.impl.DefaultValidatorFactory";

    protected ValidatorFactory()
    {
    }

    public static ValidatorFactory createFactory()
    {
        return ClassLoaderUtil.createFactoryInstance(DEFAULT_FACTORY,
                ValidatorFactory.class);
    }

    /**
     * Creates a new instance of the validator for this specific value object type
     * 
     * @return Validator for the specific value object
     */
    public abstract <T> IValidator<T> createValidator(Class<T> subjectClass);
    
    /**
     * Creates a new instance of the validator for this specific value object
     * @param subjectObject Object to be validated 
     * @return Validator for the specific object
     */
    public abstract <T> IValidator<T> createValidator(T subjectObject);
    
    /**
     * Instantiates a Validation Rule. The class should be implementing the interface IValidationRule
     * 
     * @param className name of the class implementing the interface
     * @return the class instance
     */
    public IValidationRule<?> createValidationRule(String className) 
    throws ValidationRuleInstantiationException
    {
        try 
        {
            // Class.forName also initializes the class. Errors from a static initializer, or a
            // missing dependency, are Errors, not Exceptions, so the catch below does not wrap
            // them.
            Class c = Class.forName( className );
            // Checked before instantiating, so a non-rule class gets a clear message instead of a
            // later ClassCastException.
            if ( IValidationRule.class.isAssignableFrom(c) )
            {
                // Needs an accessible no-argument constructor; otherwise the failure is wrapped
                // below. The rule's type parameter is not checked.
                return (IValidationRule<?>)c.newInstance();
            } 
            else 
            {
                String message = 
                    new StringBuilder()
                    .append("The Class: ")
                    .append(className)
                    .append(" does not implement interface: ")
                    .append(IValidationRule.class.getName())
                    .append(", cannot instantiate as Validation Rule.")
                    .toString();
                throw new ValidationRuleInstantiationException(message); 
            }
        } 
        catch ( ValidationRuleInstantiationException vrie )
        {
            throw vrie;
        } 
        catch ( Exception e) 
        {
            // Any other failure, such as an unknown class name or a throwing constructor, is
            // wrapped with its cause.
            String message = 
                new StringBuilder()
                .append("Validation Rule class: ")
                .append(className)
                .append(" could not be instantiated.")
                .toString();
            throw new ValidationRuleInstantiationException( message, e );
        }
    }

}
