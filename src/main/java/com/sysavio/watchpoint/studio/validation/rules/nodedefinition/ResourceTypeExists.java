/*
 * Flags as an error a node definition whose resource type value is zero or negative, and puts the
 * definition's name in the message parameters. If the value is valid, it returns an empty list
 * rather than null.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

public class ResourceTypeExists implements IValidationRule<NodeDefinition> {

	@Override
	public List<ValidationMessage> validateRule(NodeDefinition element) {
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		// The value is numeric, so both 0 and any negative number count as undefined, while 1 or
		// more passes.
		if (element.getResourceType() <= 0)
		{
			ValidationMessageCode code = ValidationMessageCode.NODEDEFINITION_RESOURCETYPE_UNDEFINED;
			List<String> params = new ArrayList<String>();
			params.add(element.getName());
			ValidationMessage msgResourceType = new ValidationMessage(element, ValidationMessageType.Error, code, params);
			messages.add(msgResourceType);
		}
		
		return messages;
	}

}
