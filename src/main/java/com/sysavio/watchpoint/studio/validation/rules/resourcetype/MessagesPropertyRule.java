/*
 * Checks the messages of a resource type. Each message must point at this type or at none, and
 * message uids and names must not repeat. The set is walked once, collecting seen and repeated
 * values in local sets. The repeated sets become messages only after the loop, so each repeated
 * value is reported once, however often it occurs. A null message set gives an empty list.
 */
package com.sysavio.watchpoint.studio.validation.rules.resourcetype;

import static com.sysavio.watchpoint.studio.validation.ValidationMessageCode.*;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Validation rule for the {@link Message}s associated with a ResourceType.
 *
 */
public class MessagesPropertyRule implements IValidationRule<ResourceType> 
{
    @Override
    public List<ValidationMessage> validateRule(ResourceType object)
    {
        List<ValidationMessage> messages = new ArrayList<>();
        
        validateMessages(object, messages);
        
        return messages;
    }
    
    private void validateMessages(ResourceType type, List<ValidationMessage> messages)
    {
        Set<Message> typeMessages = type.getMessages();
        if(typeMessages == null){
            return;
        }
        
        Set<String> uids = new HashSet<>();
        Set<String> duplicateUIDs = new HashSet<>();
        Set<String> names = new HashSet<>();
        Set<String> duplicateNames = new HashSet<>();
        
        for(Message m : typeMessages) {
        ResourceType mResourceType = m.getResourceType();
            // A message with no resource type is accepted. A mismatch is reported against the
            // message itself, not the resource type.
            if(!type.equals(mResourceType) && mResourceType != null){
                ValidationMessageCode code = RESOURCE_TYPE_MESSAGE_RESOURCE_TYPE_INVALID;
                messages.add(new ValidationMessage(m, ValidationMessageType.Error, code));
            }
            
            String uid = m.getUid();
            String name = m.getName();
            // A message flagged for uid generation counts as having no uid, so it is left out of
            // the duplicate check even if it holds one.
            boolean uidIsMissing = (m.isUIDGenerationRequired() || uid == null || uid.trim().length() == 0);
            boolean nameIsMissing = (name == null || name.trim().length() == 0);
            
            //Just specifically record duplicates for messaging.
            if (!uidIsMissing) {
                // Uids are compared exactly as stored, with no trimming and no case folding.
                if (uids.contains(uid)) {
                    duplicateUIDs.add(uid);
                }else {
                    uids.add(uid);
                }
            }
            if (!nameIsMissing) {
                //Message name must be unique in a case-insensitive way.
                name = name.trim().toLowerCase();
                // The duplicate set keeps each message's original spelling. So "Alarm", "ALARM"
                // and "alarm", met in that order, give the two entries "ALARM" and "alarm"; which
                // one counts as first depends on the set's iteration order.
                if (names.contains(name)) {
                    duplicateNames.add(m.getName());
                }else {
                    names.add(name);
                }
            }
        }
        
        validateDuplicateUIDs(type, duplicateUIDs, messages);
        validateDuplicateNames(type, duplicateNames, messages);
    }

    private void validateDuplicateUIDs(ResourceType type, Set<String> duplicateUIDs, List<ValidationMessage> messages)
    {
        // Each repeated uid becomes one message on the resource type, with the uid as its only
        // parameter.
        for(String s : duplicateUIDs) {
            ValidationMessageCode code = RESOURCE_TYPE_UID_DUPLICATES_ERROR;
            List<String> parms = new ArrayList<>();
            parms.add(s);
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code, parms));
        } 
    }
    
    private void validateDuplicateNames(ResourceType type, Set<String> duplicateNames, List<ValidationMessage> messages)
    {
        for( String s : duplicateNames) {
            ValidationMessageCode code = RESOURCE_TYPE_MESSAGE_NAME_DUPLICATES_ERROR;
            List<String> parms = new ArrayList<>();
            parms.add(s);
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code, parms));
        }
    }    
}
