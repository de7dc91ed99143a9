package com.sysavio.watchpoint.studio.validation.rules.nodedefinition;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.NodeNamesUniqueRule;

/** Validates a node definition node's names are unique within the node definition.
 */
public class NodeDefinitionNodeNamesUniqueRule extends NodeNamesUniqueRule<NodeDefinition> {

	/**
	 * The inherited duplicate-name check reports its errors with this code.
	 */
	@Override
	protected ValidationMessageCode getDuplicateNodeNameValidationCode() {
		return ValidationMessageCode.NODEDEFINITION_NODE_NAME_NOT_UNIQUE;
	}
}
