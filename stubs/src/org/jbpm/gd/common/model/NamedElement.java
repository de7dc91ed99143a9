/*
 * Stand-in for the process designer's named element interface, written from the project's callers.
 */
package org.jbpm.gd.common.model;

public interface NamedElement extends SemanticElement {

	String getName();

	void setName(String name);
}
