/*
 * Stand-in for the process designer's jPDL model (action), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.common.model.AbstractNamedElement;
import org.jbpm.gd.common.model.GenericElement;

/**
 * An action. Its child elements are its configuration, kept as generic elements; its own text is
 * the config info.
 */
public class Action extends AbstractNamedElement implements ActionElement {

	private String refName;
	private String className;
	private String async;
	private String acceptPropagatedEvents;
	private String configType;
	private String configInfo;
	private String expression;
	private final List<GenericElement> genericElements = new ArrayList<GenericElement>();

	public String getRefName() {
		return refName;
	}

	public void setRefName(String refName) {
		String old = this.refName;
		this.refName = refName;
		firePropertyChange("refName", old, refName);
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		String old = this.className;
		this.className = className;
		firePropertyChange("className", old, className);
	}

	public String getAsync() {
		return async;
	}

	public void setAsync(String async) {
		String old = this.async;
		this.async = async;
		firePropertyChange("async", old, async);
	}

	public String getAcceptPropagatedEvents() {
		return acceptPropagatedEvents;
	}

	public void setAcceptPropagatedEvents(String acceptPropagatedEvents) {
		String old = this.acceptPropagatedEvents;
		this.acceptPropagatedEvents = acceptPropagatedEvents;
		firePropertyChange("acceptPropagatedEvents", old, acceptPropagatedEvents);
	}

	public String getConfigType() {
		return configType;
	}

	public void setConfigType(String configType) {
		String old = this.configType;
		this.configType = configType;
		firePropertyChange("configType", old, configType);
	}

	public String getConfigInfo() {
		return configInfo;
	}

	public void setConfigInfo(String configInfo) {
		String old = this.configInfo;
		this.configInfo = configInfo;
		firePropertyChange("configInfo", old, configInfo);
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		String old = this.expression;
		this.expression = expression;
		firePropertyChange("expression", old, expression);
	}

	/** A copy, never null, so children may be removed while walking it. */
	public GenericElement[] getGenericElements() {
		return genericElements.toArray(new GenericElement[genericElements.size()]);
	}

	public void addGenericElement(GenericElement element) {
		genericElements.add(element);
		firePropertyChange("genericElementAdd", null, element);
	}

	public void removeGenericElement(GenericElement element) {
		genericElements.remove(element);
		firePropertyChange("genericElementRemove", element, null);
	}
}
