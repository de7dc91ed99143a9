/*
 * Checks the management settings of a resource type, its initialization and heartbeat strategies,
 * and returns the errors in one list. Each part is checked only when the type says it is required,
 * so a type that needs neither always gives an empty list. Both checks are protected, so a
 * subclass can replace either one while the entry method keeps their order.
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

/**
 * Validation rule for the Management properties on a {@link ResourceType} instance.
 *
 */
public class ManagementPropertiesRule implements IValidationRule<ResourceType>
{
    /**
     * Initialization is checked before heartbeat, so its messages come first in the list.
     */
    @Override
    public List<ValidationMessage> validateRule(ResourceType object)
    {
        List<ValidationMessage> messages = new ArrayList<>();
        
        validateInitializationProperties(object, messages);
        validateHeartbeatProperties(object, messages);
        
        return messages;
    }
    
    protected void validateInitializationProperties(ResourceType type, List<ValidationMessage> messages)
    {
        if(! type.isInitializationRequired()){
            return;
        }
        
        String className = type.getInitializationStrategyClass();
        // Blank and too long are exclusive. A null or whitespace class name gives the blank code.
        // Only a non-blank name over 256 untrimmed characters gives the length code.
        if(className == null || className.trim().length() == 0 ){
            ValidationMessageCode code = RESOURCE_TYPE_INITIALIZATION_STRATEGY_BLANK;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }else if (className.length() > 256){
            ValidationMessageCode code = RESOURCE_TYPE_INITIALIZATION_STRATEGY_TOO_LONG;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }
    }

    protected void validateHeartbeatProperties(ResourceType type, List<ValidationMessage> messages)
    {
        if(! type.isHeartbeatRequired()){
            return;
        }
        
        // The connection type check does not depend on the strategy class check, so a heartbeat
        // with neither set gives two messages.
        if(type.getHeartbeatConnectionType()==null){
            ValidationMessageCode code = RESOURCE_TYPE_HEARTBEAT_CONNECTION_TYPE_BLANK;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }   
        
        String className = type.getHeartbeatStrategyClass();
        if(className == null || className.trim().length() == 0){
            ValidationMessageCode code = RESOURCE_TYPE_HEARTBEAT_STRATEGY_BLANK;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }else if (className.length() > 256){
            ValidationMessageCode code = RESOURCE_TYPE_HEARTBEAT_STRATEGY_TOO_LONG;
            messages.add(new ValidationMessage(type, ValidationMessageType.Error, code));
        }
    }
}
