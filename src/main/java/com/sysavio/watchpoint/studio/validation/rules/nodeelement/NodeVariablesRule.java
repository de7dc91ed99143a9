package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * NodeVariablesRule - Validates the names, mapped names and types of a node's variables.
 */
public abstract class NodeVariablesRule<NE extends NodeElement> implements IValidationRule<NE>
{
   /**
    * With matches(), each pattern must cover the whole value, and '.' excludes line terminators.
    * So any value of one or more characters without a line break passes: "a b" passes, "a\nb"
    * fails. Blank values never reach these patterns.
    */
   private static final String NAME_REGEX = "^.+$";
   private static final String MAPPED_NAME_REGEX = "^.+$";
   private static final String TYPE_REGEX = "^.+$";
   
   /**
    * The patterns are compiled once and shared by every rule instance. Each call gets its own
    * Matcher, so sharing is fine across threads.
    */
   private static final Pattern NAME_PATTERN = Pattern.compile(NAME_REGEX);
   private static final Pattern MAPPED_NAME_PATTERN = Pattern.compile(MAPPED_NAME_REGEX);
   private static final Pattern TYPE_PATTERN = Pattern.compile(TYPE_REGEX);
   
   /* (non-Javadoc)
    * @see com.sysavio.watchpoint.studio.validation.IValidationRule#validateRule(java.lang.Object)
    */
   public List<ValidationMessage> validateRule(NE nodeElement)
   {
      // The list-level checks run once, then the per-variable checks run for each variable. A null
      // variable list yields no messages.
      List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
      List<Variable> variables = getVariables(nodeElement);
      
      if (variables != null)
      {
         // Each list-level check adds at most one message. A node with blank names therefore gets
         // one aggregate message plus one per-variable message for each blank variable.
         validateVariables(nodeElement, variables, messages);

         for (Variable variable : variables)
         {
            validateVariableProperties(nodeElement, variable, messages);
         }
      }
      
      return messages;
   }

   /**
    * Gets a list of variables specific to the node.
    * 
    * @param nodeElement - the node element.
    * @return list of node variables.
    */
   protected abstract List<Variable> getVariables(NE nodeElement);

   /**
    * Validates a collection of node variables.
    * 
    * @param nodeElement
    * @param variables
    * @param messages
    */
   protected void validateVariables(NE nodeElement, List<Variable> variables,
         List<ValidationMessage> messages)
   {
      validateBlankNames(nodeElement, variables, messages);
      validateBlankMappedNames(nodeElement, variables, messages);
   }

   /**
    * Validates a particular variable's properties.
    * 
    * @param nodeElement
    * @param variable
    * @param messages
    */
   protected void validateVariableProperties(NE nodeElement, Variable variable,
         List<ValidationMessage> messages)
   {
      // Each blank check is paired with a value check that skips blank values. A blank property
      // gets the blank message only, never the invalid one as well.
      validateNameBlank(nodeElement, variable, messages);
      validateNameValue(nodeElement, variable, messages);
      validateMappedNameBlank(nodeElement, variable, messages);
      validateMappedNameValue(nodeElement, variable, messages);
      validateTypeBlank(nodeElement, variable, messages);
      validateTypeValue(nodeElement, variable, messages);
   }

