/*
 * Part of the process designer stand-in, written from the project's callers: deletes a node of a
 * diagram with its semantic node, and the transitions of other nodes that arrive at it.
 */
package org.jbpm.gd.common.command;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class NodeDeleteCommand extends Command {

	private final Node node;
	private NodeContainer container;
	private final List<EdgeDeleteCommand> arrivingEdgeDeletions = new ArrayList<EdgeDeleteCommand>();
	private final List<Edge> leavingEdges = new ArrayList<Edge>();
	private final List<Node> leavingEdgeTargets = new ArrayList<Node>();

	public NodeDeleteCommand(Node node) {
		this.node = node;
	}

	public boolean canExecute() {
		return node.getContainer() instanceof NodeContainer
				&& node.getContainer().getSemanticElement() instanceof NodeElementContainer;
	}

	public void execute() {
		container = (NodeContainer) node.getContainer();
		arrivingEdgeDeletions.clear();
		for (Edge edge : node.getArrivingEdges()) {
			if (edge.getSource() != node) {
				EdgeDeleteCommand deletion = new EdgeDeleteCommand(edge);
				deletion.execute();
				arrivingEdgeDeletions.add(deletion);
			}
		}
		leavingEdges.clear();
		leavingEdgeTargets.clear();
		for (Edge edge : node.getLeavingEdges()) {
			leavingEdges.add(edge);
			leavingEdgeTargets.add(edge.getTarget());
			if (edge.getTarget() != null) {
				edge.getTarget().removeArrivingEdge(edge);
			}
		}
		container.removeNode(node);
		((NodeElementContainer) container.getSemanticElement()).removeNodeElement((NodeElement) node.getSemanticElement());
	}

	public void undo() {
		container.addNode(node);
		((NodeElementContainer) container.getSemanticElement()).addNodeElement((NodeElement) node.getSemanticElement());
		for (int i = 0; i < leavingEdges.size(); i++) {
			if (leavingEdgeTargets.get(i) != null) {
				leavingEdgeTargets.get(i).addArrivingEdge(leavingEdges.get(i));
			}
		}
		for (int i = arrivingEdgeDeletions.size() - 1; i >= 0; i--) {
			arrivingEdgeDeletions.get(i).undo();
		}
	}
}
