/*
 * Validates a workflow template's protection keys in two passes that share the set of key names
 * collected in the first. The first pass reports each protection key name that occurs more than
 * once, with one error per name attached to the template itself. The second pass groups
 * resource-group nodes by resource group name and asks the resource group service for each group's
 * protection key. It then reports an error on every node of a group whose key name is missing from
 * the template's names.
 */
package com.sysavio.watchpoint.studio.validation.rules.template;

import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement;
import com.sysavio.watchpoint.studio.ui.model.ProtectionKey;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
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

/**
 * Checks if any duplicate protection keys and checks if there is
 * any node with resource groups and the resource group's protection key does not
 * exist in the workflow template.
 *
 */
public class ProtectionKeyMatchRule implements IValidationRule<WorkflowTemplate> {

    public List<ValidationMessage> validateRule(WorkflowTemplate template) {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

        //==========================================================
        // duplicate name protection key
        //==========================================================

        Set<ProtectionKey> pks = template.getProtectionKeys();
        // A template without protection keys is handled as an empty set, so no duplicate is
        // reported and every key referenced by a node later counts as missing.
        if(pks == null) pks = new HashSet<ProtectionKey>();

        Set<String> pkNames = new HashSet<String>();
        Set<String> duplicatedValidatedPkNames = new HashSet<String>();

        for(ProtectionKey pk : pks){

            String pkName = pk.getName();
            // A null name is compared as the empty name, so two unnamed keys are reported as one
            // duplicate.
            if(pkName == null) pkName = "";

            if(pkNames.contains(pkName)){

                // The second set makes sure each name is reported once: names A, A, A yield one
                // message for A, not two.
                if(!duplicatedValidatedPkNames.contains(pkName)){

                    duplicatedValidatedPkNames.add(pkName);

                    validateDuplicateProtectionKey(pkName, messages, template);
                }
            }else{

                // Only first occurrences reach this branch, so pkNames holds each distinct name
                // once and serves as the lookup set for the second pass.
                pkNames.add(pkName);
            }
        }

        //==========================================================
        // invalid pk references from element inside template
        //==========================================================

        //cache the node elements with same resource group name
        IResourceGroupService rgSrv = ServiceFactory.createFactory().createResourceGroupService();
        // Nodes are grouped by group name so the service is queried once per distinct name, while
        // messages can still be attached to each node.
        Map<String, Set<NodeElement>> rgNameToElementsMap = new HashMap<String, Set<NodeElement>>();
        for(NodeElement ne : template.getNodeElements()){
            if(!(ne instanceof IResourceGroupElement)) continue;

            ResourceGroup rg = ((IResourceGroupElement)ne).getResourceGroup();
            if(rg == null) continue;
            String rgName = rg.getName();
            // Nodes with no resource group, or with a null or empty group name, are not checked.
            if(rgName == null || rgName.length() == 0) continue;

             Set<NodeElement> es = rgNameToElementsMap.get(rgName);
             if(es == null ){
                 es = new HashSet<NodeElement>();
                 rgNameToElementsMap.put(rgName, es);
             }
             es.add(ne);
        }

        for(String rgName: rgNameToElementsMap.keySet()){

            com.sysavio.watchpoint.studio.dto.ProtectionKey pk = rgSrv.getProtectionKeyByResourceGroupName(rgName);
            String pkName = pk.getName();
            validateProtectionKeyForNodes(pkName, pkNames, messages, rgNameToElementsMap.get(rgName) );
        }

        return messages;
    }

    private void validateDuplicateProtectionKey(String pkName, List<ValidationMessage> messages, WorkflowTemplate template) {

        ValidationMessageCode code = ValidationMessageCode.DUPLICATE_TEMPLATE_PROTECTION_KEY;
        List<String> codeArgs = new ArrayList<String>();
        codeArgs.add(pkName);

        ValidationMessage message = new ValidationMessage(template, ValidationMessageType.Error, code, codeArgs);
        messages.add(message);
    }

    private void validateProtectionKeyForNodes(String pkName, Set<String> pksInTemplate, List<ValidationMessage> messages, Set<NodeElement> elements) {

        // Keys are matched by name only. When the name is absent, each node of the group gets its
        // own error, and all of those errors share one argument list holding the key name.
        if(!pksInTemplate.contains(pkName)){
            ValidationMessageCode code = ValidationMessageCode.TEMPLATE_NODE_PROTECTION_KEY_MISMATCH;
            List<String> codeArgs = new ArrayList<String>();
            codeArgs.add(pkName);

            for(NodeElement ne : elements){
                messages.add(new ValidationMessage(ne, ValidationMessageType.Error, code, codeArgs));
            }
        }
    }
}
