/*
 * Flags each outgoing transition that carries a condition when its source node is not a Decision.
 * validateRule walks the node's transition array and passes each entry to validateCondition, which
 * appends at most one message per transition to the shared list. A null or empty array yields an
 * empty list.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * TransitionsConditionRule - Validates that only transitions leaving a decision node have a condition.
 */
public class TransitionsConditionRule implements IValidationRule<NodeElement>
{
   
   /* (non-Javadoc)
    * @see com.sysavio.watchpoint.studio.validation.IValidationRule#validateRule(java.lang.Object)
    */
   public List<ValidationMessage> validateRule(NodeElement nodeElement)
   {
      ArrayList<ValidationMessage> messages = new ArrayList<ValidationMessage>();
      Transition[] transitions = nodeElement.getTransitions();
      
      if (transitions != null)
      {
         for (Transition transition : transitions)
         {
            validateCondition(nodeElement, transition, messages);
         }
      }
      
      return messages;
   }

   /**
    * Validates the node element for transition conditions.
    * 
    * @param nodeElement - source node.
    * @param transition - transition
    * @param messages - accumulator for validation messages.
    */
   private void validateCondition(NodeElement nodeElement, Transition transition,
         List<ValidationMessage> messages)
   {
      // A null entry in the transition array is passed over by treating its condition as null.
      Condition condition = (transition != null) ? transition.getCondition() : null;
      
      // For example, a Decision with three conditional transitions yields no messages, while a
      // plain node with two conditional transitions yields two.
      if (!(nodeElement instanceof Decision) && (condition != null))
      {
         ValidationMessageCode code = ValidationMessageCode.TRANSITION_CONDITION_NOT_FROM_DECISION;
         List<String> parameters = new ArrayList<String>();
         parameters.add(nodeElement.getName());
         // The error is attached to the transition rather than the node, with the node's name as
         // its only parameter.
         messages.add(new ValidationMessage(transition, ValidationMessageType.Error, code, parameters));
      }
   }
}
