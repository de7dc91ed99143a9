package com.sysavio.watchpoint.studio.ui.editor;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.notation.JpdlEdge;

/**
 * Override for JpdlEdge to support adjustment of edge notation elements 
 * on input source/target change via "to" property change.
 *
 */
public class WPJpdlEdge extends JpdlEdge {

	/* Property change provides model specific behavior for "to"; all others go to super
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// For "to", the edge is moved between target nodes by name instead of being rebuilt.
		if (evt.getPropertyName().equals("to")) {
			// An edge with no source has no container to search, so the change is ignored.
			if (getSource() == null) {
				return;
			}
			final NodeElementContainer container = (NodeElementContainer) getSource().getContainer().getSemanticElement();
			final NodeElement target = container.getNodeElementByName((String) evt.getNewValue());
			// Both names are looked up in the source's container; a name not found there leaves
			// that side untouched.
			final NodeElement oldTarget = container.getNodeElementByName((String) evt.getOldValue());
			
			// now adapt notation to this new target
			// remove from old target....
			if (oldTarget != null) {
				final Node oldTargetNode = (Node) getRegisteredNotationElementFor(oldTarget);
				if (oldTargetNode != null) {
					// Detaching first means the edge is never listed as arriving at both the old
					// and new target.
					oldTargetNode.removeArrivingEdge(this);
				}
			}
			// .. and then re-attach it to the new target
			if (target != null) {
				final Node targetNode = (Node) getRegisteredNotationElementFor(target);
				if (targetNode != null) {
					targetNode.addArrivingEdge(this);
				}
			}
		}
		else {
			super.propertyChange(evt);
		}
	}
}
