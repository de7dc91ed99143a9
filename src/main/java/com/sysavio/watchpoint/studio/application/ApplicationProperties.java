package com.sysavio.watchpoint.studio.application;

import java.io.IOException;
import java.util.Properties;

/**
 * Loads the contents of the Application Properties file so they can 
 * be used by various Studio Application objects.  Allowed access is 
 * limited to making the properties globally accessible while using
 * only one copy of them and controlling the loading of them to a 
 * single location.
 */
public class ApplicationProperties extends Properties {

    private static final long serialVersionUID = -2440412148987996833L;
    
    /** Path used to load the application properties file. */
    private static final String PROPERTIES_FILE_PATH = "/application.properties";
    
    /** The singleton instance of the ApplicationProperties. */
    private static ApplicationProperties instance;

    /**
     * Returns the singleton instance of the ApplicationProperties and initializes it if necessary.
     * 
     * @return the singleton instance of the ApplicationProperties.
     */
    public static synchronized ApplicationProperties getInstance () {
        if (instance == null) {
            instance = new ApplicationProperties();
            instance.loadProperties();
        }
        return instance;
    }

    /**
     * The default constructor is private so the ApplicationProperties is 
     * only instantiated by the controlled access of the getInstance().
     */
    private ApplicationProperties () {
        super();
    }

    /**
     * Loads the contents of the Application Properties file into the 
     * ApplicationProperties object.
     * 
     * @throws StudioRuntimeException if the Application Properties cannot be loaded.
     */
    private void loadProperties() {

        try {
            // The leading slash resolves the path from the classpath root, not from this class's
            // package. loadFromXML needs the XML properties format; a plain key=value file will
            // not load.
            this.loadFromXML(this.getClass().getResourceAsStream(PROPERTIES_FILE_PATH));
        } 
        catch( IOException e ) {
            // Unchecked, so getInstance callers need not declare IOException.
            throw new StudioRuntimeException("Failed to load the Application Properties.", e);
        }
    }
}
