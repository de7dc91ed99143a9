/*
 * Stand-in for the process designer's named element interface, written from the project's callers.
 */
package org.jbpm.gd.common.model;

public interface NamedElement extends SemanticElement {

	String getName();

	void setName(String name);

	/** Whether the element must keep a name (an empty one is refused). */
	boolean isNameMandatory();

	/** The readable name of the element's kind, such as "Decision". */
	String getLabel();
}
