/*
 * Checks the labels on a node's outgoing transitions. It walks the transitions once, collecting
 * trimmed names into a set of names seen and a set of repeated names, and it notes whether any
 * label is blank. It then reports at most one blank-label error and one duplicate error per
 * distinct repeated name.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

public class NodeTransitionNamesRule implements IValidationRule<NodeElement> {

	public List<ValidationMessage> validateRule(NodeElement ne) {
		
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		Transition[] transitions = ne.getTransitions();
		// A null array gives an empty list. An empty array also gives no messages, because both
		// flags stay at their initial values.
		if (transitions == null) {
			return messages;	// Cannot validate if there are no transitions.
		}
		
		Set<String> labelNames = new HashSet<String>();
		// A set is used so that a name appearing three or more times is still reported only once.
		Set<String> duplicateLabelNames = new HashSet<String>();
		boolean atLeastOneBlankName = false;
		
		// Build a set of name labels
		for (Transition tran : transitions) {
			String name = tran.getName();
			boolean blankName = (name == null || name.trim().length() == 0);
			atLeastOneBlankName |= blankName;
			if (blankName) {
				continue;	// Do nothing. we already know there is atleast 1 blank name
			} else {
				// Add name-label to set.
				name = name.trim();
				// Example: the labels "a", " a", "", "a" and "b" give the duplicates {a} and the
				// blank flag true. The node therefore gets one NODE_TRANSITIONS_NO_LABEL message
				// and one duplicate message with the parameter "a".
				if (labelNames.contains(name)) {
					duplicateLabelNames.add(name);
				}
				else {
					labelNames.add(name);
				}				
			}
		}

		validateBlankNames(ne, atLeastOneBlankName, messages);
		validateDuplicateNames(ne, duplicateLabelNames, messages);

		return messages;
	}
	
	private void validateBlankNames(NodeElement ne, boolean atLeastOneBlankName, List<ValidationMessage> messages) {
		// There must be no blank transition labels
		if (atLeastOneBlankName) {
			ValidationMessageCode code = ValidationMessageCode.NODE_TRANSITIONS_NO_LABEL;
			messages.add(new ValidationMessage(ne, ValidationMessageType.Error, code));
		}
	}
	
	private void validateDuplicateNames(NodeElement ne, Set<String> duplicateLabelNames, List<ValidationMessage> messages) {
		// Validate that there are no labels repeated
		for (String label:duplicateLabelNames) {
			ValidationMessageCode code = ValidationMessageCode.NODE_TRANSITIONS_DUPLICATE_LABEL;
			List<String> params = new ArrayList<String>();
			params.add(label);
			messages.add(new ValidationMessage(ne, ValidationMessageType.Error, code, params));
		}
	}

}
