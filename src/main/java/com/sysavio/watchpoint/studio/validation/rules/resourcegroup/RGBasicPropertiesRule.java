/*
 * Checks the basic fields of a resource group and returns every problem found as error messages,
 * instead of stopping at the first one. The entry method runs each field check in a fixed order.
 * It passes one shared list to the private helpers, which add to it, so an empty list means the
 * group passed. The limits are 50 characters for the name and the protection key name, 256 for the
 * functional type and the allocation strategy class name, and 150 for the image file name.
 */
package com.sysavio.watchpoint.studio.validation.rules.resourcegroup;

import static com.sysavio.watchpoint.studio.validation.ValidationMessageCode.*;

import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation rule for the Basic properties in a ResourceGroup instance.
 *
 */
public class RGBasicPropertiesRule implements IValidationRule<ResourceGroup>
{

    /**
     * The group must not be null, because its getters are called at once. The checks run
     * independently, so one field can give two codes: a name of 60 spaces is both blank and longer
     * than 50.
     */
    @Override
    public List<ValidationMessage> validateRule(ResourceGroup object)
    {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        
        validateNotNullAndNotBlank(object, object.getName(), RESOURCEGROUP_NAME_BLANK, messages);
        validateTextMaxLength(object.getName(), 50, object, RESOURCEGROUP_NAME_TOO_LARGE, messages);

        ResourceType resType = object.getResourceType();
        // A missing resource type and one whose id equals ResourceType.DEFAULT_ID get the same
        // code.
        if(resType==null || resType.getId() == ResourceType.DEFAULT_ID){
            messages.add(new ValidationMessage(object, ValidationMessageType.Error, RESOURCEGROUP_RESOURCETYPE_NOTSET));
        }
        validateTextMaxLength(object.getFunctionalType(), 256, object, RESOURCEGROUP_FUNTYPE_TOO_LARGE, messages);
        
        validateTextMaxLength(object.getAllocationStrategyClassName(), 256, object, RESOURCEGROUP_ALLOCSTRAT_TOO_LARGE, messages);
        
        validateTextMaxLength(object.getImageFileName(), 150, object, RESOURCEGROUP_IMAGEFILENAME_TOO_LARGE, messages);

        if(object.getProtectionKey()==null){
            messages.add(new ValidationMessage(object, ValidationMessageType.Error, RESOURCEGROUP_PROTKEY_BLANK));
        }else if( object.getProtectionKey().getId() == ProtectionKey.DEFAULT_ID){
            validateNotNullAndNotBlank(object, object.getProtectionKey().getName(), RESOURCEGROUP_PROTKEY_BLANK, messages);
            validateTextMaxLength(object.getProtectionKey().getName(), 50, object, RESOURCEGROUP_PROTKEY_TOO_LARGE, messages);
        }
        
        return messages;
    }

    private void validateTextMaxLength(String str, int maxLength, ResourceGroup  object, 
        ValidationMessageCode code, List<ValidationMessage> messages)
    {
        // Null is within the limit, and the length is not trimmed, so spaces at either end count
        // toward it.
        if(str!=null && str.length()>maxLength){
            messages.add(new ValidationMessage(object, ValidationMessageType.Error, code));
        }
    }

    private void validateNotNullAndNotBlank(ResourceGroup  object, String str, 
        ValidationMessageCode code, List<ValidationMessage> messages)
    {
        if(isNullOrBlank(str)){
            messages.add(new ValidationMessage(object, ValidationMessageType.Error, code));
        }
    }

    private boolean isNullOrBlank(String str)
    {
        // Text of only whitespace, such as three spaces, trims to length zero and counts as blank.
        return str==null || str.trim().length()==0;
    }
}
