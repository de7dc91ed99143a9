/*
 * Stand-in for the process designer's node container, written from the project's callers: a
 * notation element holding the nodes of its semantic element.
 */
package org.jbpm.gd.common.notation;

import org.jbpm.gd.common.model.SemanticElement;

public interface NodeContainer {

	SemanticElement getSemanticElement();

	void addNode(Node node);

	void removeNode(Node node);
}
