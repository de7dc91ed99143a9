/*
 * Stand-in for the process designer's jPDL model (an element holding variables), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.SemanticElement;

public interface VariableContainer extends SemanticElement {

	Variable[] getVariables();

	void addVariable(Variable variable);

	void removeVariable(Variable variable);
}
