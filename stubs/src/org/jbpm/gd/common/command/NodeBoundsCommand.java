/*
 * Part of the process designer stand-in, written from the project's callers: moves or resizes a
 * node of a diagram.
 */
package org.jbpm.gd.common.command;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.jbpm.gd.common.notation.Node;

public class NodeBoundsCommand extends Command {

	private final Node node;
	private final Rectangle bounds;
	private Rectangle oldBounds;

	public NodeBoundsCommand(Node node, Rectangle bounds) {
		this.node = node;
		this.bounds = bounds;
	}

	public void execute() {
		oldBounds = node.getConstraint().getCopy();
		node.setConstraint(bounds);
	}

	public void undo() {
		node.setConstraint(oldBounds);
	}
}
