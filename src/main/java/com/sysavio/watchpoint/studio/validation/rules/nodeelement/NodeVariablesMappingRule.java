package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.model.ContainerNode;
import com.sysavio.watchpoint.studio.validation.model.ContainerVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * NodeVariablesMappingRule - Validates the mapping of node variables to the variables of the containing
 * template or node definition.
 */
public abstract class NodeVariablesMappingRule implements IValidationRule<ContainerNode>
{

   /* (non-Javadoc)
    * @see com.sysavio.watchpoint.studio.validation.IValidationRule#validateRule(java.lang.Object)
    */
   public List<ValidationMessage> validateRule(ContainerNode containerNode)
   {
      // Each node variable is checked against the container's variables. Blank names, names with
      // no matching container variable and type mismatches each add one Error message. A null
      // variable list yields an empty result.
      List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
      List<ContainerVariable> containerVariables = containerNode.getContainerVariables();
      List<Variable> variables = getVariables(containerNode.getNode());
      // The checks below walk this HashMap's keys, so messages come out in hash order, not in the
      // node's variable order.
      Map<Variable, ContainerVariable> variableMap = new HashMap<Variable, ContainerVariable>();
      
      // map each node variable to its container variable (if any) once, for use by the validations below.
      if (variables != null)
      {
         for (Variable variable : variables)
         {
            // A blank name always maps to null here. Such a variable is reported only by the
            // missing-mapping check, since the invalid-mapping check skips blank names.
            variableMap.put(variable, findContainerVariable(variable.getName(), containerVariables));
         }
      }
      
      // Messages are appended in this order: missing mappings, then invalid mappings, then type
      // mismatches.
      validateMissingMapping(containerNode, variableMap, messages);
      validateInvalidMapping(containerNode, variableMap, messages);
      validateMappingTypes(containerNode, variableMap, messages);
            
      return messages;
   }

   /**
    * Gets a list of variables from the specified node.
    * 
    * @param nodeElement - the node element.
    * @return list of node variables.
    */
   protected abstract List<Variable> getVariables(NodeElement nodeElement);

