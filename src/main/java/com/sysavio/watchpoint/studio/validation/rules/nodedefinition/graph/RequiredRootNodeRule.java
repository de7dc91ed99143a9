/*
 * Requires a node-definition graph to have exactly one root, meaning a vertex with no incoming
 * edges. Roots are counted over all vertices. A count of zero or more than one produces a single
 * Error message attached to the graph's element.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition.graph;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.NodeDefinitionGraph;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;

import edu.uci.ics.jung.graph.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RequiredRootNodeRule implements IValidationRule<NodeDefinitionGraph> {

	public List<ValidationMessage> validateRule(NodeDefinitionGraph graph) {

		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		int rootNodeCount = 0;

		// Count how many root nodes there are
		@SuppressWarnings("unchecked")
		Set<Vertex> vertices = graph.getVertices();
		for (Vertex vertex : vertices) {
			// If every vertex lies on a cycle or has an incoming edge, no vertex has in-degree 0.
			// The count then stays 0 and the missing-root error follows.
			if (vertex.inDegree() == 0) {
				rootNodeCount++;
			}
		}

		Object gdObject = WatchPointGraphUtils.getElement(graph);

		validateRootNodeCount(rootNodeCount, messages, gdObject);

		return messages;
	}

	/**
	 * Example counts: 0 gives NODEDEFINITION_MISSING_ROOT_NODE, 1 gives no message, and 3 gives
	 * one NODEDEFINITION_EXTRA_ROOT_NODE, not one message per extra root.
	 */
	private void validateRootNodeCount(int rootNodeCount,
			List<ValidationMessage> messages, Object gdObject) {
		
		if (rootNodeCount == 0) {
			// There must be at least one RootNode
			ValidationMessageCode code = ValidationMessageCode.NODEDEFINITION_MISSING_ROOT_NODE;
			messages.add(new ValidationMessage(gdObject,
					ValidationMessageType.Error, code));
		} else if (rootNodeCount > 1) {
			// There must be max one RootNode
			ValidationMessageCode code = ValidationMessageCode.NODEDEFINITION_EXTRA_ROOT_NODE;
			messages.add(new ValidationMessage(gdObject,
					ValidationMessageType.Error, code));
		}
	}

}
