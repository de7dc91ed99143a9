package com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.IWatchPointGraph;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;

import edu.uci.ics.jung.graph.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * Checks the node of every vertex against the allowed node classes the subclass supplies.
 */
public abstract class AllowedNodeTypesRule<G extends IWatchPointGraph> implements IValidationRule<G>
{
    public List<ValidationMessage> validateRule(G graph)
    {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        
        //  Validate all node types
        for (Vertex vertex : (Set<Vertex>) graph.getVertices())
        {
            NodeElement vertexNode = WatchPointGraphUtils.getWTVertexElement(vertex);
            validateNodeType(vertexNode, messages);
        }
        
        return messages;
    }
    
    /**
     * Validate the vertex's node of the workflow graph, ensuring it is of an allowed type.
     * 
     * @param vertexNode the node element to validate for this vertex on the workflow graph
     * @param messages the list of messages, onto which any new validation messages should be appended
     */
    protected void validateNodeType(NodeElement vertexNode, List<ValidationMessage> messages)
    {
        Class<? extends NodeElement> vertexNodeClass = vertexNode.getClass();
        List<Class<? extends NodeElement>> allowedNodes = getAllowedNodeTypes();
        // The match is on the exact runtime class, so a subclass of an allowed type fails unless
        // it is listed itself. A null list allows any type, while an empty list rejects every
        // node.
        if ((allowedNodes != null) && (!allowedNodes.contains(vertexNodeClass)))
        {
            ValidationMessageCode messageCode = ValidationMessageCode.INVALID_NODE_TYPE;
            // The error is attached to the offending node, at most one per vertex.
            ValidationMessage message = new ValidationMessage(vertexNode, ValidationMessageType.Error, messageCode);
            messages.add(message);
        }
    }

    /**
     * Get a list of the allowed node element types which may be used in the workflow graph.
     * 
     * @return a list of allowed node element classes, or null to allow any type
     */
    protected abstract List<Class<? extends NodeElement>> getAllowedNodeTypes();
}
