package com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Rejects null, empty or whitespace-only values; trimming is only for the check, and the dialog
 * keeps the value as typed.
 */
public class ResourceTypeParameterValueValidator implements IInputValidator {
	
	/**
	 * Create the ResourceTypeParameterValueValidator.
	 */
	public ResourceTypeParameterValueValidator() {
		super();
	}
	
	public String isValid(String text) {
		// determine if the text is not valid
		// first trim the new text
		String value = (text != null) ? text.trim() : "";
		
		// the value cannot be blank
		if(value.length() == 0) {
			return "The Parameter Value cannot be blank.";
		}
		
		return null;
	}
}
