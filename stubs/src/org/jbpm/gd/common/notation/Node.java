/*
 * Stand-in for the process designer's notation node, written from the project's callers: a node
 * of a diagram, with its bounds (the constraint), its container and the edges that leave and
 * arrive at it. It follows its semantic node: transitions added or removed get or lose their
 * edges, and a new name is carried into the transitions that arrive.
 */
package org.jbpm.gd.common.notation;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

public class Node extends NotationElement {

	private final Rectangle constraint = new Rectangle(0, 0, -1, -1);
	private NotationElement container;
	private final List<Edge> leavingEdges = new ArrayList<Edge>();
	private final List<Edge> arrivingEdges = new ArrayList<Edge>();

	/** The bounds, live: a width or height of -1 means the figure's own size. */
	public Rectangle getConstraint() {
		return constraint;
	}

	public void setConstraint(Rectangle bounds) {
		constraint.setBounds(bounds);
		firePropertyChange("constraint", null, constraint);
	}

	public NotationElement getContainer() {
		return container;
	}

	void setContainer(NotationElement container) {
		this.container = container;
	}

	protected RootContainer getRootContainer() {
		return container == null ? null : container.getRootContainer();
	}

	/** A copy. */
	public List<Edge> getLeavingEdges() {
		return new ArrayList<Edge>(leavingEdges);
	}

	/** A copy. */
	public List<Edge> getArrivingEdges() {
		return new ArrayList<Edge>(arrivingEdges);
	}

	/** Makes this the edge's source; in a diagram the edge is registered and follows its transition. */
	public void addLeavingEdge(Edge edge) {
		leavingEdges.add(edge);
		edge.setSource(this);
		if (getRootContainer() != null) {
			getRootContainer().register(edge);
		}
		firePropertyChange("leavingEdges", null, edge);
	}

	public void removeLeavingEdge(Edge edge) {
		if (getRootContainer() != null) {
			getRootContainer().unregister(edge);
		}
		leavingEdges.remove(edge);
		edge.setSource(null);
		firePropertyChange("leavingEdges", edge, null);
	}

	/** Makes this the edge's target; adding an edge that arrives already changes nothing. */
	public void addArrivingEdge(Edge edge) {
		if (arrivingEdges.contains(edge)) {
			return;
		}
		arrivingEdges.add(edge);
		edge.setTarget(this);
		firePropertyChange("arrivingEdges", null, edge);
		if (edge.getSource() != null) {
			edge.getSource().firePropertyChange("leavingEdges", edge, edge);
		}
	}

	public void removeArrivingEdge(Edge edge) {
		if (!arrivingEdges.remove(edge)) {
			return;
		}
		if (edge.getTarget() == this) {
			edge.setTarget(null);
		}
		firePropertyChange("arrivingEdges", edge, null);
		if (edge.getSource() != null) {
			edge.getSource().firePropertyChange("leavingEdges", edge, edge);
		}
	}

	/** Adds an edge for each transition of the semantic node that has none. */
	void addEdges() {
		for (Transition transition : ((NodeElement) getSemanticElement()).getTransitions()) {
			if (getRegisteredNotationElementFor(transition) == null) {
				addEdge(transition);
			}
		}
	}

	private void addEdge(Transition transition) {
		NotationElement edge = new NotationElementFactory().createFor(transition);
		if (edge instanceof Edge) {
			transition.setSource((NodeElement) getSemanticElement());
			((Edge) edge).getLabel().setText(transition.getName());
			addLeavingEdge((Edge) edge);
			Node target = getRootContainer().findNode(transition.getTo());
			if (target != null) {
				target.addArrivingEdge((Edge) edge);
			}
		}
	}

	/** Detaches the edges from the nodes at their other ends (they stay in this node's list). */
	void disconnect() {
		for (Edge edge : getLeavingEdges()) {
			if (edge.getTarget() != null) {
				edge.getTarget().removeArrivingEdge(edge);
			}
		}
		for (Edge edge : getArrivingEdges()) {
			removeArrivingEdge(edge);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		if ("transitionAdd".equals(name)) {
			Transition transition = (Transition) event.getNewValue();
			if (getRootContainer() != null && getRegisteredNotationElementFor(transition) == null) {
				addEdge(transition);
			}
		} else if ("transitionRemove".equals(name)) {
			for (Edge edge : getLeavingEdges()) {
				if (edge.getSemanticElement() == event.getOldValue()) {
					if (edge.getTarget() != null) {
						edge.getTarget().removeArrivingEdge(edge);
					}
					removeLeavingEdge(edge);
				}
			}
		} else if ("name".equals(name)) {
			// The arriving transitions name their target: they go along with a new name.
			for (Edge edge : getArrivingEdges()) {
				Transition transition = (Transition) edge.getSemanticElement();
				if (event.getOldValue() != null && event.getOldValue().equals(transition.getTo())) {
					transition.setTo((String) event.getNewValue());
				}
			}
			if (getRootContainer() != null) {
				getRootContainer().connectDanglingEdges();
			}
			firePropertyChange("name", event.getOldValue(), event.getNewValue());
		}
	}
}
