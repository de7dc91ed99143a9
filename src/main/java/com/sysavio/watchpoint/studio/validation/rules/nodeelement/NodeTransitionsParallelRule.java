/*
 * Flags a node that has more than one transition to the same destination. Transitions are counted
 * per destination name. Each destination reached more than once then adds one Error message whose
 * parameters are the destination and its count.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

public class NodeTransitionsParallelRule implements IValidationRule<NodeElement> {

	public List<ValidationMessage> validateRule(NodeElement ne) {
		
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		Map<String, Integer> transitionsDestCount = new HashMap<String, Integer>();
		Transition[] transitions = ne.getTransitions();
		
		// Count how many transitions have the same DEST node
		if (transitions != null) {
			for (Transition tran : transitions) {
				String destNode = tran.getTo();
				Integer curCount = transitionsDestCount.get(destNode);
				// The first transition to a destination stores 1, and each later one adds 1.
				// Example: destinations X, X, Y, X give X=3 and Y=1.
				transitionsDestCount.put(destNode, (curCount!=null?curCount+1:1));
			}			
		}
		validateParallelTransitions(ne, transitionsDestCount, messages);
		
		return messages;
	}
	
	/**
	 * Destination names are compared exactly as returned, with no trimming, so "X" and "X " are
	 * counted apart.
	 */
	private void validateParallelTransitions(NodeElement ne, Map<String, Integer> transitionsDestCount, List<ValidationMessage> messages) {
		
		// If more than 1 transition is targeting the same DEST node, that's not valid
		// We shall report the DESTINATION in the error message.
		ValidationMessageCode code = ValidationMessageCode.NODE_TRANSITIONS_PARALLEL;
		Set<String> destNodes = transitionsDestCount.keySet();
		for (String destNodeName:destNodes) {
			Integer countValue = transitionsDestCount.get(destNodeName);
			// With X=3 and Y=1, only X qualifies, so one message is added with the parameters
			// ["X", "3"]. Messages follow HashMap key order.
			if (countValue > 1) {
				List<String> params= new ArrayList<String>();
				params.add(destNodeName);
				params.add(countValue.toString());
				messages.add(new ValidationMessage(ne, ValidationMessageType.Error, code, params));
			}
		}
	}

}
