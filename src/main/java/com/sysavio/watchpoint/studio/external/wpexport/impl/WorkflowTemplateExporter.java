package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;
import com.sysavio.watchpoint.studio.ui.model.WPTransition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.ConvertExprUtility;
import com.sysavio.watchpoint.studio.util.DecisionExprValidationUtil;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.SuperState;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * A concrete implementation of the DTO exporter interface for
 * <code>WorkflowTemplateDTO</code> objects.  This class transforms a native
 * Java object representing a Watch Point Workflow Template into an XML-based
 * JBPM process definition, conforming to the Watch Point Workflow Schema,
 * which can be rendered to an opaque <code>Object</code> using the supplied
 * <code>ISemanticElementFactory</code>.
 * 
 */
public abstract class WorkflowTemplateExporter implements
        IWatchPointDTOExporter<WorkflowTemplateDTO> {

	
	private static final String MODEL_ID = "ModelForExport";

    /**
     * Marshals the given Workflow Template DTO into an opaque model object.
     * 
     * @param object The Workflow Template DTO to transform.
     * @param options optional progress monitor, factory, etc.. 
     *
     * @throws ExportFailureException required by the interface; this
     * exception is raised if any problems occur whilst transforming the DTO
     * into its target format.
     */
    public Map<String, Object> export(WorkflowTemplateDTO object, Map<String, Object> options) 
    throws ExportFailureException {
        // The steps run in a fixed order. Expressions are converted while super state definitions
        // are still nested. Names are de-duplicated and resource actions attached while
        // definitions are still top-level elements. Flattening comes last because it replaces each
        // definition with its inner node.
        try {
        	// Carriage returns are stripped so CRLF and LF input parse to the same model.
        	Map<String, Object> result = createWorkflowTemplate(
        			object.getXml().replaceAll("\r", ""));
            // The model root built from the process definition must be a WorkflowTemplate, or this
            // cast fails and the export fails.
            WorkflowTemplate workflowTemplate = (WorkflowTemplate) SemanticElementUtil.getSemanticElement(result);
        	convertExpression(workflowTemplate);
            checkAndFixSuperStateNodeNames(workflowTemplate);
            addResourceReleaseActions(workflowTemplate);
            addResourceRequestActions(workflowTemplate);
            removeNodeDefinitions(workflowTemplate);
            return result;
        } catch (ExportFailureException e) {
        	// Rethrown as is so the specific message is kept rather than wrapped a second time.
        	throw e;
        } catch (Exception e) {
        	throw new ExportFailureException("Failed to export the Workflow Template.", e);
        } 
    }
    
    
    /**
     * Static, so creation is serialized across all instances and threads. Every export builds its
     * model under the same MODEL_ID. The lock covers creation only, not the edits made afterwards.
     */
    private static final Lock MODEL_LOCK = new ReentrantLock();
    private Map<String, Object> createWorkflowTemplate(String xml) 
    throws ExportFailureException {
    	
        MODEL_LOCK.lock();
        
        try {
            
        	return SemanticElementUtil.createSemanticElement(MODEL_ID, xml, "org.jbpm.gd.jpdl.processDefinition");
        	            
        } catch (Exception e) {
            throw new ExportFailureException("Failed to construct Semantic Element: " +
                "WorkflowTemplate from the XML String.", e);
        } finally {
            MODEL_LOCK.unlock();
        }
    }

    
    /**
     * Converts the variable references to actual names as specified in activity
     * variable mapping for node container.
     * 
     * @param nodeContainer
     *            indicates the current scope of the operation.
     */
    private void convertExpression(NodeElementContainer nodeContainer) {
    	// A null element array leaves the container untouched.
    	NodeElement[] nodeElements = nodeContainer.getNodeElements();
    	if(nodeElements == null) {
    		return;
    	}
    	for (NodeElement nodeElement : nodeElements) {
    		convertNodeExpressions(nodeElement, nodeContainer);
        }
    }

    /**
     * Converts the variable references to actual names as specified in activity
     * variable mapping for single node.
     * 
     * @param node
     *            indicates the current scope of the operation.
     */
    private void convertNodeExpressions(NodeElement node, NodeElementContainer container) {
    	
        // convert due date
    	if( (!(node instanceof AutomaticTaskNode)) && (node instanceof IDueDateElement)) {
    		IDueDateElement dueDateNode = (IDueDateElement) node;
    		String dueDate = dueDateNode.getDueDate();
    		if (dueDate != null && dueDate.trim().length() > 0) {
    			dueDateNode.setDueDate(ConvertExprUtility.convertTimerExpression(dueDate));
    		}
    		// Duration is only converted on nodes that also carry a due date.
    		if(node instanceof  IDurationElement) {
    			IDurationElement durationNode = (IDurationElement) node;
    			String durationDate = durationNode.getDuration();
    			if (durationDate != null && durationDate.trim().length() > 0) {
    				durationNode.setDuration(ConvertExprUtility.convertTimerExpression(durationDate));
    			}
    		}
    		
    	}

        // convert expression
    	if (node instanceof Decision) {
    		Decision decision = (Decision) node;
    		String expression = decision.getExpression();
    		if (expression != null && expression.trim().length() > 0) {
    			decision.setExpression(ConvertExprUtility.convertDecisionExpression(expression));
    		}
    	}
    	
    	if (node instanceof NodeDefinition) {
    		NodeDefinition nd = (NodeDefinition) node;
    		NodeDefinitionType type = nd.getNodeType();
    		// A super state definition is itself a container, so its inner nodes are converted
    		// recursively. Other definition types are not descended into.
    		if (type == NodeDefinitionType.SuperState) {
    			convertExpression(nd);
    		}
    	}

        // convert condition specified in transitions
        Transition[] transitions = node.getTransitions();
        // Every node is expected to return a non-null transition array. Transitions without a
        // condition, or with a blank one, are left unchanged.
        for (Transition transition : transitions) {
            Condition condition = transition.getCondition();
            String expression = condition != null ? condition.getExpression() : null;
            if (expression != null && expression.trim().length() > 0)
                condition.setExpression(ConvertExprUtility
                        .convertDecisionExpression(expression));
        }
    }

    /**
     * Checks and fixes super node names.
     *
     * @param workflowTemplate the given workflow template.
     */
    private void checkAndFixSuperStateNodeNames(WorkflowTemplate workflowTemplate) {
        for (NodeElement element : workflowTemplate.getNodeElements()) {
            if (element instanceof NodeDefinition) {
                NodeDefinition nodeDef = (NodeDefinition) element;
                NodeDefinitionType type = nodeDef.getNodeType();

                // not single node
                if (type != NodeDefinitionType.SingleNode)
                    processSuperStateNodeDefinition(workflowTemplate, nodeDef);
            }
        }
    }

    /**
     * Processes the given super state node definition.
     * 
     * @param workflowTemplate
     *            the workflow template.
     * @param nodeDef
     *            the given super state node definition.
     */
    private void processSuperStateNodeDefinition(WorkflowTemplate workflowTemplate,
            NodeDefinition nodeDef) {
        
    	// Each grouped node is renamed until its name no longer clashes with any top-level
    	// element. Candidates are the prefix plus a counter, skipping names already used inside
    	// the group. Example: prefix "Task" with "Task1" at top level gives "Task2".
    	NodeGroup nodeGrp = (NodeGroup) nodeDef.getNode();
        for (NodeElement node : nodeGrp.getNodeElements()) {
            int idx = 1;
            String newName = null, oldName = null;
            boolean changed = false;
            oldName = node.getName();
            // The loop ends only when the current name is free at top level, so a node may be
            // renamed more than once. Only the final name is kept.
            while (workflowTemplate.getNodeElementByName(node.getName()) != null) {
                newName = node.getNamePrefix() + idx;
                idx++;
                
                if (nodeGrp.getNodeElementByName(newName) != null) {
                    continue;
                }
                
                node.setName(newName);
                changed = true;
            }

            if (changed) {
                // Only transitions inside the same group are retargeted from the old name to the
                // final name.
                for (NodeElement e : nodeGrp.getNodeElements()) {
                    for (Transition t : e.getTransitions()) {
                        if (t.getTo().equals(oldName)) {
                            t.setTo(newName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds resource release actions to the workflow template.
     * 
     * Resource release actions are generated for the resources requested on
     * leaving of the resource activity (i.e. on the enter action of the
     * outgoing transition).
     * 
     * @param workflowTemplate
     *            the given instance of <code>WorkflowTemplate</code>.
     */
    private void addResourceReleaseActions(WorkflowTemplate workflowTemplate) {
    	for (NodeElement element : workflowTemplate.getNodeElements()) {
            if (!(element instanceof IResourceGroupElement))
                continue;

            ResourceGroup resources = ((IResourceGroupElement) element).getResourceGroup();
            // A missing resource group, or one with a null or empty name, means no release action.
            if(resources == null || resources.getName() == null || resources.getName().length() == 0) {
            	continue;
            }
            
            // Only the first outgoing transition gets the release action. An element with a
            // resource group and no transitions makes this index throw, which fails the export.
            Action action = createAction(element.getTransitions()[0].getFactory());
            action.setRefName("resource-release");
         	addRefAction((WPTransition) element.getTransitions()[0], action);
        }
    }

    /**
     * Adds resource request actions to the workflow template.
     * 
     * Resource request actions are generated for the resources requested on
     * entering of the resource activity (i.e. on the enter action of the
     * incoming transitions).
     * 
     * @param workflowTemplate
     *            the given instance of <code>WorkflowTemplate</code>.
     */
    private void addResourceRequestActions(WorkflowTemplate workflowTemplate) {
    	for (NodeElement element : workflowTemplate.getNodeElements()) {
            if (element instanceof IResourceGroupElement) {
            	ResourceGroup resources = ((IResourceGroupElement) element).getResourceGroup();
            	if(resources == null || resources.getName() == null || resources.getName().length() == 0) {
					continue;
            	}
                for (NodeElement n : workflowTemplate.getNodeElements()) {
                    for (Transition t : n.getTransitions()) {
                        // Both the bare name and the "/"-prefixed form count as targets. Every
                        // matching transition gets its own request action.
                        if (t.getTo().equals(element.getName()) || t.getTo().equals("/" + element.getName())) {
                        	Action action = createAction(t.getFactory());
                			action.setRefName("resource-request");
                         	addRefAction((WPTransition) t, action);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes node definitions from node container.
     * 
     * @param container
     *            the workflow template to process.
     */
    private void removeNodeDefinitions(NodeElementContainer container) {
        // contains new children nodes
        List<NodeElement> newChildren = new ArrayList<NodeElement>();
        boolean definitionsFound = false;
        
        // Children are collected in their original order. Each definition is replaced by its inner
        // node, and every other child is kept.
        NodeElement[] nodeElements = container.getNodeElements();
        if(nodeElements == null) {
        	return;
        }
        for (NodeElement child : nodeElements) {
            if (child instanceof NodeDefinition) {
                NodeDefinition def = (NodeDefinition) child;
                
                // remove all unmapped node definition variables
                removeUnmappedNodeDefinitionVariables(def);

                // definition children node is the single node, super state
                // or composite state
                newChildren.add(def.getNode());
                definitionsFound = true;

        		// The fix-up runs while the container still holds the definitions. The container
        		// is rebuilt only after the loop. Types other than SingleNode and SuperState are
        		// replaced with no fix-up.
        		switch (def.getNodeType()) {
        		case SingleNode:
        			fixSingleNodeNodeDefinition(container, def);
        			break;
        		case SuperState:
        			// Super state definitions are only expected directly under the template; in
        			// any other container this cast fails.
        			fixSuperStateNodeDefinition((WorkflowTemplate) container, def);
        			break;
        		}
            } else {
                newChildren.add(child);
            }
        }
    	// With no definitions the container is left as is. Otherwise every child is removed and
    	// the collected list re-added, so the original order is kept.
    	if (!definitionsFound) {
    		return;
    	}
        // remove all children nodes from workflow template
        NodeElement[] elems = container.getNodeElements();
        for(NodeElement elem: elems) {
        	container.removeNodeElement(elem);
        }
        // add new children nodes to workflow template
        for (NodeElement e : newChildren) {
        	container.addNodeElement(e);
        }
    }

    /**
     * Removes all unmapped node definition variables.
     * 
     * @param def
     *            indicates the current scope of the operation.
     */
    private void removeUnmappedNodeDefinitionVariables(NodeDefinition def) {    	
        // The loop runs over a copy, so removals can change the definition's own list during
        // iteration.
        List<WPVariable> varList = new ArrayList<WPVariable>();
    	if(def.getVariables() != null) {
    		varList.addAll(def.getVariables());
    	}
        for (WPVariable var : varList) {
        	String name = var != null ?  var.getName() : null;
        	// A variable with a blank name counts as unmapped. It is removed from the inner node
        	// by its mapped name.
        	if(name == null || name.trim().length() == 0) {
        		removeUnmappedNodeDefinitionVariable(def, var);
        	}
        }
    }

    /**
     * Removes node definition variable if it's unmapped.
     * 
     * @param def
     *            indicates the current scope of the operation.
     * @param variable
     *            indicates the given variable.
     */
    private void removeUnmappedNodeDefinitionVariable(NodeDefinition def, WPVariable variable) {
        NodeDefinitionType nodeType = def.getNodeType();
        if (nodeType == NodeDefinitionType.SingleNode) {
        	AutomaticTaskNode atNode = (AutomaticTaskNode) def.getNode();
        	atNode.removeVariable(variable.getMappedName());
        }
        else if (nodeType == NodeDefinitionType.SuperState) {
            // super state node
            String varName = variable.getMappedName();
            // In a super state the variable is removed from the definition itself. It is also
            // removed from each child automatic task whose variable name equals the removed mapped
            // name.
            def.removeVariable(varName);
            NodeElement[] nodeElements = def.getNodeElements();
            if(nodeElements == null) {
            	return;
            }
            for(NodeElement nodeElement: nodeElements) {
                if( nodeElement instanceof NodeDefinition) {
                    NodeDefinition defc = (NodeDefinition) nodeElement;
                    List<WPVariable> varl = defc.getVariables();
                    if(varl != null) {
                    	AutomaticTaskNode atNode = (AutomaticTaskNode) defc.getNode();
                        for(WPVariable varc: varl) {
                            if(varName.equals(varc.getName())) {
                                atNode.removeVariable(varc.getMappedName());
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Moves the outgoing transitions of a single node definition to its node.
     * 
     * @param container
     *            indicates the given node container.
     * @param def
     *            the node definition to process.
     */
    private void fixSingleNodeNodeDefinition(NodeElementContainer container,
            NodeDefinition def) {
        AbstractNode node = def.getNode();

        // Outgoing transitions move to the inner node, with their source re-pointed, so they
        // remain after the definition is discarded.
        for (Transition trans : def.getTransitions()) {
            def.removeTransition(trans);
            trans.setSource(node);
            node.addTransition(trans);
        }
    }

    /**
     * Fixes super state node definition.
     * 
     * @param workflowTemplate
     *            indicates the given workflow template.
     * @param def
     *            indicates the given super state node definition.
     */
    private void fixSuperStateNodeDefinition(WorkflowTemplate workflowTemplate,
            NodeDefinition def) {
        // Order matters here. Child variables are renamed first, then nested definitions are
        // flattened, and only then are the entry and exit nodes looked up among the flattened
        // children.
        SuperState ss = (SuperState) def.getNode();

        // remove children super state variables
        removeNodeDefinitionVariables(def);

        // remove children definitions
        removeNodeDefinitions(ss);

        // The entry node must exist; if every child is the target of a transition, the lookup
        // returns null and the next step throws.
        NodeElement entryNode = getSuperStateEntryNode(ss);

        // append the entry node name to the targets of all incoming
        // transitions, so they point into the super state
        String nodeName = "/" + entryNode.getName();
        // Incoming targets are extended to point inside the super state. For example, "Ingest"
        // becomes "Ingest/Start", and "/Ingest" from inside another super state becomes
        // "/Ingest/Start".
        for (Transition trans : getIncomingTransitions(workflowTemplate, def)) {
            trans.setTo(trans.getTo() + nodeName);
        }

        // fix super state exit node
        NodeElement exitNode = getSuperStateExitNode(ss);
        // get all incoming exit node transitions
        Set<Transition> transitions = getTransitionsToNode(ss, exitNode);
        // The definition must have at least one outgoing transition. Only the first one is used as
        // the exit route.
        WPTransition outerTransition = (WPTransition) def.getTransitions()[0];
        // remove outgoing transition from the node definition
        def.removeTransition(outerTransition);
        // set new transition targets address and add them to the exit node
        for (Transition trans : transitions) {
        	WPTransition wpTransition = (WPTransition) trans;
            // Transitions into the exit node are redirected out of the super state. For example,
            // an outer target "Publish" gives "/Publish".
            wpTransition.setTo("/" + outerTransition.getTo());

            // create new action from super state exit action element
            for (ActionElement e : outerTransition.getActionElements()) {
                if (e instanceof Action) {
                	Action srcAction = (Action) e;
                	Action destAction = cloneAction(srcAction, trans.getFactory());
                	addRefAction(wpTransition, destAction);
                }
            }
        }

        // remove exit node
        ss.removeNodeElement(exitNode);
    }

    /**
     * Removes the given node definition variables.
     * 
     * @param def
     *            indicates the given node definition to process.
     */
    private void removeNodeDefinitionVariables(NodeDefinition def) {
        List<WPVariable> varList = def.getVariables();

        for (NodeElement nodeElem : def.getNodeElements()) {
            if (nodeElem instanceof NodeDefinition) {
                NodeDefinition d = (NodeDefinition) nodeElem;

                // A child variable's name is the parent's mapped name. It is replaced by the
                // parent variable's own name, and any composite key is re-pointed to it.
                for (WPVariable var : d.getVariables()) {
                    WPVariable mVar = findVariableByMappedName(varList, var.getName());
                    // A parent variable already removed as unmapped leaves nothing to rename to.
                    if (mVar == null) {
                        continue;
                    }
                    
                    if (d.getCompositeKey(var.getMappedName()) != null) {
                    	d.setCompositeKey(var.getMappedName(), mVar.getName());
                    }

                    // replace mapped name with the variable definition name
                    var.setName(mVar.getName());
                }
            } else if (nodeElem instanceof Decision) {
            	Decision decision = (Decision) nodeElem;
            	String expression = decision.getExpression();
            	// A null or empty expression is left unchanged.
            	if(expression == null || expression.length() <= 0) {
            		decision.setExpression(expression);
            		continue;
            	}
            	
                // map operand start positions to mapped variable names
                Map operands = DecisionExprValidationUtil.getOperands(decision.getExpression());

                // sort all operands start positions
                Object[] positions = operands.keySet().toArray();
                // Positions must be ascending, because each offset is corrected only for
                // replacements made earlier in the string.
                Arrays.sort(positions);

                // replace the mapped variable names in the expression with
                // the variable definition names
                int origLen = expression.length();  
                for (Object element : positions) {
                    int offset = ((Integer) element).intValue();
                    String varName = (String) operands.get(element);
                    WPVariable var = findVariableByMappedName(varList, varName);
                    
                    // correct the offset to compensate the lengths of variable
                    // names.
                    offset -= (origLen - expression.length());
                    expression = expression.substring(0, offset) + var.getName()
                            + expression.substring(offset + varName.length());
                }
                
                decision.setExpression(expression);
            }
        }
    }

    /**
     * Finds the given variable by the mapped variable name in the given list.
     * 
     * @param varList
     *            indicates the variable list.
     * @param varMappedName
     *            indicates the mapped name to search for.
     * 
     * @return the variable with the mapped name, otherwise <code>null</code> if
     *         not found.
     */
    private WPVariable findVariableByMappedName(List<WPVariable> varList,
            String varMappedName) {
        WPVariable variable = null;
        // Returns the first match, or null when none matches. Every variable in the list must have
        // a non-null mapped name.
        for (WPVariable var : varList) {
            if (var.getMappedName().equals(varMappedName)) {
                variable = var;
                break;
            }
        }

        return variable;
    }

    /**
     * Returns the super state entry node.
     * 
     * @param superState
     *            indicates the given instance of <code>SuperState</code>.
     * 
     * @return the entry node element, <code>null</code> if not found.
     */
    private NodeElement getSuperStateEntryNode(SuperState superState) {
        // collect the names of all transition targets
        Set<String> entryNodeNames = new HashSet<String>();
        // Targets are compared as bare names; "/"-prefixed targets never exclude a node.
        for (NodeElement nodeElem : superState.getNodeElements()) {
            for (Transition trans : nodeElem.getTransitions()) {
                entryNodeNames.add(trans.getTo());
            }
        }

        // find node element which has no incoming transition (it's not
        // in the entryNodeNames list)
        NodeElement entryNode = null;
        // The first child that no transition targets is taken as the entry node. The result is
        // null when every child is targeted.
        for (NodeElement nodeElem : superState.getNodeElements()) {
            if (!entryNodeNames.contains(nodeElem.getName())) {
                // found the entry node
                entryNode = nodeElem;
                break;
            }
        }

        return entryNode;
    }

    /**
     * Gets the super state exit node.
     * 
     * @param superState
     *            indicates the given instance of <code>SuperState</code>.
     * 
     * @return the super staste exit node.
     */
    private NodeElement getSuperStateExitNode(SuperState superState) {
        // find Superstate exit node (the one without outgoing transitions)
        NodeElement exitNode = null;
        // The first child with no outgoing transitions is taken as the exit node. The result is
        // null when there is none.
        for (NodeElement n : superState.getNodeElements()) {
            if (n.getTransitions().length == 0) {
                exitNode = n;
                break;
            }
        }

        return exitNode;
    }

    /**
     * Returns transitions to the given node.
     * 
     * @param superState
     *            indicates the given instance of <class>SuperState</class>.
     * @param node
     *            indicates the node element to search for its incoming
     *            transitions.
     * 
     * @return the all transitions to the given node.
     */
    private Set<Transition> getTransitionsToNode(SuperState superState, NodeElement node) {
        Set<Transition> transitions = new HashSet<Transition>();
        for (NodeElement n : superState.getNodeElements()) {
            for (Transition t : n.getTransitions()) {
                // Only transitions whose target is exactly the bare node name are collected.
                if (t.getTo().equals(node.getName())) {
                    transitions.add(t);
                }
            }
        }

        return transitions;
    }

    /**
     * Gets the all incoming transitions to the node definition.
     * 
     * @param workflowTemplate
     *            indicates the given workflow template.
     * @param nodeDef
     *            indicates the node definition to search for its incoming
     *            transitions.
     * 
     * @return the all incoming transitions to the node definition.
     */
    private Set<Transition> getIncomingTransitions(WorkflowTemplate workflowTemplate,
            NodeDefinition nodeDef) {
        // all incoming transitions to the node definition
        Set<Transition> incomingTransitions = new HashSet<Transition>();

        // for all nodes within node definition
        for (NodeElement node : workflowTemplate.getNodeElements()) {
            // node to node definition transitions
            getIncomingTransitions(node, nodeDef, false, incomingTransitions);

            // Single node definitions handled earlier in the same pass have already moved their
            // transitions to their inner node, so both places are checked. Children of a super
            // state leave it through "/"-prefixed targets. The set keeps each transition once.
            if (node instanceof NodeDefinition) {
                NodeDefinition nd = (NodeDefinition) node;
                AbstractNode child = nd.getNode();

                // select proper children nodes
                NodeElement[] children = null;
                NodeDefinitionType type = nd.getNodeType();
				switch (type) {
				case SingleNode:
					getIncomingTransitions(child, nodeDef, false,
							incomingTransitions);
					break;
				case SuperState:
					children = ((SuperState) child).getNodeElements();
					for (NodeElement nodeElem : children) {
						getIncomingTransitions(nodeElem, nodeDef, true,
								incomingTransitions);
					}
					break;
				}
            }
        }

        return incomingTransitions;
    }

    /**
     * Gets the incoming transitions for the node element and node definition.
     * 
     * @param nodeElement
     *            indicates the node element to search.
     * @param nodeDef
     *            indicates the node definition.
     * @param useNodeDefinePrefix
     *            indicates whether node definition prefix is valid; true for
     *            transitions of internal node elements; otherwise, false.
     * @param incomingTransitions
     *            indicates the collection of incoming transitions to update.
     */
    private void getIncomingTransitions(NodeElement nodeElement, NodeDefinition nodeDef,
            boolean useNodeDefinePrefix, Set<Transition> incomingTransitions) {
        // go through all node element transitions
        for (Transition t : nodeElement.getTransitions()) {
            // check if the transition has an incoming direction
            if (isIncomingTransition(t, nodeDef, useNodeDefinePrefix)) {
                // add the incoming transitions to the collection
                incomingTransitions.add(t);
            }
        }
    }

    /**
     * Checks whether has the transition an incoming direction.
     * 
     * @param trans
     *            indicates the transition to check the direction.
     * @param nodeDef
     *            indicates the given node definition.
     * @param useNodeDefinePrefix
     *            true for transitions of internal node elements; otherwise,
     *            false.
     * 
     * @return true if has the given transition the incoming direction; false
     *         otherwise.
     */
    private boolean isIncomingTransition(Transition trans, NodeElement nodeDef,
            boolean useNodeDefinePrefix) {
        String to = trans.getTo();
        String defName = nodeDef.getName();
        String defPrefixName = "/" + defName;
        // Target should be pointing at this node for it to be an incoming
        // transition
        return useNodeDefinePrefix ? to.equals(defPrefixName) : to.equals(defName);
    }

    
    /**
     * Adds an action with a ref name to a transition.
     * 
     * @param transition indicates the transition to add an action to.
     * @param action indicates the action to add.
     */
    private void addRefAction(WPTransition transition,
            Action action) {
        // Each transition holds at most one action per ref name, so repeated request or release
        // actions are not added twice.
        if (!transition.hasAction(action.getRefName())) {
            transition.addActionElement(action);
        }
    }

    /**
     * Clones the given action using the factory of the target transition.
     * 
     * @param action indicates the given action to clone.
     * @param transitionFactory indicates the factory of target transition.
     * 
     * @return the cloned action.
     */
    private Action cloneAction(Action action,
            SemanticElementFactory transitionFactory) {
        
    	Action clonedAction = createAction(transitionFactory);
        
        // copy some properties to a new action
        clonedAction.setAsync(action.getAsync());
        clonedAction.setClassName(action.getClassName());
        clonedAction.setAcceptPropagatedEvents(action.getAcceptPropagatedEvents());
        clonedAction.setConfigInfo(action.getConfigInfo());
        // The class name is copied twice; both copies set the same value.
        clonedAction.setClassName(action.getClassName());
        clonedAction.setConfigType(action.getConfigType());
        clonedAction.setExpression(action.getExpression());
        clonedAction.setName(action.getName());
        clonedAction.setRefName(action.getRefName());

        return clonedAction;
    }
    
    
	private Action createAction(SemanticElementFactory factory) {
    	// The action is created by the transition's own factory, so it belongs to the same model
    	// as the transition it is added to.
    	return (Action) factory.createById("org.jbpm.gd.jpdl.action");
    }
}
