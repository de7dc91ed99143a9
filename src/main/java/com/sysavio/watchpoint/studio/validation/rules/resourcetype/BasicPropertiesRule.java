/*
 * Checks the core fields of a resource type: name, system id, connection type and description.
 * Each field has its own method, and each adds error messages to one list that is returned. Each
 * check reads a single field, so their order does not matter. The list holds at most one message
 * per field.
 */
package com.sysavio.watchpoint.studio.validation.rules.resourcetype;

import static com.sysavio.watchpoint.studio.validation.ValidationMessageCode.*;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Validation rule for the Basic properties in the ResourceType Object.
 *
 */
public class BasicPropertiesRule implements IValidationRule<ResourceType>
{
    /**
     * Matches exactly two letters or digits and nothing else; in Java, \p{Alnum} covers ASCII
     * letters and digits by default.
     */
    private static final String SYSTEM_ID_REGEX = "^(\\p{Alnum}{2})$";

    @Override
    public List<ValidationMessage> validateRule(ResourceType object)
    {
        ArrayList<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        
        validateName(object, messages);
        validateSystemId(object, messages);
        validateConnectionType(object, messages);
        validateDescription(object, messages);
        return messages;
    }

    private void validateName(ResourceType type, List<ValidationMessage> messages)
    {
        String name = type.getName();
        if(name == null || name.trim().length() == 0){
            ValidationMessageCode code = RESOURCE_TYPE_NAME_BLANK;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }else if (name.length() > 50){
            ValidationMessageCode code = RESOURCE_TYPE_NAME_TOO_LONG;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }
    }
    
    private void validateSystemId(ResourceType type, List<ValidationMessage> messages)
    {
        String systemId = type.getSystemId();
        if(systemId == null || systemId.trim().length() == 0){
            ValidationMessageCode code = RESOURCE_TYPE_SYSTEM_ID_BLANK;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }else if( ! Pattern.matches(SYSTEM_ID_REGEX, systemId) ) {
            ValidationMessageCode code = RESOURCE_TYPE_SYSTEM_ID_INVALID;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }
    }
    
    private void validateConnectionType(ResourceType type, List<ValidationMessage> messages)
    {
        // Only presence is checked; any non-null connection type passes.
        if(type.getConnectionType() == null){
            ValidationMessageCode code = RESOURCE_TYPE_CONNECTION_TYPE_BLANK;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }
    }
    
    private void validateDescription(ResourceType type, List<ValidationMessage> messages)
    {
        String desc = type.getDescription();
        // A description is optional; null or up to 256 characters passes.
        if(desc!=null && desc.length()>256){
            ValidationMessageCode code = RESOURCE_TYPE_DESCRIPTION_TOO_LONG;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }
    }
}
