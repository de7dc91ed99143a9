package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.IWPVariableContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.model.ContainerNode;
import com.sysavio.watchpoint.studio.validation.model.ContainerVariable;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.nodedefinition.IRequiredVariableFinder;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.nodedefinition.SuperStateRequiredVariableFinder;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.nodedefinition.TemplateRequiredVariableFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Rule for validating mappings between container's variables and sub-element
 * variables,
 * e.g., mappings between a {@link WorkflowTemplate} and the {@link NodeElement}s
 * within it.
 * This rule differs from its super class {@link NodeVariablesMappingRule} by
 * "force"
 * validating those mappings needed by different kinds of {@link NodeDefinition}.
 */
public class VariableContainerVariableMappingRule extends NodeVariablesMappingRule {

	/**
	 * Gets a list of variables of specified {@link NodeElement}.
	 * 
	 * @param node a node element
	 * @return list of variables of specified node element
	 */
	@Override
	protected List<Variable> getVariables(NodeElement node) {
		// Always returns a new list, so callers can change it freely. Nodes that are not variable
		// containers, or have null variables, give an empty list and never null.
		List<Variable> variables = new ArrayList<Variable>();
		if (node instanceof IWPVariableContainer) {
			List<? extends Variable> v = ((IWPVariableContainer) node).getVariables();
			if (v != null) {
				variables.addAll(v);
			}
		}
		return variables;
	}

	/**
	 * Validates missing variable mappings.
	 * 
	 * @param containerNode container node
	 * @param vMapping      variable mappings for node variables
	 * @param messages      container to receive validation messages
	 */
	@Override
	protected void validateMissingMapping(ContainerNode containerNode, Map<Variable, ContainerVariable> vMapping,
			List<ValidationMessage> messages) {

		// Filter variable mappings if specified node is {@link NodeDefinition}
		if (containerNode.getNode() instanceof NodeDefinition) {

			// gets required variable mappings
			Set<String> requiredMappings = getRequiredVariableNames(containerNode);

			// only keeps variable mappings(key is node's variable) for required
			// variables(key is container's variable)
			Map<Variable, ContainerVariable> vMappingNew = new HashMap<Variable, ContainerVariable>();
			for (Variable var : vMapping.keySet()) {
				// requiredMappings is null when the container is neither a template nor a node
				// definition. Then every mapping is dropped and the super class checks an empty
				// map. Mappings are kept by the node variable's mapped name.
				if (requiredMappings != null && requiredMappings.contains(var.getMappedName()))
					vMappingNew.put(var, vMapping.get(var));
			}
			// Reassigning the parameter only changes what goes to the super class; the caller's
			// map is left as it was.
			vMapping = vMappingNew;
		}

		// invoke super class method to do most validation
		super.validateMissingMapping(containerNode, vMapping, messages);
	}

	/**
	 * Gets container's variables used by its sub-elements.
	 * 
	 * @param containerNode the container node for validating
	 * @return a set of required variable names, or null if the container is of
	 *         no supported kind
	 */
	private Set<String> getRequiredVariableNames(ContainerNode containerNode) {
		Set<String> result = null;
		IRequiredVariableFinder finder = null;
		// The finder depends on the container kind: a template container uses the template finder,
		// and a node definition container uses the super state finder.
		if (containerNode.getContainer() instanceof WorkflowTemplate) {
			// if check container's variable mappings
			finder = new TemplateRequiredVariableFinder();
		} else if (containerNode.getContainer() instanceof NodeDefinition) {
			// if check super state's variable mappings
			finder = new SuperStateRequiredVariableFinder();
		}

		if (finder != null) {
			// The cast relies on the only caller having already checked that the node is a
			// NodeDefinition.
			result = finder.getRequiredVariableNames((NodeDefinition) containerNode.getNode());
		}
		return result;
	}

}
