/*
 * A super-state that also stores a resource group, a duration and a task duration, each setter
 * firing a property-change event. Its due date lives on a CreateTimer in the "superstate-enter"
 * event. Reading only searches for that timer. Writing first builds the structure it needs: an
 * enter event with a timer whose action has ref name "timer-fire", and a leave event with an
 * action ref-named "timer-delete". Only then does it set the timer's due date.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.CreateTimer;
import org.jbpm.gd.jpdl.model.Event;
import org.jbpm.gd.jpdl.model.SuperState;

public class NodeGroup extends SuperState implements IDurationElement, IDueDateElement, IResourceGroupElement {

	private static final String SUPERSTATE_ENTER_EVENT = "superstate-enter";
	private static final String SUPERSTATE_LEAVE_EVENT = "superstate-leave";

	ResourceGroup resourceGroup = null;

	String duration;
	String taskDuration; 

	public ResourceGroup getResourceGroup() {
		return resourceGroup;
	}

	public void setResourceGroup(ResourceGroup resourceGroup) {
		this.resourceGroup = resourceGroup;
		// The event always carries null as its old value.
		firePropertyChange("resourceGroupAdd", null, this.resourceGroup);
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String newValue) {
		String oldValue = duration;
		this.duration = newValue;
		firePropertyChange("duration", oldValue, newValue);		
	}

	public String getTaskDuration() {
		return taskDuration;
	}

	public void setTaskDuration(String newValue) {
		String oldValue = taskDuration;
		this.taskDuration = newValue;
		firePropertyChange("taskDuration", oldValue, newValue);		
	}

	public String getDueDate() {
		CreateTimer nodeEnterTimer = null;
	    Event[] events = getEvents();
	    // If several enter events or timers exist, the last CreateTimer found wins; if none is
	    // found the result is null and nothing is created.
	    for (Event event: events) {
	    	if (event.getType().equals(SUPERSTATE_ENTER_EVENT)) {
	    	    ActionElement[] actionElements = event.getActionElements();
	    	    for (ActionElement element: actionElements) {
	    	        if (element instanceof CreateTimer) {
	    	            nodeEnterTimer = (CreateTimer) element;
	    	        }
	    	    }
	    	}
	    }
	    if (nodeEnterTimer == null) {
	    	return null;
	    }
	    return nodeEnterTimer.getDueDate();
	}
	
	public void setDueDate(String newValue) {
		// Because the timer is created on write, the first due-date set adds the enter and leave
		// events to the model.
		CreateTimer nodeEnterTimer = getNodeEnterCreateTimer();
		if (nodeEnterTimer == null) {
			return;
		}
		nodeEnterTimer.setDueDate(newValue);
	}

	private CreateTimer getNodeEnterCreateTimer() {
	    // Only the enter event's timer is returned; the leave call just makes sure the
	    // timer-delete action exists.
	    Event event = AddTimerActionToEvent(SUPERSTATE_ENTER_EVENT, TemplateActionRefNames.TIMER_FIRE_ACTION);
	    AddTimerActionToEvent(SUPERSTATE_LEAVE_EVENT, TemplateActionRefNames.TIMER_DELETE_ACTION);    
	    ActionElement[] actionElements = event.getActionElements();
	    CreateTimer timer = null;
	    for(ActionElement element: actionElements) {
	        if (element instanceof CreateTimer) {
	            timer = (CreateTimer) element;
	        }
	    }
	    return timer;
	}

	private Event AddTimerActionToEvent(String eventType, String refName) {
	    // found starts true and turns false once an event of this type exists, so !found below
	    // means an existing event whose actions are searched.
	    boolean found = true;
	    Event suspendEvent = null;
	    Event[] events = getEvents();
	    for (Event event: events) {
	    	if (event.getType().equals(eventType)) {
	    		found = false;
	    		suspendEvent = event;
	    	}
	    }

	    // A missing event is created through the factory, added, and then given its type.
	    if (suspendEvent == null) {
	    	suspendEvent = (Event) getFactory().createById(SemanticElementConstants.EVENT_SEID);
	        addEvent(suspendEvent);
	        suspendEvent.setType(eventType);
	    }

	    Action action = null;
	    if (eventType.equals(SUPERSTATE_ENTER_EVENT)) {
	        CreateTimer timer = null;
	        if (!found) {
		        ActionElement[] actionElements = suspendEvent.getActionElements();
		        for (ActionElement element: actionElements) {
		           if (element instanceof CreateTimer) {
		            timer = (CreateTimer) element;
		           }
		        }
	        }
	        if (timer == null) {
	        	timer = (CreateTimer) getFactory().createById(SemanticElementConstants.CREATE_TIMER_SEID);
	        	suspendEvent.addActionElement(timer);
	        }
	        // A timer without an action gets a new one, so action is non-null here for the enter
	        // event.
	        action = timer.getAction();
	        if (action == null) {
	        	action = (Action) getFactory().createById(SemanticElementConstants.ACTION_SEID);
	            timer.setAction(action);
	        }
	   } else if (eventType.equals(SUPERSTATE_LEAVE_EVENT)) {
			ActionElement[] actions = suspendEvent.getActionElements();
			for (ActionElement a : actions) {
				if (a instanceof Action) {
					// Reuses the leave event's action that already has this ref name; otherwise a
					// new action is added.
					if ( ((Action) a).getRefName() != null && ((Action) a).getRefName().equals(refName)) {
						action = (Action) a;
					}
				}
			}
			if (action == null) {
		    	action = (Action) getFactory().createById(SemanticElementConstants.ACTION_SEID);
				suspendEvent.addActionElement(action);
			}
		}
	   // The ref name is set on every call, including reused actions; the shown callers pass only
	   // the enter and leave types.
	   action.setRefName(refName);
	   return suspendEvent;
	}
}
