package com.sysavio.watchpoint.studio.validation;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.List;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Interface for the Validation Service
 */
public interface IValidationService
{
    /**
     * Validates the Workflow Template, i.e. the overall structure of the template.
     * @param workflowTemplate Workflow template to be validated
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateTemplate(WorkflowTemplate workflowTemplate);

    /**
     * Validates a NodeDefinition and its nodes
     * @param nodeDefinition NodeDefinition to be validated
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateNodeDefinition(
            NodeDefinition nodeDefinition);

    /**
     * Validates a decision node's expression with respect to the Template variables
     * @param decision Decision node to be validated
     * @param workflowTemplate The workflow template which contains the decision
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateDecisionExpression(
            Decision decision, WorkflowTemplate workflowTemplate);

    /**
     * Validates a decision node's expression with respect to a NodeDefinition's variables
     * @param decision Decision node to be validated
     * @param nodeDefinition The nodeDefinition which contains the decision state
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateDecisionExpression(
            Decision decision, NodeDefinition nodeDefinition);

    /**
     * Validates a transition decision condition with respect to the Template variables
     * @param node Decision node that holds the transition
     * @param transition Transition to be validated
     * @param template The workflow template which contains the decision
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateCondition(NodeElement node, Transition transition,
            WorkflowTemplate template);

    /**
     * Validates a transition decision condition with respect to a NodeDefinition's variables
     * @param node Decision node that holds the transition
     * @param transition Transition to be validated
     * @param nodeDefinition The nodeDefinition which contains the decision state
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateCondition(NodeElement node, Transition transition,
            NodeDefinition nodeDefinition);
    
    /**
     * Validation the due date expression for a node
     * 
     * @param dueDateElement Duedate holder element
     * @param workflowTemplate Workflow template
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateDueDate(
            IDueDateElement dueDateElement, WorkflowTemplate workflowTemplate);
    
    /**
     * Validation the due date expression for a node defined in a nodeDefinition
     * 
     * @param dueDateElement Duedate holder element
     * @param nodeDefinition NodeDefinition
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateDueDate(
            IDueDateElement dueDateElement, NodeDefinition nodeDefinition);
    
    /**
     * Validation the duration expression for a node
     * 
     * @param durationElement Duration holder element
     * @param workflowTemplate Workflow template
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateDuration(
            IDurationElement durationElement, WorkflowTemplate workflowTemplate);
    
    /**
     * Validation the duration expression for a node from a nodeDefinition
     * 
     * @param durationElement Duration holder element
     * @param nodeDefinition NodeDefinition
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateDuration(
            IDurationElement durationElement, NodeDefinition nodeDefinition);
    
    /**
     * Validate Automatic Task's Variable Name with respect to the Template variables, 
     * but potentially not defined among them 
     * 
     * @param automaticTask Automatic Task
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateActionVariableName(GenericElement automaticTask);
    
    /**
     * Validate Automatic Task's Variable Value with respect to the Template Variables
     *  
     * @param automaticTask Automatic Task
     * @param variableElement Variable
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateActionVariableValue(
            AutomaticTaskNode automaticTask, GenericElement variableElement);

    /**
     * Validates a workflow template in its DTO form
     * @param templateDTO Template dto to be validated
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateTemplate(WorkflowTemplateDTO templateDTO);
    
    /**
     * Validates a ResourceType and its Messages
     * @param resourceType ResourceType to be validated
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateResourceType(ResourceType resourceType);
    
    /**
     * Validates a ResourceGroup and its ResourceType
     * @param rg ResourceGroup to be validated
     * @return List of validation messages
     */
    public abstract List<ValidationMessage> validateResourceGroup(ResourceGroup rg);
    
    /**
     * Validates a single Message on its own, whereas validateResourceType checks a ResourceType
     * together with its Messages. As with the other methods, the problems found come back as a
     * list of ValidationMessages.
     */
    public abstract List<ValidationMessage> validateMessage(Message message);
}
