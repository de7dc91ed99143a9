/*
 * Checks that a node-definition graph contains at least one EndState node and at least one node of
 * any other kind. Both facts are gathered in one pass over the vertices. Each check that fails
 * adds one Error message attached to the element behind the whole graph.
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

import org.jbpm.gd.jpdl.model.EndState;

public class RequiredNodeDefinitionNodesRule implements IValidationRule<NodeDefinitionGraph> {

	public List<ValidationMessage> validateRule(NodeDefinitionGraph graph) {
		
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		int endNodeCount = 0;
		boolean hasAtLeastOneNonEndNode = false;

		// Check if there are EndNodes and at least one more node of other types
		@SuppressWarnings("unchecked")
		Set<Vertex> vertices = graph.getVertices();
		// Example: a graph holding only two EndStates gives endNodeCount 2 and
		// hasAtLeastOneNonEndNode false, so only NODEDEFINITION_MISSING_NODE is reported. An empty
		// graph fails both checks.
		for (Vertex vertex:vertices) {
			if (WatchPointGraphUtils.getWTVertexElement(vertex) instanceof EndState) {
				endNodeCount++;
			}
			else {
				hasAtLeastOneNonEndNode = true;
			}
		}
		
		// The messages are attached to the graph's element rather than to any vertex, because the
		// fault is the absence of nodes.
		Object gdObject = WatchPointGraphUtils.getElement(graph);
		
		// The end-node check runs first, so for an empty graph its message comes before the
		// missing-node message.
		validateEndNodeCount(endNodeCount, messages, gdObject );
		validateNodeCount(hasAtLeastOneNonEndNode, messages, gdObject );
		
		return messages;
	}
	
	private void validateEndNodeCount(int endNodeCount, List<ValidationMessage> messages, Object gdObject ) {
		if (endNodeCount == 0) {
			// There must be at least one EndNode
			ValidationMessageCode code = ValidationMessageCode.NODEDEFINITION_MISSING_END_NODE;
			messages.add(new ValidationMessage(gdObject, ValidationMessageType.Error, code));
		}
	}
	
	private void validateNodeCount(boolean hasAtLeastOneNonEndNode, List<ValidationMessage> messages, Object gdObject ) {
		if (!hasAtLeastOneNonEndNode) {
			// There must be at least one non-EndNode
			ValidationMessageCode code = ValidationMessageCode.NODEDEFINITION_MISSING_NODE;
			messages.add(new ValidationMessage(gdObject, ValidationMessageType.Error, code));
		}
	}

}
