/*
 * Checks the adaptor settings of a resource type and returns the problems as error messages in one
 * list. Three checks run in order against the same list: the adaptor type itself, then the
 * properties of a custom adaptor, then those of a default adaptor. The last two return at once
 * unless the type matches, so at most one of them adds a message. A null adaptor type gets only
 * the blank code.
 */
package com.sysavio.watchpoint.studio.validation.rules.resourcetype;

import static com.sysavio.watchpoint.studio.validation.ValidationMessageCode.*;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Validation rule for the Adaptor properties on a {@link ResourceType} instance.
 *
 */
public class AdaptorPropertiesRule implements IValidationRule<ResourceType>
{
    /**
     * The resource type must not be null. The returned list is empty when every check passes.
     */
    @Override
    public List<ValidationMessage> validateRule(ResourceType object)
    {
        ArrayList<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        
        validateAdaptorType(object, messages);
        validateCustomAdaptorProperties(object, messages);
        validateDefaultAdaptorProperties(object, messages);
        
        return messages;
    }

    private void validateAdaptorType(ResourceType type, List<ValidationMessage> messages)
    {
        AdaptorType adaptorType = type.getAdaptorType();
        Set<Message> typeMessages = type.getMessages();
        // A null message set counts as size zero, so it never triggers the invalid code below.
        int messageSize = typeMessages == null ? 0 : typeMessages.size();
        if(adaptorType == null){
            ValidationMessageCode code = RESOURCE_TYPE_ADAPTOR_TYPE_BLANK;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        } else if(adaptorType == AdaptorType.NONE && messageSize > 0){
            ValidationMessageCode code = RESOURCE_TYPE_ADAPTOR_TYPE_INVALID;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }
    }
    
    private void validateCustomAdaptorProperties(ResourceType type, List<ValidationMessage> messages)
    {
        if(type.getAdaptorType() != AdaptorType.CUSTOM){
            //No validation done if we don't have a custom type
            return;
        }
        
        String className = type.getAdaptorClassName();
        // A custom adaptor needs a class name. Blank and too long are exclusive, and the 256 limit
        // counts characters without trimming.
        if(className==null || className.trim().length() == 0){
            ValidationMessageCode code = RESOURCE_TYPE_CUSTOM_ADAPTOR_CLASSNAME_BLANK;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }else if (className.length() > 256){
            ValidationMessageCode code = RESOURCE_TYPE_CUSTOM_ADAPTOR_CLASSNAME_TOO_LONG;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }
    }
    
    private void validateDefaultAdaptorProperties(ResourceType type, List<ValidationMessage> messages)
    {
        if(type.getAdaptorType() != AdaptorType.DEFAULT){
            //No validation done if we don't have a default type
            return;
        }
        
        String className = type.getMessageIdentificationClassName();
        // Here the message identification class name is optional: null passes, and only a length
        // over 256 is an error.
        if(className!=null && className.length() > 256){
            ValidationMessageCode code = RESOURCE_TYPE_MESSAGE_IDENTIFIER_TOO_LONG;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }
    }
}
