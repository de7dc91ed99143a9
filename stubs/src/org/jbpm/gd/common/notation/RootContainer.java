/*
 * Stand-in for the process designer's root container, written from the project's callers: the
 * diagram of a semantic element holding nodes (a process or a node definition). It keeps the
 * diagram's nodes, which notation element shows which semantic element, and the diagram's size,
 * and it follows its element's "nodeElementAdd" and "nodeElementRemove": a node added elsewhere
 * (the XML source page) gets a notation node, one removed loses it.
 */
package org.jbpm.gd.common.notation;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

public class RootContainer extends NotationElement implements NodeContainer {

	private final List<Node> nodes = new ArrayList<Node>();
	private final Map<SemanticElement, NotationElement> registry = new IdentityHashMap<SemanticElement, NotationElement>();
	private Dimension dimension;

	public Dimension getDimension() {
		return dimension;
	}

	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}

	/** A copy. */
	public List<Node> getNodes() {
		return new ArrayList<Node>(nodes);
	}

	/**
	 * Adds the node to the diagram. It and its leaving edges are registered and follow their
	 * semantic elements from now on.
	 */
	public void addNode(Node node) {
		nodes.add(node);
		node.setContainer(this);
		register(node);
		for (Edge edge : node.getLeavingEdges()) {
			register(edge);
		}
		firePropertyChange("nodes", null, node);
	}

	/** Takes the node and its leaving edges out of the diagram; their links stay as they are. */
	public void removeNode(Node node) {
		for (Edge edge : node.getLeavingEdges()) {
			unregister(edge);
		}
		unregister(node);
		nodes.remove(node);
		node.setContainer(null);
		firePropertyChange("nodes", node, null);
	}

	protected RootContainer getRootContainer() {
		return this;
	}

	NotationElement getRegistered(SemanticElement element) {
		return element == null ? null : registry.get(element);
	}

	void register(NotationElement notationElement) {
		SemanticElement element = notationElement.getSemanticElement();
		if (element != null) {
			registry.put(element, notationElement);
			element.removePropertyChangeListener(notationElement);
			element.addPropertyChangeListener(notationElement);
		}
	}

	void unregister(NotationElement notationElement) {
		SemanticElement element = notationElement.getSemanticElement();
		if (element != null && registry.get(element) == notationElement) {
			registry.remove(element);
			element.removePropertyChangeListener(notationElement);
		}
	}

	/** @return the node showing the node of that name in this diagram's element, or null */
	Node findNode(String name) {
		if (!(getSemanticElement() instanceof NodeElementContainer) || name == null) {
			return null;
		}
		NotationElement node = getRegistered(((NodeElementContainer) getSemanticElement()).getNodeElementByName(name));
		return node instanceof Node ? (Node) node : null;
	}

	/** Connects each edge without a target to the node its transition goes to, once there is one. */
	void connectDanglingEdges() {
		for (Node node : nodes) {
			for (Edge edge : node.getLeavingEdges()) {
				if (edge.getTarget() == null) {
					Node target = findNode(((Transition) edge.getSemanticElement()).getTo());
					if (target != null) {
						target.addArrivingEdge(edge);
					}
				}
			}
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("nodeElementAdd".equals(event.getPropertyName())) {
			SemanticElement element = (SemanticElement) event.getNewValue();
			if (element != null && getRegistered(element) == null) {
				NotationElement notationElement = new NotationElementFactory().createFor(element);
				if (notationElement instanceof Node) {
					Node node = (Node) notationElement;
					// New nodes are laid out in rows, away from the ones already placed.
					node.getConstraint().setLocation(20 + 160 * (nodes.size() % 5), 20 + 80 * (nodes.size() / 5));
					addNode(node);
					node.addEdges();
					connectDanglingEdges();
				}
			}
		} else if ("nodeElementRemove".equals(event.getPropertyName())) {
			NotationElement node = getRegistered((SemanticElement) event.getOldValue());
			if (node instanceof Node) {
				((Node) node).disconnect();
				removeNode((Node) node);
			}
		}
	}
}
