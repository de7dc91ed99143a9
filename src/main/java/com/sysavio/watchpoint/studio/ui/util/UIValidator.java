package com.sysavio.watchpoint.studio.ui.util;

/**
 * A simple validator for name fields in the UI. 
 * 
 */
public class UIValidator {
	
	/**
	 * A list of possible validations that can be performed by the UIValidator class.
	 * 
	 */
	public enum Validation {
		TRIMMED,
		NOT_BLANK,
		ALPHA_NUMERIC
	}
	
	/**
	 * Validate the provided string value. 
	 * 
	 * @param label A string label for the provided value.
	 * @param value The string which will be tested.
	 * @param validations All validations that will be performed on the provided value.
	 * @return A message describing the failure, or null, if all validations passed.
	 */
	public static String validateValue(String label, String value, Validation... validations) {
		//Return null if nothing should be validated.
		if (validations == null || validations.length <= 0) {
			return null;
		}
		
		//Perform each of the validations.
		for (Validation validation : validations) {
			// Checks run in the order given and stop at the first failure, whose message is
			// returned. The value must be non-null whenever any check is requested.
			switch(validation) {
			case TRIMMED :
				if (value.length() != value.trim().length()) {
					return label + " is not valid. " + label + " must not start or end with a blank.";
				}
				
				break;
			case NOT_BLANK :
				// This checks length only, so a value of spaces passes here and is caught only if
				// TRIMMED is also requested.
				if (value.length() == 0) {
					return label + " cannot be empty.";
				}
			
				break;
			case ALPHA_NUMERIC :
				for (char character : value.toCharArray()) {
					if (!Character.isLetterOrDigit(character)) {
						return label + " is not valid. " + label + " must contain only alpha numeric characters.";
					}
				}
				
				break;
			}
		}
		
		return null;
	}
}
