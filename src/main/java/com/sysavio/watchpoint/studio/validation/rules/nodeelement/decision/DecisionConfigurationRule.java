package com.sysavio.watchpoint.studio.validation.rules.nodeelement.decision;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * 
 * <p>
 * Decision configuration rule class.
 * </p>
 * <p>
 * Validation target <code>Decision</code>. Validation rule description:
 * Decision configuration should be set only in target decision or transitions
 * in target decision.
 * </p>
 * 
 */
public class DecisionConfigurationRule implements IValidationRule<Decision> {

	/**
	 * Validate the decision and transition configuration.
	 * 
	 * @param decision decision to be validated
	 * @return validation messages
	 */
	public List<ValidationMessage> validateRule(Decision decision) {
		// Initialize return list.
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

        boolean useDec = false;
        boolean useTrs = false;
        // Check target decision expression.
        useDec = decision.getExpression() != null;

        // Check all transition expressions.
        Transition[] transitions = decision.getTransitions();
        if (transitions != null) {
            for (Transition transition : transitions) {
                Condition condition = transition.getCondition();
                String expression = condition != null ? condition.getExpression() : null;
                // Only a null expression counts as unconfigured. A blank transition condition
                // still sets useTrs, and it is then reported as missing by
                // validateTransitionConfiguration. A blank decision expression likewise sets
                // useDec.
                if (expression != null)
                    useTrs = true;
            }
        }

        // Exactly one of the two places must be configured. If both are configured, or neither is,
        // this adds a single error.
        validateConfiguration(decision, useDec, useTrs, messages);

        // If only the transitions are configured, then validate that
        // every transition condition is not blank.
        if (useTrs && !useDec)
            validateTransitionConfiguration(decision, messages);
        
        return messages;
	}

	private void validateConfiguration(Decision decision, boolean useDec, boolean useTrs,
			List<ValidationMessage> messages) {
		// If both are true, for example a decision expression plus one transition condition, the
		// error is duplicated configuration. If both are false, the error is missing
		// configuration.
		if (useDec == useTrs) {
			ValidationMessageCode code;
			if (useDec) {
				code = ValidationMessageCode.NODE_DECISION_CONFIGURATION_DUPLICATED;
			} else {
				code = ValidationMessageCode.NODE_DECISION_CONFIGURATION_MISSING;
			}
			messages.add(new ValidationMessage(decision, ValidationMessageType.Error, code));
        }
	}

	/**
	 * Validate transition condition configuration.
	 * 
	 * @param decision target decision
	 * @param messages validation message list
	 */
	private void validateTransitionConfiguration(Decision decision, List<ValidationMessage> messages) {
		// getTransitions is non-null here, because useTrs is only set when the transitions array
		// exists. Each transition with a null or blank condition gets its own error, attached to
		// that transition.
		for (Transition transition : decision.getTransitions()) {
			Condition cnd = transition.getCondition();
			String expr = cnd != null ? cnd.getExpression() : null;
			if (expr == null || expr.trim().length() == 0) {
				ValidationMessageCode code = ValidationMessageCode.NODE_TRANSITION_CONDITION_MISSING;
				List<String> formatting = new ArrayList<String>();
				formatting.add(decision.getName());
				messages.add(new ValidationMessage(transition, ValidationMessageType.Error, code, formatting));
			}
		}
	}
}
