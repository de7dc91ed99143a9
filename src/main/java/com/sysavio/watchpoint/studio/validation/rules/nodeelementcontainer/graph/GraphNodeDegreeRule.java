package com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;

import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.StartState;

/**
 * Edge counts per node type: a start state has no incoming edge and every other node has at least
 * one. An end state has no outgoing edge, a decision or fork has two or more, and any other node
 * has exactly one.
 */
public class GraphNodeDegreeRule implements IValidationRule<DirectedSparseGraph>
{
    public List<ValidationMessage> validateRule(DirectedSparseGraph graph)
    {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        
        //  Validate all vertices in the graph
        for (Vertex vertex : (Set<Vertex>) graph.getVertices())
        {
            // Both checks run on every vertex, so one vertex can get two messages.
            validateNodeInDegree(vertex, messages);
            validateNodeOutDegree(vertex, messages);
        }
        
        return messages;
    }

    /**
     * Validate the in degree of the node represented by this graph vertex, ensuring it is of a valid form.
     * 
     * @param vertex the vertex to be validated
     * @param messages the list of messages, onto which any new validation messages should be appended
     */
    protected void validateNodeInDegree(Vertex vertex, List<ValidationMessage> messages)
    {
        NodeElement vertexNode = WatchPointGraphUtils.getWTVertexElement(vertex);
        int inDegree = vertex.inDegree();
        // A start state is exempt from the at-least-one-incoming rule. For a start state, any
        // incoming edge is an error with its own code.
        if (vertexNode instanceof StartState)
        {
            if (inDegree != 0)
            {
                ValidationMessageCode messageCode = ValidationMessageCode.INVALID_START_NODE_IN_DEGREE;
                ValidationMessage message = new ValidationMessage(vertexNode, ValidationMessageType.Error, messageCode);
                messages.add(message);
            }
        }
        else if (inDegree < 1)
        {
            ValidationMessageCode messageCode = ValidationMessageCode.INVALID_NODE_IN_DEGREE;
            ValidationMessage message = new ValidationMessage(vertexNode, ValidationMessageType.Error, messageCode);
            messages.add(message);
        }
    }

    /**
     * Validate the out degree of the node represented by this graph vertex, ensuring it is of a valid form.
     * 
     * @param vertex the vertex to be validated
     * @param messages the list of messages, onto which any new validation messages should be appended
     */
    protected void validateNodeOutDegree(Vertex vertex, List<ValidationMessage> messages)
    {
        NodeElement vertexNode = WatchPointGraphUtils.getWTVertexElement(vertex);
        int outDegree = vertex.outDegree();
        if (vertexNode instanceof EndState)
        {
            if (outDegree != 0)
            {
                ValidationMessageCode messageCode = ValidationMessageCode.INVALID_END_NODE_OUT_DEGREE;
                ValidationMessage message = new ValidationMessage(vertexNode, ValidationMessageType.Error, messageCode);
                messages.add(message);
            }
        }
        else if (vertexNode instanceof Decision)
        {
            // A decision needs at least two outgoing edges: an out degree of 1 fails and 2 passes.
            if (outDegree < 2)
            {
                ValidationMessageCode messageCode = ValidationMessageCode.INVALID_DECISION_NODE_OUT_DEGREE;
                ValidationMessage message = new ValidationMessage(vertexNode, ValidationMessageType.Error, messageCode);
                messages.add(message);
            }
        }
        else if (vertexNode instanceof Fork)
        {
            if (outDegree < 2)
            {
                ValidationMessageCode messageCode = ValidationMessageCode.INVALID_FORK_NODE_OUT_DEGREE;
                ValidationMessage message = new ValidationMessage(vertexNode, ValidationMessageType.Error, messageCode);
                messages.add(message);
            }
        }
        else
        {
            // Start states and all other unlisted types land here and need exactly one outgoing
            // edge. An out degree of 0 and one of 2 or more get different codes.
            if (outDegree == 0)
            {
                ValidationMessageCode messageCode = ValidationMessageCode.NODE_OUT_DEGREE_LOW;
                ValidationMessage message = new ValidationMessage(vertexNode, ValidationMessageType.Error, messageCode);
                messages.add(message);
            }
            else if (outDegree > 1)
            {
                ValidationMessageCode messageCode = ValidationMessageCode.NODE_OUT_DEGREE_HIGH;
                ValidationMessage message = new ValidationMessage(vertexNode, ValidationMessageType.Error, messageCode);
                messages.add(message);
            }
        }
    }
}
