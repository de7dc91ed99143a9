/*
 * Reports an error when a resource group element has no usable resource group: the group must be
 * non-null and its name must contain at least one non-whitespace character. The returned list is
 * new and holds zero or one message.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * ResourceGroupRequiredRule - Validates that the supplied resource group node has a resource group specified. 
 * 
 */
public class ResourceGroupRequiredRule implements IValidationRule<IResourceGroupElement>
{

   /* (non-Javadoc)
    * @see com.sysavio.watchpoint.studio.validation.IValidationRule#validateRule(java.lang.Object)
    */
   public List<ValidationMessage> validateRule(IResourceGroupElement resourceGroupElement)
   {
      List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
      ResourceGroup resourceGroup = resourceGroupElement.getResourceGroup();
      // A missing group collapses to a null name, so the single test below covers both a null
      // group and a null name.
      String name = (resourceGroup != null) ? resourceGroup.getName() : null;
      
      // Trimming makes a whitespace-only name count as undefined; for example, "   ".trim() has
      // length 0, so it fails just as null does.
      if ((name == null) || (name.trim().length() == 0))
      {
         ValidationMessageCode code = ValidationMessageCode.NODE_RESOURCEGROUP_UNDEFINED;
         messages.add(new ValidationMessage(resourceGroupElement, ValidationMessageType.Error, code));
      }
      
      return messages;
   }
}
