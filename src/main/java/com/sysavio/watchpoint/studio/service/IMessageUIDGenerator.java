package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;

/**
 * Builds the UID for a message from the resource type of its PRIMARY-IN palette item.
 */
public interface IMessageUIDGenerator {

    /**
     * @param message The Message for which UID is to be generated
     * @param resourceType The PRIMARY-IN PaletteItem's ResourceType connected to the message
     * @return the generated UID for Message
     */
    String generateMessageUID(Message message, ResourceType resourceType);

}
