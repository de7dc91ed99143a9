/*
 * Validates a value by running an ordered list of rules and joining all of their messages into one
 * list.
 */
package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.IValidator;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

public class RuleValidator<VO> implements IValidator<VO> {

    /**
     * This list is owned by the validator: setRules replaces its contents rather than the
     * reference. Callers' lists are therefore copied in, and getRules returns this live list.
     */
    List<IValidationRule<VO>> rules;

    public RuleValidator() {
        rules = new ArrayList<IValidationRule<VO>>();
    }

    public RuleValidator(final List<IValidationRule<VO>> rules) {
        this();
        setRules(rules);
    }

    public List<IValidationRule<VO>> getRules () {
        return this.rules;
    }

    public void setRules(final List<IValidationRule<VO>> rules) {
        this.rules.clear();
        if (rules != null) {
            this.rules.addAll(rules);
        }
    }

    /**
     * Runs every rule in list order on the same value and skips null results. With no rules, the
     * returned list is empty, never null.
     */
    public List<ValidationMessage> validate(final VO vo) {

        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

        for (IValidationRule<VO> rule : rules) {
            List<ValidationMessage> ruleMessages = rule.validateRule(vo);
            if (ruleMessages != null) {
                messages.addAll(ruleMessages);
            }
        }

        return messages;
    }
}