   /**
    * Validates a set of variables for blank names.
    * 
    * @param nodeElement - source node.
    * @param variables - variables to validate.
    * @param messages - the current collection of validation messages.
    */
   protected void validateBlankNames(NE nodeElement, List<Variable> variables, List<ValidationMessage> messages)
   {
      // Subclasses turn a check off by overriding its isValidating hook. Every hook returns true
      // here.
      if (!isValidatingBlankNames(nodeElement))
      {
         return;
      }
      
      if (variables != null)
      {
         boolean hasBlankName = false;
         
         for (Variable variable : variables)
         {
            // The loop stops at the first blank name. The message carries no parameters, so
            // neither the count nor which variables are blank is reported.
            if (isBlank(variable.getName()))
            {
               hasBlankName = true;
               break;
            }
         }
         
         if (hasBlankName)
         {
            ValidationMessageCode code = getBlankNamesCode(nodeElement);
            messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code));
         }
      }
   }

   /**
    * Validates a set of variables for blank mapped names.
    * 
    * @param nodeElement - source node.
    * @param variables - variables to validate.
    * @param messages - the current collection of validation messages.
    */
   protected void validateBlankMappedNames(NE nodeElement, List<Variable> variables, List<ValidationMessage> messages)
   {
      if (!isValidatingBlankMappedNames(nodeElement))
      {
         return;
      }
      
      if (variables != null)
      {
         boolean hasBlankMappedName = false;
         
         for (Variable variable : variables)
         {
            // The loop stops at the first blank mapped name. As with names, a single parameterless
            // message covers all of them.
            if (isBlank(variable.getMappedName()))
            {
               hasBlankMappedName = true;
               break;
            }
         }
         
         if (hasBlankMappedName)
         {
            ValidationMessageCode code = getBlankMappedNamesCode(nodeElement);
            messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code));
         }
      }
   }

   /**
    * Validates a variable for blank name.
    * 
    * @param nodeElement - source node.
    * @param variable - node variable.
    * @param messages - the current collection of validation messages.
    */
   protected void validateNameBlank(NE nodeElement, Variable variable, List<ValidationMessage> messages)
   {
      if (!isValidatingNameBlank(nodeElement))
      {
         return;
      }

      if (isBlank(variable.getName()))
      {
         ValidationMessageCode code = getNameBlankCode(nodeElement);
         // The parameters are always the name and the mapped name, never the type, even for the
         // type messages.
         List<String> parameters = generateParameters(nodeElement, variable);
         messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters));
      }
   }
   
   /**
    * Validates a variable for name value (ie - it's within the constraints of the validation regex).
    * 
    * @param nodeElement - source node.
    * @param variable - node variable.
    * @param messages - the current collection of validation messages.
    */
   protected void validateNameValue(NE nodeElement, Variable variable, List<ValidationMessage> messages)
   {
      if (!isValidatingNameValue(nodeElement))
      {
         return;
      }
      
      String name = variable.getName();
      
      // A blank name is left to validateNameBlank, so this only reports non-blank names that fail
      // the pattern.
      if (!isBlank(name) && !matchesPattern(NAME_PATTERN, name))
      {
         ValidationMessageCode code = getNameInvalidCode(nodeElement);
         List<String> parameters = generateParameters(nodeElement, variable);
         messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters));
      }
   }
   
   /**
    * Validates a variable for blank mapped name.
    * 
    * @param nodeElement - source node.
    * @param variable - node variable.
    * @param messages - the current collection of validation messages.
    */
   protected void validateMappedNameBlank(NE nodeElement, Variable variable, List<ValidationMessage> messages)
   {
      if (!isValidatingMappedNameBlank(nodeElement))
      {
         return;
      }

      if (isBlank(variable.getMappedName()))
      {
         ValidationMessageCode code = getMappedNameBlankCode(nodeElement);
         List<String> parameters = generateParameters(nodeElement, variable);
         messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters));
      }
   }
   
   /**
    * Validates a variable for mapped name value (ie - it's within the constraints of the validation regex).
    * 
    * @param nodeElement - source node.
    * @param variable - node variable.
    * @param messages - the current collection of validation messages.
    */
   protected void validateMappedNameValue(NE nodeElement, Variable variable, List<ValidationMessage> messages)
   {
      if (!isValidatingMappedNameValue(nodeElement))
      {
         return;
      }
      
      String mappedName = variable.getMappedName();
      
      // A blank mapped name is left to validateMappedNameBlank, so this only reports non-blank
      // values that fail the pattern.
      if (!isBlank(mappedName) && !matchesPattern(MAPPED_NAME_PATTERN, mappedName))
      {
         ValidationMessageCode code = getMappedNameInvalidCode(nodeElement);
         List<String> parameters = generateParameters(nodeElement, variable);
         messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters));
      }
   }
   
   /**
    * Validates a variable for blank type.
    * 
    * @param nodeElement - source node.
    * @param variable - node variable.
    * @param messages - the current collection of validation messages.
    */
   protected void validateTypeBlank(NE nodeElement, Variable variable, List<ValidationMessage> messages)
   {
      if (!isValidatingTypeBlank(nodeElement))
      {
         return;
      }

      // A variable that is not a WPVariable has no type here. It therefore always fails this check
      // while the check is enabled.
      String type = (variable instanceof WPVariable) ? ((WPVariable)variable).getType() : null;
      
      if (isBlank(type))
      {
         ValidationMessageCode code = getTypeBlankCode(nodeElement);
         List<String> parameters = generateParameters(nodeElement, variable);
         messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters));
      }
   }
   
   /**
    * Validates a variable for type value (ie - it's within the constraints of the validation regex).
    * 
    * @param nodeElement - source node.
    * @param variable - node variable.
    * @param messages - the current collection of validation messages.
    */
   protected void validateTypeValue(NE nodeElement, Variable variable, List<ValidationMessage> messages)
   {
      if (!isValidatingTypeValue(nodeElement))
      {
         return;
      }
      
      String type = (variable instanceof WPVariable) ? ((WPVariable)variable).getType() : null;
      
      // A blank type, including any non-WPVariable, is left to validateTypeBlank.
      if (!isBlank(type) && !matchesPattern(TYPE_PATTERN, type))
      {
         ValidationMessageCode code = getTypeInvalidCode(nodeElement);
         List<String> parameters = generateParameters(nodeElement, variable);
         messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters));
      }
   }

   /**
    * Determines whether this rule validates that names are not blank.
    * 
    * @param nodeElement - node.
    * @return true if the rule validates blank names; false otherwise.
    */
   protected boolean isValidatingBlankNames(NE nodeElement)
   {
      return true;
   }   

   /**
    * Determines whether this rule validates that mapped names are not blank.
    * 
    * @param nodeElement - node.
    * @return true if the rule validates blank mapped names; false otherwise.
    */
   protected boolean isValidatingBlankMappedNames(NE nodeElement)
   {
      return true;
   }   

   /**
    * Determines whether this rule validates that a variable's name is not blank.
    * 
    * @param nodeElement - node.
    * @return true if the rule validates that the name of the variable is not blank; false otherwise.
    */
   protected boolean isValidatingNameBlank(NE nodeElement)
   {
      return true;
   }

   /**
    * Determines whether this rule validates the value of a variable's name.
    * 
    * @param nodeElement - node.
    * @return true if the rule validates the value of the variable's name; false otherwise.
    */
   protected boolean isValidatingNameValue(NE nodeElement)
   {
      return true;
   }

   /**
    * Determines whether this rule validates that a variable's mapped name is not blank.
    * 
    * @param nodeElement - node.
    * @return true if the rule validates that the mapped name of the variable is not blank; false otherwise.
    */
   protected boolean isValidatingMappedNameBlank(NE nodeElement)
   {
      return true;
   }

   /**
    * Determines whether this rule validates the value of a variable's mapped name.
    * 
    * @param nodeElement - node.
    * @return true if the rule validates the value of the variable's mapped name; false otherwise.
    */
   protected boolean isValidatingMappedNameValue(NE nodeElement)
   {
      return true;
   }

   /**
    * Determines whether this rule validates that a variable's type is not blank.
    * 
    * @param nodeElement - node.
    * @return true if the rule validates that the type of the variable is not blank; false otherwise.
    */
   protected boolean isValidatingTypeBlank(NE nodeElement)
   {
      return true;
   }

   /**
    * Determines whether this rule validates the value of a variable's type.
    * 
    * @param nodeElement - node.
    * @return true if the rule validates the value of the variable's type; false otherwise.
    */
   protected boolean isValidatingTypeValue(NE nodeElement)
   {
      return true;
   }
   
   /**
    * Gets the message code associated with blank variable names.
    * 
    * @param nodeElement - the source node.
    * @return validation message code.
    */
   protected ValidationMessageCode getBlankNamesCode(NE nodeElement)
   {
      // The code getters return generic codes. Subclasses may override them to report codes
      // specific to their node type.
      return ValidationMessageCode.NODE_VARIABLES_BLANK_NAMES;
   }
   
   /**
    * Gets the message code associated with blank mapped variable names.
    * 
    * @param nodeElement - the source node.
    * @return validation message code.
    */
   protected ValidationMessageCode getBlankMappedNamesCode(NE nodeElement)
   {
      return ValidationMessageCode.NODE_VARIABLES_BLANK_MAPPED_NAMES;
   }
   
   /**
    * Gets the message code associated with blank names for a node variable.
    * 
    * @param nodeElement - the source node.
    * @return validation message code.
    */
   protected ValidationMessageCode getNameBlankCode(NE nodeElement)
   {
      return ValidationMessageCode.VARIABLE_NAME_BLANK;
   }
   
   /**
    * Gets the message code associated with invalid (ie - doesn't match the validation regex) names 
    * for a node variable.
    * 
    * @param nodeElement - the source node.
    * @return validation message code.
    */
   protected ValidationMessageCode getNameInvalidCode(NE nodeElement)
   {
      return ValidationMessageCode.VARIABLE_NAME_INVALID;
   }
   
   /**
    * Gets the message code associated with blank mapped names for a node variable.
    * 
    * @param nodeElement - the source node.
    * @return validation message code.
    */
   protected ValidationMessageCode getMappedNameBlankCode(NE nodeElement)
   {
      return ValidationMessageCode.VARIABLE_MAPPED_NAME_BLANK;
   }
   
   /**
    * Gets the message code associated with invalid (ie - doesn't match the validation regex) mapped 
    * names for a node variable.
    * 
    * @param nodeElement - the source node.
    * @return validation message code.
    */
   protected ValidationMessageCode getMappedNameInvalidCode(NE nodeElement)
   {
      return ValidationMessageCode.VARIABLE_MAPPED_NAME_INVALID;
   }
   
   /**
    * Gets the message code associated with blank types for a node variable.
    * 
    * @param nodeElement - the source node.
    * @return validation message code.
    */
   protected ValidationMessageCode getTypeBlankCode(NE nodeElement)
   {
      return ValidationMessageCode.VARIABLE_TYPE_BLANK;
   }
   
   /**
    * Gets the message code associated with invalid (ie - doesn't match the validation regex) types for a node variable.
    * 
    * @param nodeElement - the source node.
    * @return validation message code.
    */
   protected ValidationMessageCode getTypeInvalidCode(NE nodeElement)
   {
      return ValidationMessageCode.VARIABLE_TYPE_INVALID;
   }
   
   /**
    * Determines whether the supplied string is blank.
    * 
    * @param string - the string to be tested.
    * @return true if null or a blank string; false otherwise.
    */
   private boolean isBlank(String string)
   {
      // Whitespace-only counts as blank: both "   " and null give true.
      return ((string == null) || (string.trim().length() == 0));
   }
   
   /**
    * Determines whether the supplied string matches the supplied pattern.
    * 
    * @param pattern - the pattern to match.
    * @param string - the string to be tested.
    * @return true if the string matches the supplied pattern; false otherwise.
    */
   private boolean matchesPattern(Pattern pattern, String string)
   {
      return pattern.matcher(string).matches();
   }
   
   /**
    * Generates the list of parameters to the validation message, given the node element and node variable.
    * 
    * @param nodeElement - the node element.
    * @param variable - the variable.
    * @return list of parameters.
    */
   private List<String> generateParameters(NE nodeElement, Variable variable)
   {
      List<String> parameters = new ArrayList<String>();
      // An empty string stands in for null, so the list always holds exactly two entries: name
      // first, then mapped name.
      parameters.add(variable.getName() != null ? variable.getName() : "");  
      parameters.add(variable.getMappedName() != null ? variable.getMappedName() : "");  
      return parameters;
   }
}
