/*
 * Stand-in for the process designer's jPDL XML adapter for nodes (name, transitions, events, exception handlers, description); it serves end-state, fork and join as they are, written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.Description;
import org.jbpm.gd.jpdl.model.Event;
import org.jbpm.gd.jpdl.model.ExceptionHandler;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Common adapter for nodes that maps name, description, transitions, events and exception handlers
 * between the DOM and AbstractNode both ways. initialize writes them in the order name,
 * description, initializeContent, transitions, events, exception handlers, so subclass content is
 * added right after the description. Property values that are not semantic elements are passed on
 * as null.
 */
public class NodeDomAdapter extends JpdlElementDomAdapter {

	protected Map getNodeTypes() {
		Map nodeTypes = super.getNodeTypes();
		nodeTypes.put("description", "description");
		nodeTypes.put("event", "event");
		nodeTypes.put("exception-handler", "exception-handler");
		nodeTypes.put("transition", "transition");
		return nodeTypes;
	}

	protected void readNode() {
		((AbstractNode) getSemanticElement()).setName(getAttribute("name"));
	}

	protected void initialize() {
		super.initialize();
		AbstractNode node = (AbstractNode) getSemanticElement();
		if (node == null) {
			return;
		}
		setAttribute("name", node.getName());
		addElement(node.getDescription());
		initializeContent();
		addElements(node.getTransitions());
		addElements(node.getEvents());
		addElements(node.getExceptionHandlers());
	}

	/** Writes what the kind of node holds besides the common parts, after the description. */
	protected void initializeContent() {
	}

	protected void doModelAdd(XmlAdapter childAdapter) {
		String type = childAdapter.getElementType();
		AbstractNode node = (AbstractNode) getSemanticElement();
		if ("transition".equals(type)) {
			node.addTransition((Transition) read(childAdapter));
		} else if ("event".equals(type)) {
			node.addEvent((Event) read(childAdapter));
		} else if ("exception-handler".equals(type)) {
			node.addExceptionHandler((ExceptionHandler) read(childAdapter));
		} else if ("description".equals(type)) {
			node.setDescription((Description) read(childAdapter));
		}
	}

	protected void doModelRemove(XmlAdapter childAdapter) {
		String type = childAdapter.getElementType();
		AbstractNode node = (AbstractNode) getSemanticElement();
		SemanticElement element = childAdapter.getSemanticElement();
		if ("transition".equals(type)) {
			node.removeTransition((Transition) element);
		} else if ("event".equals(type)) {
			node.removeEvent((Event) element);
		} else if ("exception-handler".equals(type)) {
			node.removeExceptionHandler((ExceptionHandler) element);
		} else if ("description".equals(type)) {
			node.setDescription(null);
		}
	}

	protected void doModelUpdate(String name, String value) {
		if ("name".equals(name)) {
			((AbstractNode) getSemanticElement()).setName(value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		SemanticElement oldValue = event.getOldValue() instanceof SemanticElement ? (SemanticElement) event.getOldValue() : null;
		SemanticElement newValue = event.getNewValue() instanceof SemanticElement ? (SemanticElement) event.getNewValue() : null;
		if ("name".equals(name)) {
			setAttribute("name", (String) event.getNewValue());
		} else if ("transitionAdd".equals(name) || "eventAdd".equals(name) || "exceptionHandlerAdd".equals(name)) {
			addElement(newValue);
		} else if ("transitionRemove".equals(name) || "eventRemove".equals(name) || "exceptionHandlerRemove".equals(name)) {
			removeElement(oldValue);
		} else if ("description".equals(name)) {
			setElement("description", oldValue, newValue);
		}
	}
}
