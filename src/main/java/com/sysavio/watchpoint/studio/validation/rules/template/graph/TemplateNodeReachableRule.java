/*
 * Adapts the inherited reachability rule to workflow template graphs by naming the start states as
 * roots and the end states as sinks. It also turns the vertex sets that the inherited rule passes
 * back into messages. Both reporting hooks share one helper that differs only in the message code
 * it chooses.
 */
package com.sysavio.watchpoint.studio.validation.rules.template.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.graph.WorkflowTemplateGraph;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph.NodeReachableRule;

import edu.uci.ics.jung.graph.Vertex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.StartState;

/**
 * The validation codes {@link ValidationMessageCode#NODE_UNREACHABLE_FROM_START}
 * and {@link ValidationMessageCode#NODE_UNREACHABLE_TO_END}.
 * <br><br><br>
 * See {@link NodeReachableRule}
 *
 */
public class TemplateNodeReachableRule extends NodeReachableRule<WorkflowTemplateGraph> {

    /**
     * See {@link NodeReachableRule#getRootVertices}
     */
    @Override
    protected Set<Vertex> getRootVertices(WorkflowTemplateGraph twGraph) {

        // Every start-state vertex is a root, so a graph with several start states yields several
        // roots, and one with none yields an empty set.
        Set<Vertex> roots = new HashSet<Vertex>();
        Set<Vertex> vertices = twGraph.getVertices();
        for(Vertex v: vertices){

            NodeElement ne = WatchPointGraphUtils.getWTVertexElement(v);
            if(ne instanceof StartState){

                roots.add(v);
            }
        }

        return roots;
    }

    /**
     * See {@link NodeReachableRule#getSinkVertices}
     */
    @Override
    protected Set<Vertex> getSinkVertices(WorkflowTemplateGraph twGraph) {

        // Sinks are collected the same way as the roots, matching end states instead; an empty set
        // is returned when the graph has none.
        Set<Vertex> sinks = new HashSet<Vertex>();
        Set<Vertex> vertices = twGraph.getVertices();
        for(Vertex v: vertices){

            NodeElement ne = WatchPointGraphUtils.getWTVertexElement(v);
            if(ne instanceof EndState){

                sinks.add(v);
            }
        }

        return sinks;
    }

    /**
     * See {@link NodeReachableRule#validateNodesUnreachableFromRoot(Set,
     * List)}
     */
    @Override
    protected void validateNodesUnreachableFromRoot(
            Set<Vertex> vertexSet, List<ValidationMessage> messages) {

        // Passing true selects NODE_UNREACHABLE_FROM_START in the shared helper.
        validateUnreachableNode(vertexSet, messages, true);
    }

    /**
     * See {@link NodeReachableRule#validateNodesUnreachableToSink(Set,
     * List)}
     */
    @Override
    protected void validateNodesUnreachableToSink(Set<Vertex> vertexSet, List<ValidationMessage> messages) {

        // Passing false selects NODE_UNREACHABLE_TO_END instead.
        validateUnreachableNode(vertexSet, messages, false);
    }

    /**
     * This reports individual validation messages for each node of the vertex
     * set passed in. These vertices can be either be unreachable from the
     * start node or from which no end node is reachable.
     */
    private void validateUnreachableNode(Set<Vertex> vertexSet, List<ValidationMessage> messages, boolean fromRoot) {

        // A null set reports nothing rather than failing.
        if(vertexSet == null) return;

        for(Vertex vertex : vertexSet){

            // Unlike the graph-level checks, each message is attached to the node's own element,
            // so three unreachable vertices give three separate errors with the same code.
            NodeElement element = WatchPointGraphUtils.getWTVertexElement(vertex);
            ValidationMessageCode code = fromRoot ? ValidationMessageCode.NODE_UNREACHABLE_FROM_START
                : ValidationMessageCode.NODE_UNREACHABLE_TO_END;
            ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
            messages.add(message);
        }
    }
}
