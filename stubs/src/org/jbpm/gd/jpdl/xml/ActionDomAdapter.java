/*
 * Stand-in for the process designer's jPDL XML adapter for action (attributes; child elements are generic, text is the config info), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.Action;

public class ActionDomAdapter extends JpdlElementDomAdapter {

	/** property name, attribute name */
	private static final String[][] ATTRIBUTES = { { "name", "name" }, { "refName", "ref-name" },
			{ "className", "class" }, { "async", "async" }, { "acceptPropagatedEvents", "accept-propagated-events" },
			{ "configType", "config-type" }, { "expression", "expression" } };

	protected void readNode() {
		Action action = (Action) getSemanticElement();
		action.setName(getAttribute("name"));
		action.setRefName(getAttribute("ref-name"));
		action.setClassName(getAttribute("class"));
		action.setAsync(getAttribute("async"));
		action.setAcceptPropagatedEvents(getAttribute("accept-propagated-events"));
		action.setConfigType(getAttribute("config-type"));
		action.setExpression(getAttribute("expression"));
		String text = getTextContent();
		action.setConfigInfo(text.length() == 0 ? null : text);
	}

	protected void initialize() {
		super.initialize();
		Action action = (Action) getSemanticElement();
		if (action == null) {
			return;
		}
		setAttribute("name", action.getName());
		setAttribute("ref-name", action.getRefName());
		setAttribute("class", action.getClassName());
		setAttribute("async", action.getAsync());
		setAttribute("accept-propagated-events", action.getAcceptPropagatedEvents());
		setAttribute("config-type", action.getConfigType());
		setAttribute("expression", action.getExpression());
		if (action.getConfigInfo() != null) {
			setTextContent(action.getConfigInfo());
		}
		addElements(action.getGenericElements());
	}

	protected boolean holdsGenericElements() {
		return true;
	}

	protected void doModelAdd(XmlAdapter childAdapter) {
		((Action) getSemanticElement()).addGenericElement((GenericElement) read(childAdapter));
	}

	protected void doModelRemove(XmlAdapter childAdapter) {
		((Action) getSemanticElement()).removeGenericElement((GenericElement) childAdapter.getSemanticElement());
	}

	protected void doModelUpdate(String name, String value) {
		Action action = (Action) getSemanticElement();
		if ("name".equals(name)) {
			action.setName(value);
		} else if ("ref-name".equals(name)) {
			action.setRefName(value);
		} else if ("class".equals(name)) {
			action.setClassName(value);
		} else if ("async".equals(name)) {
			action.setAsync(value);
		} else if ("accept-propagated-events".equals(name)) {
			action.setAcceptPropagatedEvents(value);
		} else if ("config-type".equals(name)) {
			action.setConfigType(value);
		} else if ("expression".equals(name)) {
			action.setExpression(value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		for (String[] attribute : ATTRIBUTES) {
			if (attribute[0].equals(name)) {
				setAttribute(attribute[1], (String) event.getNewValue());
				return;
			}
		}
		if ("configInfo".equals(name)) {
			setTextContent((String) event.getNewValue());
		} else if ("genericElementAdd".equals(name)) {
			addElement((SemanticElement) event.getNewValue());
		} else if ("genericElementRemove".equals(name)) {
			removeElement((SemanticElement) event.getOldValue());
		}
	}
}
