package com.sysavio.watchpoint.studio.validation.rules.nodeelement.automatictasknode;

import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Action;

/**
 * <p>
 * Action variables rule class.
 * </p>
 * <p>
 * Validation target <code>Variable</code>. Validation rule description: All
 * variable names should not be blank. Variable names should be unique within
 * containing <code>Action</code>.
 * </p>
 * 
 */
public class ActionVariableRule implements IValidationRule<AutomaticTaskNode> {

	/**
	 * Validate <code>Variable</code> list. <code>Action</code> variables's names
	 * should not be blank and unique within containing <code>Action</code>.
	 * 
	 * @param node automatic task node to be validated
	 * @return validation messages
	 */
	public List<ValidationMessage> validateRule(AutomaticTaskNode node) {

		// Initialize return valudation messages.
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		// If the node do not has action element.
		Action action = node.getAction();
		if (action == null)
			return messages;

		// If the action has no variables.
		GenericElement[] variables = action.getGenericElements();
		// A null element array gives no messages. An empty array also gives none, because the loop
		// never runs.
		if (variables == null)
			return messages;

		// Flag indicates whether blank name exists
		boolean blankNameFlag = false;

		// Initialize holding variable sets.
		Set<String> uniqueNames = new HashSet<String>();
		Set<String> duplicateNames = new HashSet<String>();

		// Validate every variable.
		for (GenericElement variable : variables) {
			// Gets variable name.
			String name = variable.getName();
			// Trimming first makes whitespace-only names count as blank, and makes "a" and " a "
			// count as duplicates.
			if (name != null)
				name = name.trim();

			// If variable name is blank.
			if (name == null || name.length() == 0) {
				// A single flag means any number of blank names gives exactly one error.
				blankNameFlag = true;
			} else {
				// If name exists in unique names
				if (uniqueNames.contains(name)) {
					// This is a set, so a name that appears three times is still reported only
					// once.
					duplicateNames.add(name);
				} else {
					// Else add to unique names
					uniqueNames.add(name);
				}
			}
		}

		// Validate blank names.
		validateBlankNames(node, blankNameFlag, messages);

		// Validate duplicate names.
		validateDuplicateNames(node, duplicateNames, messages);

		// Return messages.
		return messages;
	}

	/**
	 * Validate for blank name.
	 * 
	 * @param node containing node
	 * @param blankNameFlag whether blank name exists
	 * @param messages validation messages container
	 */
	private void validateBlankNames(AutomaticTaskNode node, boolean blankNameFlag, List<ValidationMessage> messages) {
		if (blankNameFlag) {
			ValidationMessageCode code = ValidationMessageCode.NODE_ACTION_VARIABLES_BLANK_NAMES;
			messages.add(new ValidationMessage(node, ValidationMessageType.Error, code));
		}
	}

	/**
	 * Validate for duplicate name.
	 * 
	 * @param node containing node
	 * @param duplicateNames existing duplicate names
	 * @param messages validation messages container
	 */
	private void validateDuplicateNames(AutomaticTaskNode node, Set<String> duplicateNames,
			List<ValidationMessage> messages) {
		// One error is added per distinct duplicated name. HashSet order means the message order
		// is not fixed.
		for (String name : duplicateNames) {
			// Formatting message.
			ValidationMessageCode code = ValidationMessageCode.NODE_ACTION_VARIABLES_DUPLICATE_NAMES;
			List<String> formatting = new ArrayList<String>();
			formatting.add(name);

			messages.add(new ValidationMessage(node, ValidationMessageType.Error, code, formatting));
		}
	}
}
