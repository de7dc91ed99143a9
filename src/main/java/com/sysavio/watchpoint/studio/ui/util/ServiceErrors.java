package com.sysavio.watchpoint.studio.ui.util;

import com.sysavio.watchpoint.studio.ui.UIException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The properties file that contains the service errors.
 * 
 */
public class ServiceErrors extends Properties {

	/**
	 * Generated serial version id. 
	 */
	private static final long serialVersionUID = 9169046859311916211L;
	
	/**
	 * The path to the service errors properties file.
	 */
	private static final String RESOURCE_PATH = "/ServiceErrors.properties";

	/**
	 * The unique instance of this class.
	 */
	private static ServiceErrors instance;

	/**
	 * This class is a singleton.
	 */
	private ServiceErrors() {
		loadProperties();
	}

	/**
	 * Get the unique instance of this class.
	 * 
	 * @return The unique instance of this class.
	 */
	public static synchronized ServiceErrors getInstance() {
		// Built lazily on the first call; the method is synchronized so concurrent first calls
		// still create only one instance.
		if (instance == null) {
			instance = new ServiceErrors();
		}

		return instance;
	}

	/**
	 * Load the property file into this properties object.
	 */
	private void loadProperties() {
		//Load the properties file.
		// The leading slash resolves the file from the classpath root, not from this class's
		// package.
		try (InputStream in = this.getClass().getResourceAsStream(RESOURCE_PATH)) {
			load(in);
		} catch (IOException ioe) {
			//Throw a ui exception
			throw new UIException("Could not read from service error properties file at location " + RESOURCE_PATH, ioe);
		}
	}
}
