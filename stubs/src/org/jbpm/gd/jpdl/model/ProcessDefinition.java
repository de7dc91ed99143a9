/*
 * Stand-in for the process designer's jPDL model (process-definition), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.common.model.AbstractNamedElement;

public class ProcessDefinition extends AbstractNamedElement implements NodeElementContainer {

	private final List<NodeElement> nodeElements = new ArrayList<NodeElement>();

	/** A copy, never null. */
	public NodeElement[] getNodeElements() {
		return nodeElements.toArray(new NodeElement[nodeElements.size()]);
	}

	/** @return the first node of that name, or null */
	public NodeElement getNodeElementByName(String name) {
		for (NodeElement nodeElement : nodeElements) {
			if (name != null && name.equals(nodeElement.getName())) {
				return nodeElement;
			}
		}
		return null;
	}

	public void addNodeElement(NodeElement nodeElement) {
		nodeElements.add(nodeElement);
		firePropertyChange("nodeElementAdd", null, nodeElement);
	}

	public boolean canAdd(NodeElement nodeElement) {
		return nodeElement.isPossibleChildOf(this);
	}

	public void removeNodeElement(NodeElement nodeElement) {
		nodeElements.remove(nodeElement);
		firePropertyChange("nodeElementRemove", nodeElement, null);
	}

	/** The process is known by its name, so it must keep one. */
	public boolean isNameMandatory() {
		return true;
	}

	/** @return the first start state among the nodes, or null */
	public StartState getStartState() {
		for (NodeElement nodeElement : nodeElements) {
			if (nodeElement instanceof StartState) {
				return (StartState) nodeElement;
			}
		}
		return null;
	}
}
