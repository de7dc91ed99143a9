package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionClassConfiguration;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionConfigurationManager;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionVariableConfiguration;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.IValidator;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.ValidationRuleInstantiationException;
import com.sysavio.watchpoint.studio.validation.ValidationServiceException;
import com.sysavio.watchpoint.studio.validation.ValidatorFactory;
import com.sysavio.watchpoint.studio.validation.graph.GraphFactory;
import com.sysavio.watchpoint.studio.validation.graph.IWatchPointGraph;
import com.sysavio.watchpoint.studio.validation.model.ActionVariable;
import com.sysavio.watchpoint.studio.validation.model.ConditionExpression;
import com.sysavio.watchpoint.studio.validation.model.ContainerNode;
import com.sysavio.watchpoint.studio.validation.model.ContainerVariable;
import com.sysavio.watchpoint.studio.validation.model.DecisionExpression;
import com.sysavio.watchpoint.studio.validation.model.DueDateExpression;
import com.sysavio.watchpoint.studio.validation.model.DurationExpression;
import com.sysavio.watchpoint.studio.validation.model.NodeDefinitionInstance;
import com.sysavio.watchpoint.studio.validation.model.SuperStateNodeDefinitionInstance;
import com.sysavio.watchpoint.studio.validation.model.TemplateNodeDefinitionInstance;
import com.sysavio.watchpoint.studio.validation.rules.actionvariable.ActionVariableValueRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Task;
import org.jbpm.gd.jpdl.model.Transition;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Runs the validators for templates, node definitions, resource types, resource groups, messages
 * and expressions, and gathers every result into one list. A check that reports problems does not
 * stop later checks.
 */
public class ValidationService implements IValidationService {

    /**
     * Class level logger.
     */
    private static final Logger logger = Logger
            .getLogger(ValidationService.class);

    /**
     * Model ID for new models, used for Validation.
     */
    private static final String MODEL_ID = "ModelForValidation";

    /**
     * Lock for use with the Model, used for Validation, only allow one thread
     * to work with the model at a time.
     */
    private static final Lock MODEL_LOCK = new ReentrantLock();

    /**
     * Factory for locating the validators.
     */
    private ValidatorFactory validatorFactory = null;

    /**
     * Factory for creating the graphs.
     */
    private GraphFactory graphFactory = null;

