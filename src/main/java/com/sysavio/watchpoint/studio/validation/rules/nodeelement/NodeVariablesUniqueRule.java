package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * NodeVariablesUniqueRule - Validates that the names and mapped names of a node's variables are unique.
 */
public abstract class NodeVariablesUniqueRule<NE extends NodeElement> implements IValidationRule<NE>
{

   /* (non-Javadoc)
    * @see com.sysavio.watchpoint.studio.validation.IValidationRule#validateRule(java.lang.Object)
    */
   public List<ValidationMessage> validateRule(NE nodeElement)
   {
      // Names and mapped names are checked in separate sets. A variable's name may equal another
      // variable's mapped name without error.
      List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
      List<Variable> variables = getVariables(nodeElement);
      
      if (variables != null)
      {
         Set<String> uniqueNames = new HashSet<String>();
         Set<String> uniqueMappedNames = new HashSet<String>();
         Set<String> duplicateNames = new HashSet<String>();
         Set<String> duplicateMappedNames = new HashSet<String>();
         
         // iterate through the set of node variables to find duplicate names and mapped names.
         for (Variable variable : variables)
         {
            String name = variable.getName();
            // Blank names are ignored, so several variables with blank names never count as
            // duplicates.
            if ((name != null) && (name.trim().length() > 0))
            {
               // Values are trimmed before comparing, so "a" and " a " clash. The comparison is
               // case-sensitive, so "a" and "A" do not clash.
               name = name.trim();
               if (uniqueNames.contains(name))
               {
                  // Duplicates are kept in a set, so a name used three times still yields one
                  // message.
                  duplicateNames.add(name);
               }
               else
               {
                  uniqueNames.add(name);
               }
            }

            String mappedName = variable.getMappedName();
            if ((mappedName != null) && (mappedName.trim().length() > 0))
            {
               // Mapped names follow the same rules as names: trimmed, case-sensitive, blanks
               // ignored.
               mappedName = mappedName.trim();
               if (uniqueMappedNames.contains(mappedName))
               {
                  duplicateMappedNames.add(mappedName);
               }
               else
               {
                  uniqueMappedNames.add(mappedName);
               }
            }
         }
         
         // validate duplicated names and duplicated mapped names.
         validateDuplicateNames(nodeElement, duplicateNames, messages);
         // Duplicates are always collected. The isValidating hooks only decide whether they are
         // reported.
         validateDuplicateMappedNames(nodeElement, duplicateMappedNames, messages);
      }
      
      return messages;
   }

   /**
    * Gets the node variables to be validated.
    * 
    * @param nodeElement - source node.
    * @return collection of node variables.
    */
   protected abstract List<Variable> getVariables(NE nodeElement);
   
   /**
    * Determines whether this rule validates that names are unique.
    * 
    * @param nodeElement - node.
    * @return true if the rule validates unique names; false otherwise.
    */
   protected boolean isValidatingUniqueName(NE nodeElement)
   {
      return true;
   }   

   /**
    * Validates the supplied collection of duplicate names.
    * 
    * @param nodeElement - source node. 
    * @param duplicateNames - collection of duplicate names.
    * @param messages - the validation message collection.
    */
   protected void validateDuplicateNames(NE nodeElement, Set<String> duplicateNames,
         List<ValidationMessage> messages)
   {
      if (!isValidatingUniqueName(nodeElement))
      {
         return;
      }
      
      for (String name : duplicateNames)
      {
         ValidationMessageCode code = getDuplicateNameCode(nodeElement);
         List<String> parameters = new ArrayList<String>();
         // The reported name is the trimmed form, which may differ from the stored values.
         parameters.add(name); 
         messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters));
      }
   }

   /**
    * Gets the validation message code associated with invalid node variable names (ie - duplicate
    * names).
    * 
    * @return validation message code.
    */
   protected ValidationMessageCode getDuplicateNameCode(NE nodeElement)
   {
      return ValidationMessageCode.NODE_VARIABLES_DUPLICATE_NAMES;
   }

   /**
    * Determines whether this rule validates that mapped names are unique.
    * 
    * @param nodeElement - node.
    * @return true if the rule validates unique mapped names; false otherwise.
    */
   protected boolean isValidatingUniqueMappedName(NE nodeElement)
   {
      return true;
   }   

   /**
    * Validates the supplied collection of duplicate mapped names.
    * 
    * @param nodeElement - source node. 
    * @param duplicateMappedNames - collection of duplicate mapped names.
    * @param messages - the validation message collection.
    */
   protected void validateDuplicateMappedNames(NE nodeElement, Set<String> duplicateMappedNames,
         List<ValidationMessage> messages)
   {
      if (!isValidatingUniqueMappedName(nodeElement))
      {
         return;
      }
      
      for (String name : duplicateMappedNames)
      {
         ValidationMessageCode code = getDuplicateMappedNameCode(nodeElement);
         List<String> parameters = new ArrayList<String>();
         parameters.add(name); 
         messages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters));
      }
   }
   
   /**
    * Gets the validation message code associated with invalid node variable mapped names (ie - duplicate
    * mapped names).
    * 
    * @return validation message code.
    */
   protected ValidationMessageCode getDuplicateMappedNameCode(NE nodeElement)
   {
      return ValidationMessageCode.NODE_VARIABLES_DUPLICATE_MAPPED_NAMES;
   }
}
