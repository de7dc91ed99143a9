package com.sysavio.watchpoint.studio.validation;

/**
 * Possible types of the validation messages
 */
public enum ValidationMessageType
{
    /**
     * The object is in perfect shape. 
     * Used only for extra information.
     */
    Notification, 
    /**
     * Has some issues, but can be still valid. For example, button has no label. 
     */
    Warning,
    /**
     * Not valid 
     */
    Error
}
