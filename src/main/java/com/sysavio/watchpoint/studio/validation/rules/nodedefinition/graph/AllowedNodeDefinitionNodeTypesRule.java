/*
 * Validates the node types found in a node-definition graph. It supplies the inherited node-type
 * rule with the classes this graph accepts, then tightens its per-node check: a NodeDefinition
 * node must also be of the SingleNode kind.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition.graph;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPEndState;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.NodeDefinitionGraph;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph.AllowedNodeTypesRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;

public class AllowedNodeDefinitionNodeTypesRule extends AllowedNodeTypesRule<NodeDefinitionGraph> {
	
	@Override
	protected List<Class<? extends NodeElement>> getAllowedNodeTypes() {
		// A fresh list is built on every call, so callers can change what they get back without
		// affecting later calls.
		List<Class<? extends NodeElement>> allowedNodeTypes = new ArrayList<Class<? extends NodeElement>>();
		allowedNodeTypes.add(WPEndState.class);
		allowedNodeTypes.add(Decision.class);
		allowedNodeTypes.add(NodeDefinition.class);
		allowedNodeTypes.add(AutomaticTaskNode.class);
		return allowedNodeTypes;
	}

	@Override
	protected void validateNodeType(NodeElement ne, List<ValidationMessage> messages) {
		// Let the base class validate ne using the list of allowed types
		super.validateNodeType(ne, messages);
		
		// Additional validation of node. It must be SingleNode type
		if (ne instanceof NodeDefinition) {
			NodeDefinitionType ndtype = ((NodeDefinition)ne).getNodeType();
			// Any node type other than SingleNode, including null, adds INVALID_NODE_TYPE for this
			// node.
			if (ndtype != NodeDefinitionType.SingleNode) {
				ValidationMessageCode code = ValidationMessageCode.INVALID_NODE_TYPE;
				messages.add(new ValidationMessage(ne, ValidationMessageType.Error, code));
			}
		}
		
	}
	
}