   /**
    * Validates variables that aren't mapped to a container variable name.
    * 
    * @param containerNode - source node.
    * @param variableMap - variables to validate.
    * @param messages - the current collection of validation messages.
    */
   protected void validateMissingMapping(ContainerNode containerNode,
         Map<Variable, ContainerVariable> variableMap, List<ValidationMessage> messages)
   {
      NodeElement nodeElement = containerNode.getNode();
      
      for (Variable variable : variableMap.keySet())
      {
         if (isBlank(variable.getName()))
         {
            ValidationMessageCode code = getMappingMissingCode(containerNode);
            List<String> parameters = new ArrayList<String>();
            // The mapped name is the only parameter, because the name itself is blank here.
            parameters.add(variable.getMappedName());
            messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters));
         }
      }
   }

   /**
    * Validates variables whose name doesn't match any container variable.
    * 
    * @param containerNode - source node.
    * @param variableMap - variables to validate.
    * @param messages - the current collection of validation messages.
    */
   protected void validateInvalidMapping(ContainerNode containerNode,
         Map<Variable, ContainerVariable> variableMap, List<ValidationMessage> messages)
   {
      NodeElement nodeElement = containerNode.getNode();
      
      for (Variable variable : variableMap.keySet())
      {
         // Blank names are left out because validateMissingMapping already reports them. This
         // keeps one variable from getting two errors.
         if (!isBlank(variable.getName()))
         {
            ContainerVariable containerVariable = variableMap.get(variable);
            if (containerVariable == null)
            {
               ValidationMessageCode code = getMappingInvalidCode(containerNode);
               List<String> parameters = new ArrayList<String>();
               parameters.add(variable.getMappedName());
               parameters.add(variable.getName());
               messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters));
            }
         }
      }
   }
   
   /**
    * Validates variables whose types don't match their corresponding container variable.
    * 
    * @param containerNode - source node.
    * @param variableMap - variables to validate.
    * @param messages - the current collection of validation messages.
    */
   protected void validateMappingTypes(ContainerNode containerNode,
         Map<Variable, ContainerVariable> variableMap, List<ValidationMessage> messages)
   {
      NodeElement nodeElement = containerNode.getNode();

      for (Variable variable : variableMap.keySet())
      {
         ContainerVariable containerVariable = variableMap.get(variable);
         // Only a WPVariable carries a type. Any other Variable gives null, and the type check is
         // skipped for it.
         String variableType = (variable instanceof WPVariable) ? ((WPVariable)variable).getType() : null;
         String containerType = (containerVariable != null) ? containerVariable.getType() : null;
         
         // The check is skipped when the variable is unmapped or either type is blank, so an
         // unmapped variable never yields a mismatch.
         if (!isBlank(variableType) && !isBlank(containerType))
         {
            // The comparison is exact, untrimmed and case-sensitive: "String" against "string" is
            // a mismatch.
            if (!variableType.equals(containerType))
            {
               ValidationMessageCode code = getMappingTypeMismatchCode(containerNode);
               List<String> parameters = new ArrayList<String>();
               parameters.add(variable.getMappedName());
               parameters.add(variableType);
               parameters.add(containerType);
               messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters));
            }
         }
      }
      
   }
   
   /**
    * Gets the validation message code associated with a missing variable mapping from the source node 
    * of the supplied container node.
    * 
    * @param containerNode - the container node containing the container variables.
    * @return validation message code.
    */
   protected ValidationMessageCode getMappingMissingCode(ContainerNode containerNode)
   {
      // The code stays null when the container is neither a template nor a node definition. When
      // both flags are true, the template code wins.
      ValidationMessageCode code = null;

      if (containerNode.isTemplateContainer())
      {
         code = ValidationMessageCode.NODE_VARIABLE_NOT_MAPPED_IN_TEMPLATE;
      }
      else if (containerNode.isNodeDefinitionContainer())
      {
         code = ValidationMessageCode.NODE_VARIABLE_NOT_MAPPED_IN_NODE_DEFINITION;
      }

      return code;
   }

   /**
    * Gets the validation message code associated with an invalid variable mapping from the source node 
    * of the supplied container node.
    * 
    * @param containerNode - the container node containing the container variables.
    * @return validation message code.
    */
   protected ValidationMessageCode getMappingInvalidCode(ContainerNode containerNode)
   {
      ValidationMessageCode code = null;
      
      if (containerNode.isTemplateContainer())
      {
         code = ValidationMessageCode.NODE_VARIABLE_MAPPING_INVALID_IN_TEMPLATE;
      }
      else if (containerNode.isNodeDefinitionContainer())
      {
         code = ValidationMessageCode.NODE_VARIABLE_MAPPING_INVALID_IN_NODE_DEFINITION;
      }
      
      return code;
   }

   /**
    * Gets the validation message code associated with a variable type mismatch with its mapped container 
    * variable type, from the source node of the supplied container node.
    * 
    * @param containerNode - the container node containing the container variables.
    * @return validation message code.
    */
   protected ValidationMessageCode getMappingTypeMismatchCode(ContainerNode containerNode)
   {
      ValidationMessageCode code = null;
      
      if (containerNode.isTemplateContainer())
      {
         code = ValidationMessageCode.NODE_VARIABLE_TYPE_MISMATCH_IN_TEMPLATE;
      }
      else if (containerNode.isNodeDefinitionContainer())
      {
         code = ValidationMessageCode.NODE_VARIABLE_TYPE_MISMATCH_IN_NODE_DEFINITION;
      }
      
      return code;
   }

   /**
    * Determines whether the supplied string is blank.
    * 
    * @param string - the string to be tested.
    * @return true if null or a blank string; false otherwise.
    */
   private boolean isBlank(String string)
   {
      return ((string == null) || (string.trim().length() == 0));
   }
   
   /**
    * Finds a container variable in the supplied list of container variables, by name. 
    * 
    * @param name - name of container variable to search for.
    * @param containerVariables - container variables to search.
    * @return Container variable; null if not found.
    */
   private ContainerVariable findContainerVariable(String name, List<ContainerVariable> containerVariables)
   {
      ContainerVariable result = null;
      
      // A blank name or a null container list returns null without searching.
      if (!isBlank(name) && (containerVariables != null))
      {
         for (ContainerVariable containerVariable : containerVariables)
         {
            // This is an exact, untrimmed match, so " x" does not find "x". When several container
            // variables share a name, the first one in the list is returned.
            if (name.equals(containerVariable.getName()))
            {
               result = containerVariable;
               break;
            }
         }
      }
      
      return result;
   }
}
