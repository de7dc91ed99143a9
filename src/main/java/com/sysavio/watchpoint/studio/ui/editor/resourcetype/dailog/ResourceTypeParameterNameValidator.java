package com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * The ResourceTypeParameterNameValidator class validates ResourceType parameter names.
 */
public class ResourceTypeParameterNameValidator implements IInputValidator {

	/**
	 * Filled by copying the given collection, so later changes to that collection don't affect
	 * validation; getUsedNames returns this live set.
	 */
	private Set<String> usedNames = new HashSet<String>();	
	private String currentName = null;

	/**
	 * Create the ResourceTypeParameterNameValidator.
	 * 
	 * @param antiCollection the Collection of names that cannot be used when the Parameter Name is being validated
	 */
	public ResourceTypeParameterNameValidator(Collection<String> antiCollection) {
		this(antiCollection, null);
	}

	/**
	 * Create the ResourceTypeParameterNameValidator.
	 * 
	 * @param antiCollection the Collection of names that cannot be used when the Parameter Name is being validated
	 * @param currentName the String name of the current ResourceTypeParameter being modified or null if a new ResourceTypeParmeter is being created 
	 */
	public ResourceTypeParameterNameValidator(Collection<String> antiCollection, String currentName) {

		// A null collection leaves the set empty, so only blank names are rejected.
		if(antiCollection != null) {
			usedNames.addAll(antiCollection);
		}

		this.currentName = currentName;

		if(currentName == null) {
			currentName = "";
		}
	}

	/**
	 * Return the name of the current ParameterName.  
	 * The current name will be null if the ParameterName is being created. 
	 * 
	 * @return the name of the current ParameterName; null otherwise
	 */	
	public String getCurrentName() {
		return currentName;
	}

	/**
	 * Return the names which cannot be used to name the ParameterName. 
	 * 
	 * @return a Set representing the names which cannot be used to name this ParameterName
	 */
	public Set<String> getUsedNames() {
		return usedNames;
	}

	/**
	 * Returns an error message, or null when valid; null text counts as blank. A name equal to
	 * currentName passes even if it is in the used set, so an edited parameter can keep its own
	 * name. The comparison is case-sensitive on the trimmed text.
	 */
	public String isValid(String text) {

		// determine if the text is not valid
		// first trim the new text
		String name = (text != null) ? text.trim() : "";

		// the name cannot be blank
		if(name.length() == 0) {
			return "The Parameter Name cannot be blank.";
		}

		// a name already in use is a conflict, unless it is the
		// current name of the Parameter being modified
		if(!name.equals(currentName) && usedNames.contains(name)) {

			// indicate that the entered name is a conflict
			return "A Parameter with the same name already exists.";
		}		

		return null;
	}
}
