/*
 * Stand-in for the process designer's jPDL model (an element holding nodes), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.SemanticElement;

public interface NodeElementContainer extends SemanticElement {

	NodeElement[] getNodeElements();

	NodeElement getNodeElementByName(String name);

	void addNodeElement(NodeElement nodeElement);

	void removeNodeElement(NodeElement nodeElement);

	/** Whether the node may be added here (asked before a node is created in a diagram). */
	boolean canAdd(NodeElement nodeElement);
}
