/*
 * Stand-in for the process designer's jPDL model (the base of every node), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.common.model.AbstractNamedElement;

public class AbstractNode extends AbstractNamedElement implements NodeElement, DescribableElement {

	private final List<Transition> transitions = new ArrayList<Transition>();
	private final List<Event> events = new ArrayList<Event>();
	private final List<ExceptionHandler> exceptionHandlers = new ArrayList<ExceptionHandler>();
	private Description description;

	/** A copy, never null. */
	public Transition[] getTransitions() {
		return transitions.toArray(new Transition[transitions.size()]);
	}

	public void addTransition(Transition transition) {
		transitions.add(transition);
		firePropertyChange("transitionAdd", null, transition);
	}

	public void removeTransition(Transition transition) {
		transitions.remove(transition);
		firePropertyChange("transitionRemove", transition, null);
	}

	/** A copy, never null, so events may be removed while walking it. */
	public Event[] getEvents() {
		return events.toArray(new Event[events.size()]);
	}

	public void addEvent(Event event) {
		events.add(event);
		firePropertyChange("eventAdd", null, event);
	}

	public void removeEvent(Event event) {
		events.remove(event);
		firePropertyChange("eventRemove", event, null);
	}

	public ExceptionHandler[] getExceptionHandlers() {
		return exceptionHandlers.toArray(new ExceptionHandler[exceptionHandlers.size()]);
	}

	public void addExceptionHandler(ExceptionHandler exceptionHandler) {
		exceptionHandlers.add(exceptionHandler);
		firePropertyChange("exceptionHandlerAdd", null, exceptionHandler);
	}

	public void removeExceptionHandler(ExceptionHandler exceptionHandler) {
		exceptionHandlers.remove(exceptionHandler);
		firePropertyChange("exceptionHandlerRemove", exceptionHandler, null);
	}

	public Description getDescription() {
		return description;
	}

	public void setDescription(Description description) {
		Description oldDescription = this.description;
		this.description = description;
		firePropertyChange("description", oldDescription, description);
	}

	/** Nodes are found by their names, so every node must have one. */
	public boolean isNameMandatory() {
		return true;
	}

	public boolean isPossibleChildOf(NodeElementContainer container) {
		return true;
	}

	public String getNamePrefix() {
		return "node";
	}
}
