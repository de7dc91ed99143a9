package com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Validation rule which ensures node names within a node element container are all unique.
 *
 */
public abstract class NodeNamesUniqueRule<NEC extends NodeElementContainer> implements IValidationRule<NEC>
{
    /**
     * Returns one error per duplicated name, attached to the container rather than to the nodes.
     * The list is empty when all names differ.
     */
    public List<ValidationMessage> validateRule(NEC nodeElementContainer)
    {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        
        // Build up a map of nodes keyed against the node's name.
        Map<String, Set<NodeElement>> nodesKeyedByName = new HashMap<String, Set<NodeElement>>();
        for (NodeElement node : nodeElementContainer.getNodeElements())
        {
            String name = node.getName();
            // Null and blank names are skipped, so unnamed nodes never count as duplicates. The
            // key is the untrimmed name, so "A" and "A " count as different names.
            if ((name != null) && (name.trim().length() != 0))
            {
                Set<NodeElement> nodeSet = nodesKeyedByName.get(name);
                if (nodeSet == null)
                {
                    // A set holds the nodes, so the same node instance listed twice counts once
                    // and is not its own duplicate.
                    nodeSet = new HashSet<NodeElement>();
                    nodesKeyedByName.put(name, nodeSet);
                }
                nodeSet.add(node);
            }
        }
        
        //  Validate that no duplicate names exist
        validateDuplicateNodeNames(nodeElementContainer, nodesKeyedByName, messages);
        
        return messages;
    }

    /**
     * Validate that no duplicate names exist within the node names map.
     * 
     * @param nodeElementContainer the node element container being validated
     * @param nodesKeyedByName the map of all named nodes found within the node element container, keyed against the node name
     * @param messages the list of messages, onto which any new validation messages should be appended
     */
    protected void validateDuplicateNodeNames(NEC nodeElementContainer, Map<String, Set<NodeElement>> nodesKeyedByName, List<ValidationMessage> messages)
    {
        // A null map adds no messages.
        if (nodesKeyedByName == null)
        {
            return;
        }
        
        Set<String> ids = nodesKeyedByName.keySet();
        for (String id : ids)
        {
            Set<NodeElement> nodes = nodesKeyedByName.get(id);
            // Each name held by two or more nodes gives exactly one message, with the name as its
            // only argument. For example, three nodes named "X" give one error.
            if ((nodes != null) && (nodes.size() > 1))
            {
                ValidationMessageCode messageCode = getDuplicateNodeNameValidationCode();
                List<String> messageArguments = new ArrayList<String>();
                messageArguments.add(id);
                ValidationMessage message = new ValidationMessage(nodeElementContainer, ValidationMessageType.Error, messageCode, messageArguments);
                messages.add(message);
            }
        }
    }

    /**
     * Get the validation code which will be used whenever a duplicate node name is encountered.
     * 
     * @return the validation code
     */
    protected abstract ValidationMessageCode getDuplicateNodeNameValidationCode();
}
