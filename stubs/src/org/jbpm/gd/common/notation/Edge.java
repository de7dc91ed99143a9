/*
 * Stand-in for the process designer's notation edge, written from the project's callers: the
 * diagram's view of a transition, from its source node to its target node, with a label that
 * shows the transition's name.
 */
package org.jbpm.gd.common.notation;

import java.beans.PropertyChangeEvent;

public class Edge extends NotationElement {

	private Node source;
	private Node target;
	private final Label label = new Label(this);

	public Node getSource() {
		return source;
	}

	void setSource(Node source) {
		this.source = source;
	}

	/** The node the edge arrives at, or null while its transition goes to no node of the diagram. */
	public Node getTarget() {
		return target;
	}

	void setTarget(Node target) {
		this.target = target;
	}

	public Label getLabel() {
		return label;
	}

	protected RootContainer getRootContainer() {
		return source == null ? null : source.getRootContainer();
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("name".equals(event.getPropertyName())) {
			label.setText((String) event.getNewValue());
		}
	}
}
