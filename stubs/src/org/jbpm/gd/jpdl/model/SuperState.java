/*
 * Stand-in for the process designer's jPDL model (super-state), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import java.util.ArrayList;
import java.util.List;

public class SuperState extends AbstractNode implements NodeElementContainer {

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

	public String getNamePrefix() {
		return "super-state";
	}
}
