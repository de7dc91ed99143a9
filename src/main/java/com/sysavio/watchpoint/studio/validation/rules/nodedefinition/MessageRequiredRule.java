package com.sysavio.watchpoint.studio.validation.rules.nodedefinition;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/** Ensure that all single messages have a UID associated with them.
 */
public class MessageRequiredRule implements
		IValidationRule<NodeDefinition> {

	/** Ensure that a message is defined if the node type is a single node.
	 */
	public List<ValidationMessage> validateRule(NodeDefinition definition) {

		// Node types other than SingleNode never need a UID and always yield an empty list.
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		if ( definition.getNodeType() == NodeDefinitionType.SingleNode )
		{
			String uid = definition.getUid();
			// A whitespace-only UID counts as missing.
			if ( uid == null || uid.trim().length() == 0 )
			{
				messages.add( new ValidationMessage( definition, ValidationMessageType.Error, ValidationMessageCode.NODEDEFINITION_MESSAGE_MISSING ));
			}
		}
		
		return messages;
	}

}
