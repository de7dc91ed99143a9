/*
 * Reports an error when a task node lacks an action class name, whether the action itself is null
 * or its class name is null or whitespace only; the result is a new list with zero or one message.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.AbstractTaskNode;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Action;

/**
 * TaskNodeActionRequiredRule - Validates that a task node action class is present.
 */
public class TaskNodeActionRequiredRule implements IValidationRule<AbstractTaskNode>
{

   /* (non-Javadoc)
    * @see com.sysavio.watchpoint.studio.validation.IValidationRule#validateRule(java.lang.Object)
    */
   public List<ValidationMessage> validateRule(AbstractTaskNode taskNode)
   {
      List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
      Action action = taskNode.getAction();
      // A null action maps to a null class name, so the one check below also handles a node with
      // no action at all.
      String className = (action != null) ? action.getClassName() : null;
      
      if ((className == null) || (className.trim().length() == 0))
      {
         ValidationMessageCode code = ValidationMessageCode.NODE_ACTION_CLASS_BLANK;
         // The message is attached to the task node itself, since the action may be null.
         messages.add(new ValidationMessage(taskNode, ValidationMessageType.Error, code));
      }
      
      return messages;
   }

}
