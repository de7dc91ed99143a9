/*
 * Reads validation-rules.properties from the classpath and turns it into a map from each entity
 * Class to a chain of newly created rule instances. In the file, each key names an entity class
 * and its value lists rule class names separated by commas. A failure for one entity is logged and
 * skipped so the remaining entities still load. Any failure is then reported by throwing
 * ValidationRuleConfiguratonException, which carries whatever map was built.
 */
package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.validation.IValidationRule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public final class ValidationRuleReader {

    private ValidationRuleReader() {
    }

    private static final String RESOURCE_NAME = "/validation-rules.properties";

    private static final Logger logger = Logger.getLogger(ValidationRuleReader.class);

    /**
     *  Loads the validation rules from the properties file.
     *
     *  @return map of loaded validation rules
     */
    public static Map<Class<?>, List<IValidationRule<?>>> readValidationRules() throws ValidationRuleConfiguratonException {

        final Map<Class<?>, List<IValidationRule<?>>> validationRules = new HashMap<Class<?>, List<IValidationRule<?>>>();
        // Set by any per-entity failure, so the reader finishes every key before reporting.
        boolean loadFail = false;
        InputStream is = null;

        try {
            final Properties properties = new Properties();

            is = ValidationRuleReader.class.getResourceAsStream(RESOURCE_NAME);
            // If the resource is missing, the stream is null and Properties.load throws
            // NullPointerException. The outer catch turns that into a configuration exception with
            // an empty map.
            properties.load(is);

            for (Object keyObject : properties.keySet()) {
                final String className = (String) keyObject;
                final String ruleClassNames = properties.getProperty(className);
                String[] ruleClassNameArray;
                int ruleClassCount;

                try {
                    // For the value "RuleA, ,RuleB" this gives three pieces. Trimming turns the
                    // middle piece into an empty string, which is skipped, leaving a two-rule
                    // chain in file order.
                    ruleClassNameArray = ruleClassNames.split(",");
                    ruleClassCount = (ruleClassNameArray != null) ? ruleClassNameArray.length : 0;

                    final Class<?> loadClass = Class.forName(className);
                    final List<IValidationRule<?>> ruleChain = new ArrayList<IValidationRule<?>>();

                    for (int index = 0; index < ruleClassCount; index++) {
                        String ruleClass = (ruleClassNameArray[index] != null) ? ruleClassNameArray[index].trim() : "";
                        if (ruleClass.length() > 0) {
                            // Each rule class needs an accessible no-argument constructor. A bad
                            // name, constructor or cast aborts only this entity: its chain is
                            // never put into the map.
                            final IValidationRule<?> validationRule = (IValidationRule<?>) Class.forName(ruleClass).newInstance();
                            ruleChain.add(validationRule);
                        }
                    }

                    validationRules.put(loadClass, ruleChain);
                } catch (Exception exception) {
                    loadFail = true;
                    String msg = new StringBuilder("Failed to read and load the validation rules for entity: ").append(className).toString();
                    logger.error(msg, exception);
                }
            }
        } catch (Exception exception) {
            // Reached only for failures outside the per-entity loop, such as loading the stream.
            throw new ValidationRuleConfiguratonException("Failed to load the configuration of the Validation Rules.", validationRules, exception);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException exception) {
                logger.warn("Failure when closing the stream.", exception);
            }
        }

        // Thrown only after the stream is closed, and still holding the entities that loaded.
        if (loadFail) {
            throw new ValidationRuleConfiguratonException("Failed to load some of the configuration of the Validation Rules.", validationRules);
        }

        return validationRules;
    }

}
