package com.sysavio.watchpoint.studio.ui.util;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Properties;

/**
 * Populated from ValidationMessages.properties file. Used to create validation
 * messages that are meaningful to the UI Studio user.
 * 
 */
public class ValidationMessages extends Properties {

	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = -9033237554511674020L;

	/**
	 * The start of a parameter replacement in the validation messages
	 * properties file.
	 */
	private static final String PARAM_START = "<![";

	/**
	 * The end of a parameter replacement in the validation messages
	 * properties file.
	 */
	private static final String PARAM_END = "]>";

	/**
	 * The path to the validation messages properties file.
	 */
	private static final String RESOURCE_PATH = "/ValidationMessages.properties";

	/**
	 * The unique instance of this class.
	 */
	private static ValidationMessages instance;

	/**
	 * A failed load throws out of getInstance before the instance is stored, so the next call
	 * tries loading again.
	 */
	private ValidationMessages() throws InvalidPropertiesFormatException, IOException {
		super();

		//Load the properties file into this object.
		loadProperties();
	}

	/**
	 * Get the unique instance of this class.
	 * 
	 * @return The unique instance of this class.
	 * @throws InvalidPropertiesFormatException in case this.loadProperties() fails.
	 * @throws IOException in case this.loadProperties() fails.
	 */
	public static synchronized ValidationMessages getInstance() throws InvalidPropertiesFormatException, IOException {
		if (instance == null) {
			instance = new ValidationMessages();
		}

		return instance;
	}

	/**
	 * Get a parameterized message based on the provided validation message.
	 * 
	 * @param validationMessage
	 *            The validation message containing the message parameters.
	 * @return The parameterized message.
	 */
	public String getMessage(ValidationMessage validationMessage) {
		// A code without an entry yields an empty string.
		String text = getProperty(validationMessage.getCode());
		int index = 0;
		StringBuilder builder = new StringBuilder();
		
		if (text == null) {
			return "";
		}

		// Placeholders "<![n]>" are replaced by the zero-based nth parameter. For example, "Node
		// <![0]> has <![1]> errors" with parameters A and 3 gives "Node A has 3 errors".
		while (index < text.length()) {
			//Get the next parameter.
			int start = -1;
			int end = -1;
			start = text.indexOf(PARAM_START, index);
			if (start != -1) {
				// The end is searched from the start marker, so a "]>" earlier in the message is
				// not taken as a closing marker.
				end = text.indexOf(PARAM_END, start);
			}

			//No more parameters, so copy the rest of the message into the buffer.
			if (start == -1) {
				builder.append(text.substring(index, text.length()));
				index = text.length();
			} else {
				//If the parameter start is valid, then copy all characters up to the parameter.
				if (start != -1) {
					builder.append(text.substring(index, start));
				}

				//If the parameter end is valid, then copy the substituted parameter value of the validation message
				//into the buffer.
				if (end != -1) {
					String value = getReplacementParameterValue(text.substring(start + PARAM_START.length(), end), validationMessage);
					builder.append(value);
					index = end + PARAM_END.length();
				} else {
					// An opening marker with no closing one is dropped and scanning resumes after
					// it, so "a <![0 b" becomes "a 0 b".
					index = start + PARAM_START.length();
				}
			}
		}

		return builder.toString();
	}

	/**
	 * Get the replacement parameter value for the provided parameter key string.
	 * Value will be the full parameter substitution or a blank replacement string
	 * if the key cannot be found.
	 * 
	 * @param paramKey
	 *            String containing a numeric replacement for a parameter value
	 *            element in the list of validation message parameter values.
	 * @param validationMessage
	 *            Validation message with the parameter values that will be
	 *            replaced in the message returned.
	 * @return The full replacement value.
	 */
	private String getReplacementParameterValue(String paramKey, ValidationMessage validationMessage) {
		String replacementValue = null;

		//Get the list of validation message params for convenience.
		List<String> messageParams = validationMessage.getParameterValues();
		// A non-numeric key is returned as written, without its markers. An out-of-range index, a
		// null parameter or a missing parameter list gives an empty string.
		if (messageParams != null && paramKey != null) {
			replacementValue = paramKey;
			//Get the numeric parameter value.
			int parameterValue = -1;
			try {
				parameterValue = Integer.parseInt(paramKey);
			} catch (NumberFormatException nfe) {
				//If parameter cannot be parsed to an integer, then do not replace and just return the parameter key string.
				return replacementValue;
			}

			//Check if the numeric parameter value is valid.
			if (parameterValue >= 0 && parameterValue < messageParams.size()) {
				replacementValue = messageParams.get(parameterValue);
				if (replacementValue == null) {
					replacementValue = "";
				}
			} else {
				replacementValue = "";
			}
		} else {
			replacementValue = "";
		}

		return replacementValue;
	}

	/**
	 * Load the property file into this properties object.
	 * @throws IOException 
	 * @throws InvalidPropertiesFormatException 
	 */
	private void loadProperties() throws InvalidPropertiesFormatException, IOException {
		//Load the properties file.
		InputStream stream = ValidationMessages.class.getResourceAsStream(RESOURCE_PATH);
		try {
			load(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}
}
