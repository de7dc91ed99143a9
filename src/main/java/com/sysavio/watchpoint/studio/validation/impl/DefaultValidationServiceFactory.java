/*
 * Supplies the default validation service: each call to createValidationService builds a new
 * ValidationService.
 */
package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

public class DefaultValidationServiceFactory extends ValidationServiceFactory {

    @Override
    public IValidationService createValidationService() {
        return new ValidationService();
    }

}
