/*
 * Builds rule-based validators from a map of classes to rule chains. The map is static, so every
 * instance of this factory shares it, and it is loaded only once. The first constructor call fills
 * the map from ValidationRuleReader, and later constructions find it already initialized. Each
 * validator gets a copy of the rule list registered for the exact class requested. A class without
 * an entry raises ValidatorUndefinedException.
 */
package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.IValidator;
import com.sysavio.watchpoint.studio.validation.ValidatorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultValidatorFactory extends ValidatorFactory {

    private static final Logger logger = Logger.getLogger(DefaultValidatorFactory.class);

    private static final Map<Class<?>, List<IValidationRule<?>>> VALIDATION_RULE_MAP =
        new HashMap<Class<?>, List<IValidationRule<?>>>();

    /**
     * Read and written only inside the synchronized initializer. Once true, the map is never
     * reloaded, even when the earlier load partly failed.
     */
    private static boolean MAP_INITIALIZED = false;

    public DefaultValidatorFactory() {
        super();
        // Every construction calls this, but only the first one reads the configuration.
        initializeValidationRuleMap();
    }

    /**
     * @see com.sysavio.watchpoint.studio.validation.ValidatorFactory#createValidator(Class)
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> IValidator<T> createValidator(final Class<T> valueObject) {

        IValidator<T> validator = new RuleValidator<T>();

        // Lookup uses exact Class equality, so a subclass of a configured class has no entry of
        // its own and fails here.
        if (VALIDATION_RULE_MAP.containsKey(valueObject)) {
            // The raw cast bridges the wildcard rule list to IValidationRule<T>.
            // RuleValidator.setRules copies the entries into its own list, so the shared map list
            // is not exposed through the validator.
            validator.setRules((List) VALIDATION_RULE_MAP.get(valueObject));
        } else {
            final String msg =
                new StringBuilder("Class: ").append(valueObject.getName()).append(" is not specified in validation rule configuration,").append(
                    " cannot create validator.").toString();
            throw new ValidatorUndefinedException(msg);
        }

        return validator;
    }

    /**
     * @see com.sysavio.watchpoint.studio.validation.ValidatorFactory#createValidator(Object)
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> IValidator<T> createValidator(final T validObject) {
        // Uses the runtime class of the argument, so a null argument fails with
        // NullPointerException from getClass.
        return createValidator((Class<T>) validObject.getClass());
    }

    // Loads the validation rules from the properties file.
    private static synchronized void initializeValidationRuleMap() {

        if (MAP_INITIALIZED) {
            return;
        }

        try {
            VALIDATION_RULE_MAP.putAll(ValidationRuleReader.readValidationRules());
        } catch (final ValidationRuleConfiguratonException ex) {
            Map<Class<?>, List<IValidationRule<?>>> tmpValidationRules = ex.getValidationRules();
            if (tmpValidationRules != null) {
                VALIDATION_RULE_MAP.putAll(tmpValidationRules);
            }
            logger.error("Failed to load validation rule configuration.", ex);
        }

        // Also set after the catch, so a failed load is logged once and not retried.
        MAP_INITIALIZED = true;
    }
}
