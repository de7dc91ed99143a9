package com.sysavio.watchpoint.studio.validation.rules.nodeelement.nodedefinition;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.util.DecisionExprValidationUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * This collects the container variable names that a node definition placed directly in a template
 * depends on. Those names come from message outgoing variables, composite keys and decision
 * expressions.
 */
public class TemplateRequiredVariableFinder implements IRequiredVariableFinder {

	public Set<String> getRequiredVariableNames(NodeDefinition nodeDef) {
		Set<String> requiredVars = new HashSet<String>();
		// Node types other than SingleNode and SuperState give an empty set.
		if (nodeDef.getNodeType() == NodeDefinitionType.SingleNode) {
			// add variable mappings of this node definition directly
			getRequiredVariableNames(nodeDef, requiredVars, false);
		} else if (nodeDef.getNodeType() == NodeDefinitionType.SuperState) {
			// get inner nodes
			NodeElementContainer superNode = (NodeElementContainer) nodeDef.getNode();
			if(superNode == null) {
				return requiredVars;
			}
			NodeElement elements[] = superNode.getNodeElements();
			if (elements != null) {
				for (NodeElement ne : elements) {
					// Only inner node definitions and decisions contribute names. Any other kind
					// of inner element is ignored.
					if (ne instanceof NodeDefinition) {
						getRequiredVariableNames((NodeDefinition) ne, requiredVars, true);
					} else if (ne instanceof Decision) {
						getRequiredVariableNames((Decision) ne, requiredVars);
					}
				}
			}
		}
		return requiredVars;
	}
	
	/**
	 * Gets required variables used by the outgoing variables and composite keys
	 * of the node definition's message container.
	 * 
	 * @param nodeDef
	 *            the NodeDefinition for validating
	 * @param requiredVars
	 *            a set of required variable names
	 * @param expandSuper
	 *            whether the node definition lies inside a super state
	 */
	private void getRequiredVariableNames(NodeDefinition nodeDef, Set<String> requiredVars, boolean expandSuper) {
		// The cast assumes the wrapped node is an IMessageContainer. A null node contributes
		// nothing.
		IMessageContainer msgContainer = (IMessageContainer) nodeDef.getNode();
		if(msgContainer == null) {
			return;
		}
		List<WPVariable> outgoingVars = msgContainer.getOutgoingVariables();
		if (outgoingVars != null) {
			String name = null;
			for (WPVariable var : outgoingVars) {
				// inside a super state -> name, otherwise -> mappedName
				name = expandSuper ? var.getName() : var.getMappedName();
				// The blank check trims the name, but the name is added untrimmed.
				if (name != null && name.trim().length() > 0) {
					requiredVars.add(name);
				}
			}
		}

		// composite keys: values inside a super state, keys otherwise
		Map<String, String> compositeKeys = msgContainer.getCompositeKeys();
		if (compositeKeys != null) {
			String key = null;
			// For example, with {k1=v1} a top-level definition adds "k1", while one inside a super
			// state adds "v1". Null or blank entries are skipped.
			Iterator<String> iter = expandSuper ? compositeKeys.values().iterator() : compositeKeys.keySet().iterator();
			while (iter.hasNext()) {
				key = iter.next();
				if (key != null && key.trim().length() > 0) {
					requiredVars.add(key);
				}
			}
		}
	}

	/**
	 * Gets required variables used by exec expressions of given decision/transitions.
	 * 
	 * @param decision
	 * @param requiredVars
	 */
	private void getRequiredVariableNames(Decision decision, Set<String> requiredVars) {
		String expression = decision.getExpression();
		// Both the decision's own expression and every transition condition are scanned. Null
		// conditions are passed through as null and contribute nothing.
		getRequiredVariableNames(expression, requiredVars);
		
		// add variables used by transition conditions
		String transCondExpr;
		Transition[] trans = decision.getTransitions();
		if (trans != null) {
			for (Transition t : trans) {
				Condition condition = t.getCondition();
				transCondExpr = condition != null ? condition.getExpression() : null;
				getRequiredVariableNames(transCondExpr, requiredVars);
			}
		}
	}

	/**
	 * Gets required variables used by the given expression.
	 * 
	 * @param expression
	 * @param requiredVars
	 */
	private void getRequiredVariableNames(String expression, Set<String> requiredVars) {
		if (expression != null && expression.trim().length() > 0) {
			// Only the values of the operand map are added as variable names; its keys are
			// ignored.
			Map<Integer, String> matchingRes = DecisionExprValidationUtil.getOperands(expression);
			if (matchingRes != null) {
				requiredVars.addAll(matchingRes.values());
			}
		}
	}
}
