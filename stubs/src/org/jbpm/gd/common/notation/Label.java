/*
 * Stand-in for the process designer's notation label, written from the project's callers: the
 * text shown by an edge (its transition's name), placed at an offset from the edge's middle. Its
 * semantic element is the edge's.
 */
package org.jbpm.gd.common.notation;

import org.eclipse.draw2d.geometry.Point;
import org.jbpm.gd.common.model.SemanticElement;

public class Label extends NotationElement {

	private final Edge edge;
	private String text;
	private final Point offset = new Point(0, 0);

	Label(Edge edge) {
		this.edge = edge;
	}

	public SemanticElement getSemanticElement() {
		return edge.getSemanticElement();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String oldText = this.text;
		this.text = text;
		firePropertyChange("text", oldText, text);
	}

	/** The offset from the middle of the edge, live. */
	public Point getOffset() {
		return offset;
	}

	protected RootContainer getRootContainer() {
		return edge.getRootContainer();
	}
}
