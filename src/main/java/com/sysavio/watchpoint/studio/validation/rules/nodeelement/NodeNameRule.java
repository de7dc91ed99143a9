/*
 * Reports NODE_NAME_BLANK when a node's name is null, empty or only whitespace.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.NodeElement;

public class NodeNameRule implements IValidationRule<NodeElement> {

	public List<ValidationMessage> validateRule(NodeElement ne) {
		
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		String nodeName = ne.getName();
		if (nodeName == null || nodeName.trim().length() == 0) {
			ValidationMessageCode code = ValidationMessageCode.NODE_NAME_BLANK;
			messages.add(new ValidationMessage(ne, ValidationMessageType.Error, code));
		}
		
		return messages;
	}


}
