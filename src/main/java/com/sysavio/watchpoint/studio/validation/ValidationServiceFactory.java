package com.sysavio.watchpoint.studio.validation;

import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

/**
 * Factory class to create <CODE>{@link IValidationService}</CODE>
 * instances
 */
public abstract class ValidationServiceFactory
{
    /**
     * Loaded by name through ClassLoaderUtil, so renaming or moving that class fails at run time,
     * not at compile time.
     */
    private static final String DEFAULT_FACTORY = "com.sysavio.watchpoint.studio.validation.impl.DefaultValidationServiceFactory";

    protected ValidationServiceFactory()
    {
    }

    /**
     * Creates a factory instance of type ValidationServiceFactory
     * 
     * @return a new ValidationServiceFactory
     */
    public static ValidationServiceFactory createFactory()
    {
        // Each call goes to ClassLoaderUtil, and nothing is cached here.
        return ClassLoaderUtil.createFactoryInstance(DEFAULT_FACTORY,
                ValidationServiceFactory.class);
    }

    /**
     * Create a new Validation Serice
     * 
     * @return a new ValidationService
     */
    public abstract IValidationService createValidationService();
}
