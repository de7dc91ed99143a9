/*
 * Task node whose resource group, single action slot and due-date timer are kept in the jPDL
 * model, with each change reported through property-change events. The setScript, setAction,
 * setCreateTimer and setCancelTimer setters share one actionElement field, so setting one kind
 * replaces whatever kind was there. The due date is not a field: it is read from and written to a
 * CreateTimer inside the node-enter event. A node-leave action with ref name "timer-delete" is
 * kept paired with that timer, and both are removed together when the due date is cleared.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.CancelTimer;
import org.jbpm.gd.jpdl.model.CreateTimer;
import org.jbpm.gd.jpdl.model.Event;
import org.jbpm.gd.jpdl.model.Script;
import org.jbpm.gd.jpdl.model.TaskNode;

public class AbstractTaskNode extends TaskNode implements IResourceGroupElement, IDueDateElement {
	ResourceGroup resourceGroup;
	/**
	 * Single slot shared by the script, action, create-timer and cancel-timer accessors; each
	 * getter returns null unless the slot holds its own kind.
	 */
	ActionElement actionElement;
	
	private final static String NODE_ENTER_EVENT = "node-enter";
	private final static String NODE_LEAVE_EVENT = "node-leave";

	public void setResourceGroup(ResourceGroup resourceGroup) {
		Object oldValue = this.resourceGroup;
		this.resourceGroup = resourceGroup;
		firePropertyChange("resourceGroupAdd", oldValue, resourceGroup);
	}

	public ResourceGroup getResourceGroup() {
		return resourceGroup;
	}
	
	public void setScript(Script newScript) {
		Object oldScript = actionElement;
		actionElement = newScript;
		firePropertyChange("script", oldScript, newScript);
	}
	
	public Script getScript() {
		if (actionElement instanceof Script)
			return (Script) actionElement;
		return null;
	}

	/**
	 * Scans every node-enter event, so when several CreateTimers exist the last one found supplies
	 * the due date; returns null when there is none.
	 */
	@Override
	public String getDueDate() {
		CreateTimer dueDateTimer = null;
		for (Event event : getEvents()) {
			if (event.getType().equals(NODE_ENTER_EVENT)) {
				for (ActionElement element : event.getActionElements()) {
					if (element instanceof CreateTimer)
						dueDateTimer = (CreateTimer) element;
				}
			}
		}
		if (dueDateTimer == null)
			return null;
		return dueDateTimer.getDueDate();
	}

	/**
	 * Null clears the timer and its paired node-leave action; any other value first makes sure
	 * both exist, then stores the date on the timer.
	 */
	@Override
	public void setDueDate(String date) {
		if (date == null) {
			removeTimerEvents();
			return;			
		}
		CreateTimer dueDateAction = getNodeEnterCreateTimer();
		if (dueDateAction == null) {
			return;
		}
		dueDateAction.setDueDate(date);
	}

	public void setAction(Action newAction) {
		Object oldValue = actionElement;
		actionElement = newAction;
		firePropertyChange("action", oldValue, newAction);
	}
	
	public Action getAction() {
		if (actionElement instanceof Action)
			return (Action) actionElement;
		return null;
	}
	
	public void setCreateTimer(CreateTimer newTimer) {
		Object oldValue = actionElement;
		actionElement = newTimer;
		firePropertyChange("createTimer", oldValue, newTimer);
	}
	
	public CreateTimer getCreateTimer() {
		if (actionElement instanceof CreateTimer)
			return (CreateTimer) actionElement;
		return null;
	}
	
	public void setCancelTimer(CancelTimer newTimer) {
		Object oldValue = actionElement;
		actionElement = newTimer;
		firePropertyChange("cancelTimer", oldValue, newTimer);
	}
	
	public CancelTimer getCancelTimer() {
		if (actionElement instanceof CancelTimer)
			return (CancelTimer) actionElement;
		return null;
	}
	
	/**
	 * Only CreateTimers in node-enter events and actions whose ref name equals "timer-delete" in
	 * node-leave events are removed; other elements stay. An event is dropped only once it has no
	 * action elements left.
	 */
	private void removeTimerEvents() {
		String timerRefDelete = "timer-delete";
		
		for (Event event : getEvents()) {

			if (event.getType().equals(NODE_ENTER_EVENT)) {
				for (ActionElement element : event.getActionElements()) {
					if (element instanceof CreateTimer)
						event.removeActionElement(element);
				}
				if (event.getActionElements().length == 0) {
					removeEvent(event);
				}
			}
			if (event.getType().equals(NODE_LEAVE_EVENT)) {
				for (ActionElement element : event.getActionElements()) {
					if (element instanceof Action && ((Action)element).getRefName() != null && ((Action) element).getRefName().equals(timerRefDelete)) {
						event.removeActionElement(element);
					}
				}
				if (event.getActionElements().length == 0) {
					removeEvent(event);
				}
			}
		}
	}
	
	/**
	 * Builds or reuses the node-enter timer ("timer-fire") and the node-leave cleanup action
	 * ("timer-delete") before looking up the timer, so the lookup finds the timer just ensured.
	 */
	private CreateTimer getNodeEnterCreateTimer() {
		String timerRefFire = "timer-fire";
		String timerRefDelete = "timer-delete";

		Event nodeEnterEvent = AddTimerActionToEvent (NODE_ENTER_EVENT, timerRefFire);
		AddTimerActionToEvent (NODE_LEAVE_EVENT, timerRefDelete);
		
		for (ActionElement actionElement : nodeEnterEvent.getActionElements()) {
			if (actionElement instanceof CreateTimer) {
				return (CreateTimer) actionElement;
			}
		}
		return null;
	}
	
	/**
	 * Reuses the last existing event of the given type or adds a new one. For node-enter it
	 * ensures a CreateTimer holding an inner Action. For node-leave it reuses an action whose ref
	 * name already matches, else adds a new one. The ref name is then set on whichever action was
	 * chosen, which makes repeated calls idempotent.
	 */
	private Event AddTimerActionToEvent (String eventName, String timerRefName) {
		boolean bEventCreated = false;
		Event event = null;
		for (Event tmpEvent : getEvents()) {
			if (tmpEvent.getType().equals(eventName)) {
				event = tmpEvent;
			}
		}
		if (event == null) {
			event = (Event) getFactory().createById("org.jbpm.gd.jpdl.event");
			addEvent(event);
			event.setType(eventName);
			bEventCreated = true;
		}

		Action action = null;
		if (eventName.equals(NODE_ENTER_EVENT)) {
			CreateTimer createTimerAction = null;
			
			// A freshly created event has no elements, so the scan for an existing timer is
			// skipped.
			if (!bEventCreated) {
				for (ActionElement actionElement : event.getActionElements()) {
					if (actionElement instanceof CreateTimer) {
						createTimerAction = (CreateTimer) actionElement;
					}
				}
			}
			if (createTimerAction == null) {
				createTimerAction = (CreateTimer) getFactory().createById("org.jbpm.gd.jpdl.createTimer");
				event.addActionElement(createTimerAction);
			}
			action = createTimerAction.getAction();
			if (action == null) {
				action = (Action) getFactory().createById("org.jbpm.gd.jpdl.action");
				createTimerAction.setAction(action);
			}
		}
		else if (eventName.equals(NODE_LEAVE_EVENT)) {
			for (ActionElement actionElement : event.getActionElements()) {
				if (actionElement instanceof Action && ((Action) actionElement).getRefName() != null && ((Action) actionElement).getRefName().equals(timerRefName)) {
					action = (Action) actionElement;
				}
			}
			if (action == null) {
				action = (Action) getFactory().createById("org.jbpm.gd.jpdl.action");
				event.addActionElement(action);
			}
		}
		
		// Reached with a non-null action only for the two known event names; any other name leaves
		// action null here.
		action.setRefName(timerRefName);
		return event;
	}
}
