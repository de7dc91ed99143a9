package com.sysavio.watchpoint.studio.validation.rules.nodedefinition.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph.GraphNodeDegreeRule;

import edu.uci.ics.jung.graph.Vertex;

import java.util.List;

public class NodeDefinitionNodeDegreeRule extends GraphNodeDegreeRule {

	/**
	 * Left empty on purpose. This override reports nothing, so a node's in-degree never produces a
	 * message from this rule.
	 */
	@Override
	protected void validateNodeInDegree(Vertex node,
			List<ValidationMessage> messages) {
		
		// If a transition to the node definition points to a decision, that's ok
		// TODO: Do we need to verify that the decision leads to this node? (and not another node)
	}

}
