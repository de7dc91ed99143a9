/*
 * Reports an error when a resource group element already has a resource group set, by testing
 * getResourceGroup() for non-null; the returned list is new and holds zero or one message.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * ResourceGroupAbsentRule - Validates that the supplied resource group node does not have a resource group specified. 
 * 
 */
public class ResourceGroupAbsentRule implements IValidationRule<IResourceGroupElement>
{

   /* (non-Javadoc)
    * @see com.sysavio.watchpoint.studio.validation.IValidationRule#validateRule(java.lang.Object)
    */
   public List<ValidationMessage> validateRule(IResourceGroupElement resourceGroupElement)
   {
      List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
      
      // Only a null group counts as absent, so a group whose name is blank still raises the error,
      // unlike the name check in ResourceGroupRequiredRule.
      if (resourceGroupElement.getResourceGroup() != null)
      {
         ValidationMessageCode code = ValidationMessageCode.NODE_RESOURCEGROUP_DEFINED;
         messages.add(new ValidationMessage(resourceGroupElement, ValidationMessageType.Error, code));
      }
      
      return messages;
   }
}
