/*
 * Fits the generic reachability rule to node-definition graphs. Root vertices are those with no
 * incoming edges, and sink vertices are those whose element is an EndState. Every vertex that the
 * inherited rule reports as unreachable becomes one Error message on that vertex's own element.
 * The message code shows whether the node cannot be reached from a root or cannot reach an end.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.NodeDefinitionGraph;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph.NodeReachableRule;

import edu.uci.ics.jung.graph.Vertex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;

public class NodeDefinitionNodeReachableRule extends NodeReachableRule<NodeDefinitionGraph>{

	/**
	 * Every vertex is scanned and any with in-degree 0 counts as a root, so several roots can be
	 * returned. For edges A->B and a lone vertex C, the roots are {A, C}. An empty graph gives an
	 * empty set.
	 */
	@Override
	protected Set<Vertex> getRootVertices(NodeDefinitionGraph graph) {
		
		// Root vertices are the nodes with InDegree == 0
		Set<Vertex> rootVertices = new HashSet<Vertex>();
		@SuppressWarnings("unchecked")
		Set<Vertex> vertices = graph.getVertices();
		for (Vertex vertex:vertices) {
			if (vertex.inDegree() == 0) {
				rootVertices.add(vertex);
			}
		}
		return rootVertices;
	}

	/**
	 * A vertex is a sink when its element is an EndState or a subclass of it. Outgoing edges are
	 * not checked, so an end state that still has transitions counts as a sink.
	 */
	@Override
	protected Set<Vertex> getSinkVertices(NodeDefinitionGraph graph) {
		
		// Sink vertices are the end state nodes
		Set<Vertex> sinkVertices = new HashSet<Vertex>();
		@SuppressWarnings("unchecked")
		Set<Vertex> vertices = graph.getVertices();
		for (Vertex vertex:vertices) {
			if (WatchPointGraphUtils.getWTVertexElement(vertex) instanceof EndState) {
				sinkVertices.add(vertex);
			}
		}
		return sinkVertices;
	}

	@Override
	protected void validateNodesUnreachableFromRoot(Set<Vertex> unreachableNodes, List<ValidationMessage> messages) {
		validateUnreachableNode(unreachableNodes, messages, true);
	}

	@Override
	protected void validateNodesUnreachableToSink(Set<Vertex> unreachableNodes, List<ValidationMessage> messages) {
		validateUnreachableNode(unreachableNodes, messages, false);
	}
	
	/**
	 * A null set and an empty set both add no messages. The flag selects the code: true gives
	 * NODE_UNREACHABLE_FROM_START and false gives NODE_UNREACHABLE_TO_END.
	 */
	private void validateUnreachableNode(Set<Vertex> unreachableNodes, List<ValidationMessage> messages, boolean unreachingFromRoot ) {
		if (unreachableNodes == null) {
			return;
		}
		
		for (Vertex unreachableNode:unreachableNodes) {
			NodeElement unreachableNE = WatchPointGraphUtils.getWTVertexElement(unreachableNode);
			ValidationMessageCode code = unreachingFromRoot  ? 
					ValidationMessageCode.NODE_UNREACHABLE_FROM_START : ValidationMessageCode.NODE_UNREACHABLE_TO_END;
			messages.add(new ValidationMessage(unreachableNE, ValidationMessageType.Error, code));
		}
	}

}
