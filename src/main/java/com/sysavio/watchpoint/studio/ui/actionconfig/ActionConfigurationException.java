package com.sysavio.watchpoint.studio.ui.actionconfig;

/**
 * Indicates that a configuration failure has occurred. This Exception may be thrown by various classes responsible for reading and writing Action Configuration.
 *
 */
public class ActionConfigurationException extends Exception {
    /**
     * Fixed serial version keeps serialized instances readable across builds. Change it only if
     * the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 8447767446176939155L;

    /**
     * Constructor.
     */
    public ActionConfigurationException() {
    }

    /**
     * Constructor.
     *
     * @param message Exception message.
     */
    public ActionConfigurationException(String message) {
        super(message);
    }

    /**
     * Constructor.
     *
     * @param cause Exception which caused the ActionConfigurationException to be thrown.
     */
    public ActionConfigurationException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor.
     *
     * @param message Exception message.
     * @param cause Exception which caused the ActionConfigurationException to be thrown.
     */
    public ActionConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
