package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a group of ValidationMessage entities that share a common 
 * ValidationMessageType.
 * 
 * This wrapper is used by the ValidationView to display ValdationMessages 
 * in a table organized by ValidationMessageType.
 *
 */
public class ValidationMessageGroup {
    private ValidationMessageType messageType;
    private List<ValidationMessage> messages;
    
    /**
     * Constructs an instance of ValidationMessageGroup.
     * 
     * @param messageType The ValidationMessageType from which to filter ValidationMessages 
     *                    from messageList.
     * @param messageList A List of ValidationMessage entities from which to 
     *                    filter those that should be grouped together.
     */
    public ValidationMessageGroup( ValidationMessageType messageType, List<ValidationMessage> messageList ){
        this.messageType = messageType;
        messages = new ArrayList<ValidationMessage>();
        
        // A null list yields an empty group instead of an error, but a null element inside the
        // list would fail on getType().
        if( messageList != null ){
            for( ValidationMessage m : messageList ){
                // Types are compared by reference. A group built with a null messageType collects
                // exactly the messages whose type is also null.
                if( m.getType() == this.messageType ){
                    this.messages.add( m );
                }
            }
        }
    }

    
    public ValidationMessageType getMessageType() {
        return messageType;
    }

    public List<ValidationMessage> getMessages() {
        // This is the group's own list, not a copy, so changes made through it change the group.
        return messages;
    }
    
    /** @see Object#hashCode() */
    public int hashCode(){
        int hashCode;
        
        if( messageType == null ){
            hashCode = super.hashCode();
        }
        else{
            // The hash depends only on the type, which keeps it consistent with equals. For
            // example, a type hash of 10 gives 10 * 31 - 383 = -73.
            hashCode = messageType.hashCode() * 31 - 383;
        }
        
        return hashCode;
    }
    
    /** @see Object#equals(Object) */
    public boolean equals( Object o ){
        if( !(o instanceof ValidationMessageGroup) ){
            return false;
        }
        
        ValidationMessageGroup other = (ValidationMessageGroup) o;
        
        // Two groups without a type are equal only when they are the same object. This matches the
        // identity hash used for them above.
        if( messageType == null && other.messageType == null ){
            return super.equals( o );
        }
        else if( messageType == other.messageType ){
            return true;
        }
        
        return false;
    }
}