    /**
     * Constructor which sets the validator and graph factories.
     */
    public ValidationService() {
        // Both factories are created once per service instance and reused for every call.
        // MODEL_LOCK, by contrast, is static and shared by all instances.
        validatorFactory = ValidatorFactory.createFactory();
        graphFactory = GraphFactory.createFactory();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateTemplate
     * (com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO)
     */
    public List<ValidationMessage> validateTemplate(WorkflowTemplateDTO dto) {
        // The DTO's XML is parsed into a new model on every call. If parsing fails, a
        // ValidationServiceException is thrown and no messages are returned.
        WorkflowTemplate template = createWorkflowTemplate(dto.getXml());
        List<ValidationMessage> results = validateTemplate(template);
        return results;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateTemplate(com.sysavio.watchpoint.studio.ui.model
     * .WorkflowTemplate)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateTemplate(WorkflowTemplate template) {

        // Setup the list of Validation Messages to be returned
        List<ValidationMessage> results = new ArrayList<ValidationMessage>();
        IValidator validator = null;
        List messages = null;

        // Validate the Template
        validator = this.validatorFactory
                .createValidator(WorkflowTemplate.class);
        messages = validator.validate(template);
        addMessages(results, messages);

        // Validate the graph
        IWatchPointGraph graph = this.graphFactory.createGraph(template);
        // Graph checks run after the template-level checks, so graph messages follow template
        // messages in the result list.
        validator = this.validatorFactory.createValidator(graph);
        messages = validator.validate(graph);
        addMessages(results, messages);

        // Validate the elements, but only if there are some
        // defined elements
        NodeElement[] elements = template.getNodeElements();
        // A template with no node elements still gets the template and graph checks; only the
        // per-node pass is skipped.
        if (elements != null) {
            // Nodes are checked in the order getNodeElements returns them, and each node's
            // messages are appended in that order.
            for (NodeElement element : elements) {
                validateTemplateNode(element, template, results);
            }
        }
        // Return all the messages
        return results;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateNodeDefinition
     * (com.sysavio.watchpoint.studio.ui.model.NodeDefinition)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateNodeDefinition(
            NodeDefinition definition) {

        // Setup the list of Validation Messages to be returned
        List<ValidationMessage> results = new ArrayList<ValidationMessage>();
        IValidator validator = null;
        List messages = null;

        // Validate the NodeDefinition
        validator = this.validatorFactory
                .createValidator(NodeDefinition.class);
        messages = validator.validate(definition);
        addMessages(results, messages);

        // Validate the Due Date information, if it exists
        validateDueDate(definition, definition, results);

        // Normally there will be no Duration, but validate in case
        validateDuration(definition, definition, results);

        // Only a SuperState definition has an inner graph and nodes to walk. A SingleNode
        // definition, or any other type, stops after the definition, due date and duration checks.
        // Those two checks pass the definition as its own container, so they take the
        // NodeDefinition branch and get no container variables.
        if (definition.getNodeType() == NodeDefinitionType.SuperState) {

            // Validate the graph
            IWatchPointGraph graph = this.graphFactory.createGraph(definition);
            validator = this.validatorFactory.createValidator(graph);
            messages = validator.validate(graph);
            addMessages(results, messages);

            // Validate the elements, but only if there are some
            // defined elements
            NodeElement[] elements = definition.getNodeElements();
            if (elements != null) {
                for (NodeElement element : elements) {
                    // Inner nodes go through validateSuperStateNode, which covers fewer node types
                    // than the template walk.
                    validateSuperStateNode(element, definition, results);
                }
            }
        } else if (definition.getNodeType() == NodeDefinitionType.SingleNode) {
            // Nothing more to validate for a Single Node
        }
        // Return all the messages
        return results;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateResourceType
     * (com.sysavio.watchpoint.studio.dto.ResourceType)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateResourceType(ResourceType type) {

        // Setup the list of Validation Messages to be returned
        List<ValidationMessage> results = new ArrayList<ValidationMessage>();
        IValidator validator = null;
        List messages = null;

        // Validate the ResourceType
        validator = this.validatorFactory.createValidator(ResourceType.class);
        messages = validator.validate(type);
        addMessages(results, messages);

        // Validate the set of Messages, if not null
        Set<Message> msgSet = type.getMessages();
        // A null message set is skipped. Each Message is validated on its own, and its results are
        // appended in the set's iteration order.
        if (msgSet != null) {
            for (Message msg : msgSet) {
                messages = validateMessage(msg);
                addMessages(results, messages);
            }
        }
        // Return all the messages
        return results;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateMessage (com.sysavio.watchpoint.studio.dto.Message)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateMessage(Message message) {

        // Validate the Message
        IValidator validator;
        validator = this.validatorFactory.createValidator(Message.class);
        return validator.validate(message);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateResourceGroup
     * (com.sysavio.watchpoint.studio.dto.ResourceGroup)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateResourceGroup(ResourceGroup group) {

        // Validate the ResourceGroup
        IValidator validator;
        validator = this.validatorFactory.createValidator(ResourceGroup.class);
        return validator.validate(group);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateDecisionExpression(org.jbpm.gd.jpdl.model.Decision,
     * com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateDecisionExpression(Decision decision,
            WorkflowTemplate template) {

        // Setup the List of Variables in the container
        List<ContainerVariable> variables = getContainerVariables(template);

        // Wrap the Decision and the ContainerVariables
        DecisionExpression decisionExpression = new DecisionExpression(
                template, variables, decision);

        // Validate the Decision Expression
        IValidator validator;
        // A decision in a template sees the variables declared on the Start State task's
        // controller.
        validator = this.validatorFactory.createValidator(decisionExpression);
        return validator.validate(decisionExpression);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateDecisionExpression(org.jbpm.gd.jpdl.model.Decision,
     * com.sysavio.watchpoint.studio.ui.model.NodeDefinition)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateDecisionExpression(Decision decision,
            NodeDefinition definition) {

        // Setup the List of Variables in the container
        List<ContainerVariable> variables = getContainerVariables(definition);

        // Wrap the Decision and the ContainerVariables
        DecisionExpression decisionExpression = new DecisionExpression(
                definition, variables, decision);

        // Validate the Decision Expression
        IValidator validator;
        // In a node definition only a SuperState contributes variables; any other type gives the
        // expression an empty list.
        validator = this.validatorFactory.createValidator(decisionExpression);
        return validator.validate(decisionExpression);
    }

    /**
     * Validates the Decision Expression in a container. Appends the Validation
     * messages to the list passed in as a parameter.
     * 
     * @param decision
     * @param container
     * @param messages
     */
    private void validateDecisionExpression(Decision decision,
            NodeElementContainer container, List<ValidationMessage> messages) {

        // Setup the Validation List
        List<ValidationMessage> messageList = null;

        // Based on the Container, validate Decision Expression and add
        // the Validation messages to the List
        if (container instanceof WorkflowTemplate) {
            messageList = validateDecisionExpression(decision,
                    (WorkflowTemplate) container);
        } else if (container instanceof NodeDefinition) {
            messageList = validateDecisionExpression(decision,
                    (NodeDefinition) container);
        }
        // For a container that is neither a WorkflowTemplate nor a NodeDefinition, messageList
        // stays null and addMessages adds nothing.
        addMessages(messages, messageList);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateCondition(org.jbpm.gd.jpdl.model.NodeElement,
     * org.jbpm.gd.jpdl.model.Transition,
     * com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateCondition(NodeElement node,
            Transition transition, WorkflowTemplate template) {

        // Setup the List of Variables in the container
        List<ContainerVariable> variables = getContainerVariables(template);

        // Wrap the Transition and the ContainerVariables
        ConditionExpression conditionExpression = new ConditionExpression(
                template, variables, node, transition);

        // Validate the Condition Expression
        IValidator validator;
        validator = this.validatorFactory.createValidator(conditionExpression);
        return validator.validate(conditionExpression);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateCondition(org.jbpm.gd.jpdl.model.NodeElement,
     * org.jbpm.gd.jpdl.model.Transition,
     * com.sysavio.watchpoint.studio.ui.model.NodeDefinition)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateCondition(NodeElement node,
            Transition transition, NodeDefinition definition) {

        // Setup the List of Variables in the container, if any
        List<ContainerVariable> variables = getContainerVariables(definition);

        // Wrap the Transition and the ContainerVariables
        ConditionExpression conditionExpression = new ConditionExpression(
                definition, variables, node, transition);

        // Validate the Condition Expression
        IValidator validator;
        validator = this.validatorFactory.createValidator(conditionExpression);
        return validator.validate(conditionExpression);
    }

    /**
     * Validates the Condition Expression in a container. Appends the Validation
     * messages to the list passed in as a parameter.
     * 
     * @param node
     * @param transition
     * @param container
     * @param messages
     */
    private void validateCondition(NodeElement node, Transition transition,
            NodeElementContainer container, List<ValidationMessage> messages) {

        // Setup the Validation List
        List<ValidationMessage> messageList = null;

        // Based on the Container, validate Condition Expression and add
        // the Validation messages to the List
        if (container instanceof WorkflowTemplate) {
            messageList = validateCondition(node, transition,
                    (WorkflowTemplate) container);
        } else if (container instanceof NodeDefinition) {
            messageList = validateCondition(node, transition,
                    (NodeDefinition) container);
        }
        // As with decisions, an unrecognised container adds no messages.
        addMessages(messages, messageList);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateDueDate
     * (com.sysavio.watchpoint.studio.ui.model.IDueDateElement,
     * com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateDueDate(IDueDateElement dueDate,
            WorkflowTemplate template) {

        // Setup the List of Variables in the container
        List<ContainerVariable> variables = getContainerVariables(template);

        // Wrap the Due Date Expression and the ContainerVariables
        DueDateExpression dueDateExpression = new DueDateExpression(template,
                variables, dueDate);

        // Validate the Due Date Expression
        IValidator validator;
        validator = this.validatorFactory.createValidator(dueDateExpression);
        return validator.validate(dueDateExpression);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateDueDate
     * (com.sysavio.watchpoint.studio.ui.model.IDueDateElement,
     * com.sysavio.watchpoint.studio.ui.model.NodeDefinition)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateDueDate(IDueDateElement dueDate,
            NodeDefinition definition) {

        // Wrap the Due Date Expression in the NodeDefinition
        DueDateExpression dueDateExpression = new DueDateExpression(
                definition, null, dueDate);

        // Validate the Due Date Expression
        IValidator validator;
        // Unlike the template overload, the expression is built with a null variable list, even
        // for a SuperState definition that declares variables.
        validator = this.validatorFactory.createValidator(dueDateExpression);
        return validator.validate(dueDateExpression);
    }

    /**
     * Validates the Due Date Expression in a container. Appends the Validation
     * messages to the list passed in as a parameter.
     * 
     * @param element
     * @param container
     * @param messages
     */
    private void validateDueDate(IDueDateElement element,
            NodeElementContainer container, List<ValidationMessage> messages) {

        // Setup the Validation List
        List<ValidationMessage> messageList = null;

        // Based on the Container, validate Due Date Expression and add
        // the Validation messages to the List
        if (container instanceof WorkflowTemplate) {
            messageList = validateDueDate(element, (WorkflowTemplate) container);
        } else if (container instanceof NodeDefinition) {
            messageList = validateDueDate(element, (NodeDefinition) container);
        }
        // As with decisions, an unrecognised container adds no messages.
        addMessages(messages, messageList);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateDuration
     * (com.sysavio.watchpoint.studio.ui.model.IDurationElement,
     * com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateDuration(IDurationElement duration,
            WorkflowTemplate template) {

        // Setup the List of Variables in the container
        List<ContainerVariable> variables = getContainerVariables(template);

        // Wrap the Duration Expression and the ContainerVariables
        DurationExpression durationExpression = new DurationExpression(
                template, variables, duration);

        // Validate the Duration Expression
        IValidator validator;
        validator = this.validatorFactory.createValidator(durationExpression);
        return validator.validate(durationExpression);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateDuration
     * (com.sysavio.watchpoint.studio.ui.model.IDurationElement,
     * com.sysavio.watchpoint.studio.ui.model.NodeDefinition)
     */
    @SuppressWarnings("rawtypes")
    public List<ValidationMessage> validateDuration(IDurationElement duration,
            NodeDefinition definition) {

        // Wrap the Duration Expression in the NodeDefinition
        DurationExpression durationExpression = new DurationExpression(
                definition, null, duration);

        // Validate the Duration Expression
        IValidator validator;
        // As with the due date, a duration inside a node definition is wrapped with a null
        // variable list rather than the definition's variables.
        validator = this.validatorFactory.createValidator(durationExpression);
        return validator.validate(durationExpression);
    }

    /**
     * Validates the Duration Expression in a container. Appends the Validation
     * messages to the list passed in as a parameter.
     * 
     * @param element
     * @param container
     * @param messages
     */
    private void validateDuration(IDurationElement element,
            NodeElementContainer container, List<ValidationMessage> messages) {

        // Setup the Validation List
        List<ValidationMessage> messageList = null;

        // Based on the Container, validate Duration Expression and add
        // the Validation messages to the List
        if (container instanceof WorkflowTemplate) {
            messageList = validateDuration(element,
                    (WorkflowTemplate) container);
        } else if (container instanceof NodeDefinition) {
            messageList = validateDuration(element, (NodeDefinition) container);
        }
        // As with decisions, an unrecognised container adds no messages.
        addMessages(messages, messageList);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateActionVariableName(org.jbpm.gd.common.model.GenericElement)
     */
    public List<ValidationMessage> validateActionVariableName(
            GenericElement actionVar) {

        // Wrap the GenericElement in the ActionVariable
        ActionVariable variable = new ActionVariable(actionVar);

        // Return the Validation results of the Action Variable
        IValidator validator = this.validatorFactory
                .createValidator(variable);
        return validator.validate(variable);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.validation.IValidationService#
     * validateActionVariableValue
     * (com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode,
     * org.jbpm.gd.common.model.GenericElement)
     */
    public List<ValidationMessage> validateActionVariableValue(
            AutomaticTaskNode taskNode, GenericElement actionVar) {

        // Setup variables needed to search for the ActionVariableConfiguration
        String actionClassName = null;
        // A null task node, or one without an action, leaves the class name null. That null is
        // still passed to the configuration lookup.
        if (taskNode != null && taskNode.getAction() != null) {
            actionClassName = taskNode.getAction().getClassName();
        }
        String actionVarName = actionVar.getName();
        ActionClassConfiguration actionClass = ActionConfigurationManager
                .getInstance().getActionClass(actionClassName);

        // Attempt to find the ActionVariableConfiguration
        ActionVariableConfiguration actionVarConfig = null;
        if (actionClass != null) {
            List<ActionVariableConfiguration> actionVarConfigs = actionClass
                    .getVariables();
            if (actionVarConfigs != null) {
                for (ActionVariableConfiguration varConfig : actionVarConfigs) {
                    // The first configured variable whose name equals actionVarName is used, and
                    // later entries with the same name are ignored. If nothing matches,
                    // actionVarConfig stays null and the default rule runs with less information.
                    if (varConfig.getName().equals(actionVarName)) {
                        actionVarConfig = varConfig;
                        break;
                    }
                }
            }
        }
        // Create the rule
        ActionVariableValueRule rule = createActionVariableRule(actionVarConfig);

        // Wrap the GenericElement in the ActionVariable
        ActionVariable variable = new ActionVariable(taskNode, actionVar,
                actionVarConfig);

        // Return the Validation results of the Action Variable
        return rule.validateRule(variable);
    }

    // ///////////
    // Private //
    // ///////////
    /**
     * Creates the ActionVariableValueRule, looks for a specific class name for
     * the Rule, otherwise returns the default rule. If the Rule is not of the
     * correct class, or if errors occur attempting to instantiate the Rule
     * Class, it uses the default Rule Implementation instead.
     * 
     * @param actionVarConfig
     *            can be null, limits the amount of information available for
     *            the Default Rule implementation
     * @return ActionVariableValueRule, never null
     */
    private ActionVariableValueRule createActionVariableRule(
            ActionVariableConfiguration actionVarConfig) {
        ActionVariableValueRule rule = null;
        String ruleClassName = null;

        // Get the Rule Class name, if any
        if (actionVarConfig != null) {
            ruleClassName = actionVarConfig.getValidationRuleClassName();
        }

        // If a rule class is specified, attempt to load it
        if (ruleClassName != null && ruleClassName.trim().length() > 0) {

            // Attempt to create the ActionVariableValueRule instance
            try {
                // Only names with non-whitespace content reach this point. The trim is used only
                // for that test; the untrimmed name is what gets passed on.
                IValidationRule abstractRule = this.validatorFactory
                        .createValidationRule(ruleClassName);

                // First check to make sure this is the correct class of rule
                if (abstractRule instanceof ActionVariableValueRule) {

                    // A rule of any other IValidationRule type is discarded rather than cast. That
                    // guarantees validateRule can be called on whatever this method returns.
                    rule = (ActionVariableValueRule) abstractRule;
                } else {
                    // Not the correct class, log a warning
                    StringBuilder buffer = new StringBuilder();
                    buffer.append("The Rule: ").append(ruleClassName);
                    buffer.append(" does not extend class: ");
                    buffer.append(ActionVariableValueRule.class.getName());
                    buffer.append(
                            ", cannot use specified rule for Action Variable"
                                    + " validation").append(", using default implementation.");
                    logger.warn(buffer.toString());
                }

            } catch (ValidationRuleInstantiationException e) {
                // Failed to create the implementation for the rule,
                // log a message and use the default implementation
                StringBuilder buffer = new StringBuilder();
                buffer.append(
                        "Failed to validate ActionVariableValueRule: ").append(ruleClassName);
                buffer.append(", using default implementation.");
                // An instantiation failure is logged with its cause and then swallowed, so the
                // caller still receives the default rule.
                logger.warn(buffer.toString(), e);
            }
        }
        // If not initialized to a value, create the
        // default implementation
        if (rule == null) {
            // This is reached when no class name was configured, when the class was the wrong
            // type, or when instantiation failed.
            rule = new ActionVariableValueRule();
        }
        return rule;
    }

    /**
     * Performs the validation of a node element belonging to the template.
     * 
     * @param element
     * @param template
     * @param results
     */
    @SuppressWarnings("rawtypes")
    private void validateTemplateNode(NodeElement element,
            WorkflowTemplate template, List<ValidationMessage> results) {

        // Setup the Validator and the List of Resulting Validation Messages
        IValidator validator = null;
        List messages = null;

        // Perform validation of the NodeElement at an abstract level
        validator = this.validatorFactory.createValidator(NodeElement.class);
        // Every node gets the generic NodeElement checks before any type-specific ones. The
        // instanceof chain below is tried in order, so an element matching several types gets only
        // the first matching branch. Types not listed get only the generic checks.
        messages = validator.validate(element);
        addMessages(results, messages);

        // Based on the type of the Node, perform the correct validation
        if (element instanceof StartState) {
            StartState startState = (StartState) element;
            validator = this.validatorFactory
                    .createValidator(StartState.class);
            messages = validator.validate(startState);
            addMessages(results, messages);
        } else if (element instanceof Decision) {
            Decision decision = (Decision) element;
            validateDecision(decision, template, results);
        } else if (element instanceof AutomaticTaskNode) {
            AutomaticTaskNode taskNode = (AutomaticTaskNode) element;
            validateAutomaticTaskNode(taskNode, template, results);
        } else if (element instanceof ManualTaskNode) {
            ManualTaskNode taskNode = (ManualTaskNode) element;
            validateManualTaskNode(taskNode, template, results);
        } else if (element instanceof NodeDefinition) {
            NodeDefinition nodeDef = (NodeDefinition) element;
            // The nested definition is wrapped with the template as its container. The instance
            // validator and the variable lookups then see the template's Start State variables.
            NodeDefinitionInstance instance = new TemplateNodeDefinitionInstance(
                    nodeDef, template);
            validateNodeDefinitionInstance(instance, results);
        } else if (element instanceof Fork) {
            Fork fork = (Fork) element;
            validator = this.validatorFactory.createValidator(Fork.class);
            messages = validator.validate(fork);
            addMessages(results, messages);
        }
    }

    /**
     * Performs the validation of a node element belonging to a SuperState
     * Node Definition.
     * 
     * @param element
     * @param definition
     * @param results
     */
    @SuppressWarnings("rawtypes")
    private void validateSuperStateNode(NodeElement element,
            NodeDefinition definition, List<ValidationMessage> results) {

        // Setup the Validator and the List of Resulting Validation Messages
        IValidator validator = null;
        List messages = null;

        // Perform validation of the NodeElement at an abstract level
        validator = this.validatorFactory.createValidator(NodeElement.class);
        messages = validator.validate(element);
        addMessages(results, messages);

        // Based on the type of the Node, perform the correct validation
        if (element instanceof Decision) {
            // Inside a SuperState only Decision, AutomaticTaskNode and NodeDefinition get
            // type-specific checks. A StartState, ManualTaskNode or Fork found here gets only the
            // generic NodeElement checks.
            Decision decision = (Decision) element;
            validateDecision(decision, definition, results);
        } else if (element instanceof AutomaticTaskNode) {
            AutomaticTaskNode taskNode = (AutomaticTaskNode) element;
            validateAutomaticTaskNode(taskNode, definition, results);
        } else if (element instanceof NodeDefinition) {
            NodeDefinition nodeDef = (NodeDefinition) element;
            // Here the wrapper records the enclosing SuperState definition as the container, so
            // variable lookups use that definition's variables.
            NodeDefinitionInstance instance = new SuperStateNodeDefinitionInstance(
                    nodeDef, definition);
            validateNodeDefinitionInstance(instance, results);
        }
    }

    /**
     * Perform the validation of a Decision element that belongs to a Container
     * 
     * @param decision
     * @param container
     * @param results
     */
    @SuppressWarnings("rawtypes")
    private void validateDecision(Decision decision,
            NodeElementContainer container, List<ValidationMessage> results) {

        // Setup the Validator and the List of Resulting Validation Messages
        List messages = null;

        IValidator validator = this.validatorFactory
                .createValidator(Decision.class);
        messages = validator.validate(decision);
        addMessages(results, messages);

        // Validate the Decision Expression
        validateDecisionExpression(decision, container, results);

        // Validate all the Transition Elements which should have Condition
        // Expression
        Transition[] transitions = decision.getTransitions();
        // Every outgoing transition of the decision has its condition checked against the same
        // container variables. A null transition array skips this step.
        if (transitions != null) {
            for (Transition transition : transitions) {
                validateCondition(decision, transition, container, results);
            }
        }
    }

    /**
     * Perform the validation of an Automatic Task Node belonging to an Node
     * Element Container
     * 
     * @param taskNode
     * @param container
     * @param results
     */
    @SuppressWarnings("rawtypes")
    private void validateAutomaticTaskNode(AutomaticTaskNode taskNode,
            NodeElementContainer container, List<ValidationMessage> results) {

        // Setup the Validator and the List of Resulting Validation Messages
        IValidator validator = null;
        List messages = null;

        // First, validate the Automatic Task Node
        validator = this.validatorFactory
                .createValidator(AutomaticTaskNode.class);
        // The container is not used for automatic task nodes. Action variables are matched through
        // the task node's action class instead.
        messages = validator.validate(taskNode);
        addMessages(results, messages);

        // Validate all the Action's Action Variables
        Action action = taskNode.getAction();
        if (action != null) {
            // A node with no action, or an action with a null element array, gets no action
            // variable checks.
            GenericElement[] actionVars = action.getGenericElements();
            if (actionVars != null) {
                for (GenericElement actionVar : actionVars) {
                    messages = validateActionVariableValue(taskNode, actionVar);
                    addMessages(results, messages);
                }
            }
        }
    }

    /**
     * Performs the validation of a Manual Task Node belonging to a Node Element
     * Container
     * 
     * @param taskNode
     * @param container
     * @param results
     */
    @SuppressWarnings("rawtypes")
    private void validateManualTaskNode(ManualTaskNode taskNode,
            NodeElementContainer container, List<ValidationMessage> results) {

        // Setup the Validator and the List of Resulting Validation Messages
        IValidator validator = null;
        List messages = null;

        // First, validate the Manual Task Node
        validator = this.validatorFactory
                .createValidator(ManualTaskNode.class);
        messages = validator.validate(taskNode);
        addMessages(results, messages);

        // Validate the Due Date expression
        validateDueDate(taskNode, container, results);

        // Validate the NodeElement in the context of its container
        ContainerNode containerNode = createContainerNode(container, taskNode);
        // In this class the method is only called from the template walk. The container is
        // therefore always a WorkflowTemplate here, and createContainerNode returns a non-null
        // node.
        validator = this.validatorFactory.createValidator(containerNode);
        messages = validator.validate(containerNode);
        addMessages(results, messages);
    }

    /**
     * Performs validation of a node definition instance belonging to a Node
     * Container
     * 
     * @param instance
     * @param results
     */
    @SuppressWarnings("rawtypes")
    private void validateNodeDefinitionInstance(NodeDefinitionInstance instance,
            List<ValidationMessage> results) {

        // Setup the Validator and the List of Resulting Validation Messages
        IValidator validator = null;
        List messages = null;

        // Need to check to see if this is a valid Node Definition, i.e. if
        // the Definition Name is set
        NodeDefinition nodeDef = instance.getNodeInstance();
        // A null or blank definition name gives exactly one error and skips all other checks for
        // this instance. That includes the due date, duration and container checks.
        String nodeDefName = nodeDef.getDefinitionName();
        if (nodeDefName == null || nodeDefName.trim().length() == 0) {
            // The Definition Name was not defined, report an error
            results.add(new ValidationMessage(nodeDef, 
                    ValidationMessageType.Error, 
                    ValidationMessageCode.
                        NODE_NODE_DEFINITION_TYPE_UNDEFINED));
        } else {
            // Validate the Node
            validator = this.validatorFactory
                    .createValidator(instance.getClass());
            messages = validator.validate(nodeDef);
            addMessages(results, messages);

            // Validate the Due Date expression, if set
            NodeElementContainer container = instance.getContainer();
            // Due date and duration are checked against the enclosing container, not the nested
            // definition. A template container supplies its Start State variables; a definition
            // container goes through the overloads that pass no variables.
            validateDueDate(nodeDef, container, results);

            // Validate the Duration Expression, if set
            validateDuration(nodeDef, container, results);

            // Validate the NodeElement in the context of its container
            ContainerNode containerNode = createContainerNode(
                    instance.getContainer(), nodeDef);

            validator = this.validatorFactory.createValidator(containerNode);
            messages = validator.validate(containerNode);
            addMessages(results, messages);
        }
    }

    /**
     * Retrieves the variables defined for the Template, taken from the
     * controller of the Start State's Task.
     * 
     * @param template
     * @return List<ContainerVariable> never null, but can be empty.
     */
    private List<ContainerVariable> getContainerVariables(
            WorkflowTemplate template) {

        // Setup the list to be returned with the Container Variables
        List<ContainerVariable> containerVars = new ArrayList<ContainerVariable>();

        // Obtain the Start State, this will contain the Task Element
        // which in turn possibly contains Variables
        StartState startState = template.getStartState();

        // From the Start State, obtain the Task
        Task task = null;
        // Template variables come only from the Start State task's controller. A missing Start
        // State, task, controller or variable array gives an empty list, never null.
        if (startState != null) {
            task = startState.getTask();
        }
        // Need to obtain the Controller / Variables from the Task
        if (task != null && task.getController() != null) {
            Variable[] variables = task.getController().getVariables();
            if (variables != null) {
                for (Variable variable : variables) {
                    ContainerVariable containerVariable = new ContainerVariable(
                            variable);
                    containerVars.add(containerVariable);
                }
            }
        }
        // Return the list of container variables
        return containerVars;
    }

    /**
     * Retrieves the variables defined for the Node Definition. Only a
     * SuperState Node Definition has variables.
     * 
     * @param definition
     * @return List<ContainerVariable> never null, but can be empty.
     */
    private List<ContainerVariable> getContainerVariables(NodeDefinition definition) {

        // Setup the list to be returned with the Container Variables
        List<ContainerVariable> containerVars = new ArrayList<ContainerVariable>();

        // If the Node Definition is not a super-state, does not contain any
        // Variables
        if (definition.getNodeType() == NodeDefinitionType.SuperState) {
            // Can obtain the Node Variables directly from the Variable Object
            List<? extends Variable> variables = definition.getVariables();
            // A definition that is not a SuperState never reaches this loop, so it always yields
            // an empty list.
            if (variables != null) {
                for (Variable variable : variables) {
                    ContainerVariable containerVariable = new ContainerVariable(
                            variable, false);
                    containerVars.add(containerVariable);
                }
            }
        }
        // Return the list of container variables
        return containerVars;
    }

    /**
     * Adds the list of messages to the List of Validation Messages if the
     * messages are not null.
     * 
     * @param messages
     * @param list
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void addMessages(List messages, List list) {
        // A null list is skipped, which lets a validator return null to mean no messages. Because
        // of the raw types, element types are not checked when the messages are copied.
        if (list != null) {
            messages.addAll(list);
        }
    }

    /**
     * Obtains the WorkflowTemplate from the Workflow Template XML.
     * 
     * @param templateXml
     * @return WorkflowTemplate corresponding to the XML
     */
    private WorkflowTemplate createWorkflowTemplate(String templateXml) {

        // Create the WorkflowTemplate from the XML
        MODEL_LOCK.lock();
        try {
            // Every model built here uses the same MODEL_ID, and the lock ensures only one thread
            // builds such a model at a time. Any failure while building, checked or unchecked, is
            // rethrown as a ValidationServiceException that keeps the original cause. Because the
            // method declares no throws clause, that exception must be unchecked.
            return SemanticElementUtil.createWorkflowTemplate(MODEL_ID,
                    templateXml);
        } catch (Exception e) {
            throw new ValidationServiceException(
                    "Failed to construct Semantic Element: WorkflowTemplate"
                            + " from the XML String.",
                    e);
        } finally {
            // The unlock is in finally, so a failed build never leaves the lock held. A lock left
            // held would block every later template validation, in this and every other instance.
            MODEL_LOCK.unlock();
        }
    }

    /**
     * Creates a ContainerNode object from the passed in parameters.
     * 
     * @param container
     * @param nodeElement
     * @return ContainerNode with the passed in parameter values, can be null if
     *         the NodeElementContainer is not of an expected type.
     */
    private ContainerNode createContainerNode(NodeElementContainer container,
            NodeElement nodeElement) {
        ContainerNode containerNode = null;

        // Need to obtain the Container Variables based on the type of the
        // NodeElementContainer
        if (container instanceof WorkflowTemplate) {
            WorkflowTemplate template = (WorkflowTemplate) container;

            // Variables are rebuilt on every call; nothing is cached between nodes of the same
            // container.
            List<ContainerVariable> variables = getContainerVariables(template);
            containerNode = new ContainerNode(template, variables, nodeElement);
        } else if (container instanceof NodeDefinition) {
            NodeDefinition definition = (NodeDefinition) container;

            List<ContainerVariable> variables = getContainerVariables(definition);
            containerNode = new ContainerNode(definition, variables,
                    nodeElement);
        }
        // Returns null for a container that is neither a WorkflowTemplate nor a NodeDefinition.
        return containerNode;
    }
}
