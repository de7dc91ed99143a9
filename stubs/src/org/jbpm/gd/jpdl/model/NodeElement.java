/*
 * Stand-in for the process designer's jPDL model (a node of a process), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.NamedElement;

public interface NodeElement extends NamedElement {

	Transition[] getTransitions();

	boolean isPossibleChildOf(NodeElementContainer container);

	/** The start of the names given to new nodes of this kind. */
	String getNamePrefix();
}
