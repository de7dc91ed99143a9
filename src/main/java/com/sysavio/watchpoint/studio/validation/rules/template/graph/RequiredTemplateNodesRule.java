/*
 * Counts the start states, end states and remaining nodes of a workflow template graph in one pass
 * over its vertices, then reports structural errors on the element behind the graph. The three
 * checks run in a fixed order, so messages list start problems first, then end problems, then a
 * missing ordinary node. Each check adds at most one message.
 */
package com.sysavio.watchpoint.studio.validation.rules.template.graph;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.graph.WorkflowTemplateGraph;

import edu.uci.ics.jung.graph.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.StartState;

/**
 * Checks if there is exactly one start node and at least once end node. Also
 * checks if there is at least one node.
 *
 */
public class RequiredTemplateNodesRule implements IValidationRule<WorkflowTemplateGraph> {


    /**
     * See {@link IValidationRule#validateRule(Object)}
     *
     * Checks if there is exactly one start node and at least once end node. Also
     * checks if there is at least one node.
     */
    public List<ValidationMessage> validateRule(WorkflowTemplateGraph twGraph) {

        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        int startNodeCount = 0;
        int endNodeCount = 0;
        boolean foundAnyNode = false;

        Set<Vertex> vertices = twGraph.getVertices();
        for(Vertex v : vertices){
            // Each vertex falls into exactly one branch; a vertex whose element is neither a start
            // nor an end state, including a null element, counts as an ordinary node.
            NodeElement ne = WatchPointGraphUtils.getWTVertexElement(v);

            if(ne instanceof StartState){

                startNodeCount++;
            }else if (ne instanceof EndState){

                endNodeCount++;
            }else {

                foundAnyNode = true;
            }
        }

        // All messages are attached to the graph's element rather than to a node, since they
        // concern counts over the template as a whole.
        Object element = WatchPointGraphUtils.getElement(twGraph);
        // Example: two starts, no end and one task node yield TEMPLATE_EXTRA_START_NODE and
        // TEMPLATE_MISSING_END_NODE, but no TEMPLATE_MISSING_NODE.
        validateStartNodeCount(startNodeCount, messages, element);
        validateEndNodeCount(endNodeCount, messages, element);
        validateNodeCount(foundAnyNode, messages, element);

        return messages;
    }

    private void validateStartNodeCount(int count,
            List<ValidationMessage> messages, Object element) {

        // Exactly one start passes; zero starts and two or more starts produce different codes.
        if(count == 0){

            ValidationMessageCode code = ValidationMessageCode.TEMPLATE_MISSING_START_NODE;
            ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
            messages.add(message);
        }else if (count > 1){

            ValidationMessageCode code = ValidationMessageCode.TEMPLATE_EXTRA_START_NODE;
            ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
            messages.add(message);
        }
    }

    private void validateEndNodeCount(int count,
            List<ValidationMessage> messages, Object element) {

        // Any number of end states from one upward is accepted.
        if(count == 0){

            ValidationMessageCode code = ValidationMessageCode.TEMPLATE_MISSING_END_NODE;
            ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
            messages.add(message);
        }
    }

    private void validateNodeCount(boolean foundAnyNode,
            List<ValidationMessage> messages, Object element) {

        // A graph holding only start and end states fails here.
        if(!foundAnyNode){

            ValidationMessageCode code = ValidationMessageCode.TEMPLATE_MISSING_NODE;
            ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
            messages.add(message);
        }
    }
}
