/*
 * Part of the process designer stand-in, written from the project's callers: puts a node made by
 * a palette entry into a diagram and its semantic node into the diagram's element, under a free
 * name made of the node kind's prefix and a number.
 */
package org.jbpm.gd.common.command;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class NodeCreateCommand extends Command {

	private final NodeContainer container;
	private final Node node;
	private final Rectangle bounds;

	public NodeCreateCommand(NodeContainer container, Node node, Rectangle bounds) {
		this.container = container;
		this.node = node;
		this.bounds = bounds;
	}

	private NodeElementContainer getSemanticContainer() {
		return (NodeElementContainer) container.getSemanticElement();
	}

	private NodeElement getNodeElement() {
		return (NodeElement) node.getSemanticElement();
	}

	public boolean canExecute() {
		return container.getSemanticElement() instanceof NodeElementContainer
				&& node.getSemanticElement() instanceof NodeElement
				&& getSemanticContainer().canAdd(getNodeElement());
	}

	public void execute() {
		if (getNodeElement().getName() == null) {
			int number = 1;
			while (getSemanticContainer().getNodeElementByName(getNodeElement().getNamePrefix() + number) != null) {
				number++;
			}
			getNodeElement().setName(getNodeElement().getNamePrefix() + number);
		}
		Rectangle constraint = bounds.getCopy();
		if (constraint.width < 0 || constraint.height < 0) {
			constraint.setSize(node.getConstraint().getSize());
		}
		node.setConstraint(constraint);
		redo();
	}

	public void redo() {
		container.addNode(node);
		getSemanticContainer().addNodeElement(getNodeElement());
	}

	public void undo() {
		container.removeNode(node);
		getSemanticContainer().removeNodeElement(getNodeElement());
	}
}
