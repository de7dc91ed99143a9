/*
 * Automatic task node that keeps its message configuration inside the generic elements of its
 * single action and its variables in the controller of its first task. The message uid is stored
 * as a "send" or "receive" element, chosen by isOutgoingMessage. Constants live under a "map"
 * element and composite keys under a "keys" element, both as "entry" children holding "key" and
 * "value" sub-elements. The handler class written to the action by getHandler depends on the
 * variables and the uid. Because of that, setUid and updateActionHandler refresh it after the uid
 * or the variables change.
 */
package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.Task;

public class AutomaticTaskNode extends AbstractTaskNode implements IMessageContainer, IDurationElement {
	private final static String VALUE_ELEMENT_NAME = "value";
	private final static String KEY_ELEMENT_NAME = "key";
	private final static String KEYS_ELEMENT_NAME = "keys";
	private final static String ENTRY_ELEMENT_NAME = "entry";
	private final static String MAP_ELEMENT_NAME = "map";
	/**
	 * Returned as-is by getCompositeKeys when non-null, instead of rebuilding the map from the
	 * action.
	 */
	private Map<String, String> keys = null;
	private String duration;
	private String taskDuration;

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		Object oldValue = this.duration;
		this.duration = duration;
		firePropertyChange("duration", oldValue, duration);
	}

	public String getTaskDuration() {
		return taskDuration;
	}

	public void setTaskDuration(String taskDuration) {
		Object oldValue = this.taskDuration;
		this.taskDuration = taskDuration;
		firePropertyChange("taskDuration", oldValue, taskDuration);
	}

	/**
	 * Returns null when there is no action, and an empty string when the action has neither a
	 * "send" nor a "receive" element. Otherwise it returns the value of the first such element.
	 */
	public String getUid() {
		Action action = getAction();
		if (action == null)
			return null;
		GenericElement uid = null;
		for (GenericElement element : action.getGenericElements()) {
			if (element.getName().equals("send") || element.getName().equals("receive")) {
				uid = element;
				break;
			}
		}
		if (uid == null)
			return "";
		return uid.getValue();
	}

	/**
	 * The value needs at least four characters, because isOutgoingMessage reads its characters at
	 * index 2 and 3. The opposite element is removed, so only one of "send" or "receive" survives.
	 * The handler class is recomputed at the end because it depends on the new uid.
	 */
	public void setUid(String value) {
		if (getAction() == null) {
			setAction(createAction());
		}
		String messageKey = isOutgoingMessage(value) ? "send" : "receive";
		String otherMessageKey = isOutgoingMessage(value) ? "receive" : "send";
		Action action = getAction();
		GenericElement msgKey = null;
		for (GenericElement element : action.getGenericElements()) {
			if (element.getName().equals(messageKey))
				msgKey = element;
			else if (element.getName().equals(otherMessageKey))
				action.removeGenericElement(element);
		}
		if (msgKey == null) {
			msgKey = createWPConfigInfoElement();
			msgKey.setName(messageKey);
			action.addGenericElement(msgKey);
		}
		msgKey.setValue(value);
		getAction().setClassName(getHandler());
	}

	/**
	 * Incoming means writable. A variable that is both readable and writable appears in this list
	 * and in getOutgoingVariables. Only the first task is consulted.
	 */
	public List<WPVariable> getIncomingVariables() {
		List<WPVariable> variables = new ArrayList<WPVariable>();
		if (getTasks().length == 0)
			return variables;
		Task task = getTasks()[0];
		for (int i = 0; i < task.getController().getVariables().length; i++) {
			WPVariable variable = (WPVariable) task.getController().getVariables()[i];
			if (variable.isWritable())
				variables.add(variable);
		}
		return variables;
	}

	public List<WPVariable> getOutgoingVariables() {
		List<WPVariable> variables = new ArrayList<WPVariable>();
		if (getTasks().length == 0)
			return variables;
		Task task = getTasks()[0];
		for (int i = 0; i < task.getController().getVariables().length; i++) {
			WPVariable variable = (WPVariable) task.getController().getVariables()[i];
			if (variable.isReadable())
				variables.add(variable);
		}
		return variables;
	}

	/**
	 * Creates the first task, with its controller, on demand so that the variable has somewhere to
	 * go.
	 */
	public void addVariable(WPVariable variable) {
		if (getTasks().length == 0)
			addTask(createTask());
		getTasks()[0].getController().addVariable(variable);
	}

	/**
	 * Removes the first variable whose mapped name matches. The task itself is dropped when its
	 * controller has no variables left, which mirrors the lazy creation in addVariable.
	 */
	public WPVariable removeVariable(String mappedName) {
		if (getTasks().length == 0)
			return null;
		Task task = getTasks()[0];
		for (int i = 0; i < task.getController().getVariables().length; i++) {
			WPVariable variable = (WPVariable) task.getController().getVariables()[i];
			if (variable.getMappedName().equals(mappedName)) {
				task.getController().removeVariable(variable);
				if (task.getController().getVariables().length == 0)
					removeTask(task);
				return variable;
			}
		}
		return null;
	}

	/**
	 * A null value removes the entry, and also the "map" element once it is empty.
	 */
	public void setConstantValue(String name, String value) {
		if (getAction() == null) {
			setAction(createAction());
		}
		setVariableValue(name, value, MAP_ELEMENT_NAME);
	}

	public String getConstantValue(String name) {
		if (getAction() == null)
			return null;
		return getVariableValue(name, MAP_ELEMENT_NAME);
	}

	public Map<String, String> getConstants() {
		return getVariables(MAP_ELEMENT_NAME);
	}

	/**
	 * Returns an empty string when there is no action, but null when the action has no matching
	 * entry.
	 */
	public String getCompositeKey(String constantName) {
		if (getAction() == null)
			return "";
		return getVariableValue(constantName, KEYS_ELEMENT_NAME);
	}

	/**
	 * Keys of the returned map are message variable names and values are composite keys, read from
	 * the inverted "keys" entries.
	 */
	public Map<String, String> getCompositeKeys() {
		if (keys != null)
			return keys;
		return getVariables(KEYS_ELEMENT_NAME);
	}

	/**
	 * Stored inverted: setCompositeKey("orderId", "K1") writes an entry with key "K1" and value
	 * "orderId". Passing null for key removes that entry.
	 */
	public void setCompositeKey(String constantName, String key) {
		if (getAction() == null) {
			setAction(createAction());
		}
		setVariableValue(constantName, key, KEYS_ELEMENT_NAME);
	}

	/**
	 * Only outgoing, that is readable, variables are checked.
	 */
	public boolean hasAttachment() {
		for (WPVariable variable : getOutgoingVariables())
			if (variable.isAttachment())
				return true;
		return false;
	}
	
	public void updateActionHandler() {
		if (getAction() == null) {
			setAction(createAction());
		}
		getAction().setClassName(getHandler());
	}

	/**
	 * Builds a fresh HashMap on each call, so entries sharing a key collapse to the last one read.
	 * An entry without a "key" or "value" child yields a null key or value.
	 */
	private Map<String, String> getVariables(String rootKey) {
		Action action = getAction();
		Map<String, String> vars = new HashMap<String, String>();
		GenericElement mapKey = null;
		if (action == null || action.getGenericElements() == null)
			return vars;
		for (GenericElement element : action.getGenericElements()) {
			if (element.getName().equals(rootKey)) {
				mapKey = element;
				break;
			}
		}
		if (mapKey == null)
			return vars;
		// Under "map" every child of the root is read, whether or not it is named "entry".
		if (MAP_ELEMENT_NAME.equals(rootKey)) {
			for (GenericElement element : mapKey.getGenericElements()) {
				vars.put(getElementProperty(element, KEY_ELEMENT_NAME), getElementProperty(element, VALUE_ELEMENT_NAME));
			}
		} else if (KEYS_ELEMENT_NAME.equals(rootKey)){ 
			// composite keys are stored inverted: the entry's value is the map key
			for (GenericElement element : mapKey.getGenericElements()) {
				vars.put(getElementProperty(element, VALUE_ELEMENT_NAME), getElementProperty(element, KEY_ELEMENT_NAME));
			}
		}
		return vars;
	}

	/**
	 * Finds or creates the root element, then matches the entry by its "key" child for constants
	 * or its "value" child for composite keys. It then deletes the entry on a null value, or
	 * creates and fills it otherwise. Callers create the action first, because a missing root is
	 * added to it.
	 */
	private void setVariableValue(String name, String value, String rootKey) {
		Action action = getAction();
		GenericElement mapKey = null;
		if (action != null && action.getGenericElements() != null) {
			for (GenericElement element : action.getGenericElements()) {
				if (element.getName().equals(rootKey)) {
					mapKey = element;
					break;
				}
			}
		}
		if (mapKey == null) {
			mapKey = createWPConfigInfoElement();
			mapKey.setName(rootKey);
			action.addGenericElement(mapKey);
		}
		GenericElement entry = null;
		for (GenericElement element : mapKey.getGenericElements()) {
			if (element.getName().equals(ENTRY_ELEMENT_NAME)
					&& ((MAP_ELEMENT_NAME.equals(rootKey) && name.equals(getElementProperty(element, KEY_ELEMENT_NAME))) || (KEYS_ELEMENT_NAME
							.equals(rootKey) && name.equals(getElementProperty(element, VALUE_ELEMENT_NAME))))) {
				entry = element;
				break;
			}
		}
		if (value == null) {
			if (entry != null)
				mapKey.removeGenericElement(entry);
			if (mapKey.getGenericElements() == null || mapKey.getGenericElements().length == 0)
				action.removeGenericElement(mapKey);
			return;
		}
		if (entry == null) {
			entry = createWPConfigInfoElement();
			entry.setName(ENTRY_ELEMENT_NAME);
			mapKey.addGenericElement(entry);
		}
		if (MAP_ELEMENT_NAME.equals(rootKey))
			setEntryElementValue(entry, name, value);
		else if (KEYS_ELEMENT_NAME.equals(rootKey))
			setEntryElementValue(entry, value, name);
	}

	/**
	 * Uses the same entry matching as setVariableValue and returns the opposite sub-element's
	 * value. It returns null when the root, the entry or that sub-element is missing.
	 */
	private String getVariableValue(String name, String rootKey) {
		Action action = getAction();
		GenericElement mapKey = null;
		if (action != null && action.getGenericElements() != null) {
			for (GenericElement element : action.getGenericElements()) {
				if (element.getName().equals(rootKey)) {
					mapKey = element;
					break;
				}
			}
		}
		if (mapKey == null)
			return null;

		for (GenericElement element : mapKey.getGenericElements()) {
			if (element.getName().equals(ENTRY_ELEMENT_NAME)) {
				if (MAP_ELEMENT_NAME.equals(rootKey) && name.equals(getElementProperty(element, KEY_ELEMENT_NAME))) {
					for (GenericElement subElement : element.getGenericElements())
						if (subElement.getName().equals(VALUE_ELEMENT_NAME))
							return subElement.getValue();
					return null;
				} else if (KEYS_ELEMENT_NAME.equals(rootKey) && name.equals(getElementProperty(element, VALUE_ELEMENT_NAME))) {
					for (GenericElement subElement : element.getGenericElements())
						if (subElement.getName().equals(KEY_ELEMENT_NAME))
							return subElement.getValue();
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Reuses existing "key" and "value" children and creates whichever is missing. The scan stops
	 * once both are found, so with duplicate children the first pair is used.
	 */
	private void setEntryElementValue(GenericElement entryKey, String keyValue, String valueValue) {
		GenericElement key = null;
		GenericElement value = null;
		for (GenericElement element : entryKey.getGenericElements()) {
			if (element.getName().equals(KEY_ELEMENT_NAME)) {
				key = element;
			} else if (element.getName().equals(VALUE_ELEMENT_NAME)) {
				value = element;
			}
			if (key != null && value != null)
				break;
		}
		if (key == null) {
			key = createWPConfigInfoElement();
			key.setName(KEY_ELEMENT_NAME);
			entryKey.addGenericElement(key);
		}
		if (key.getValue() == null || !key.getValue().equals(keyValue))
			key.setValue(keyValue);
		if (value == null) {
			value = createWPConfigInfoElement();
			value.setName(VALUE_ELEMENT_NAME);
			entryKey.addGenericElement(value);
		}
		value.setValue(valueValue);
	}

	/**
	 * Returns the value of the first child with the given name, or null if there is none.
	 */
	private String getElementProperty(GenericElement element, String name) {
		GenericElement subElement = null;
		for (GenericElement subEl : element.getGenericElements()) {
			if (subEl.getName().equals(name)) {
				subElement = subEl;
				break;
			}
		}
		if (subElement == null)
			return null;
		return subElement.getValue();
	}

	private GenericElement createWPConfigInfoElement() {
		return (GenericElement) getFactory().createById("org.jbpm.gd.jpdl.genericElement");
	}

	/**
	 * The controller is attached before the task is returned, because the variable methods call
	 * getController() on the first task without a null check.
	 */
	private Task createTask() {
		Controller controller = (Controller) getFactory().createById("org.jbpm.gd.jpdl.controller");
		Task task = (Task) getFactory().createById("org.jbpm.gd.jpdl.task");
		task.setController(controller);
		return task;
	}

	private Action createAction() {
		return (Action) getFactory().createById("org.jbpm.gd.jpdl.action");
	}

	/**
	 * An attachment on any outgoing variable wins over the uid. Without a uid of at least four
	 * characters, the action's current class name is kept, which also avoids the substring in
	 * isOutgoingMessage.
	 */
	private String getHandler() {
		String outgoingHandler = ApplicationProperties.getInstance().get("AutoTask.OutgoingHandler").toString();
		String incomingHandler = ApplicationProperties.getInstance().get("AutoTask.IncomingHandler").toString();
		String attachmentHandler = ApplicationProperties.getInstance().get("AutoTask.AttachmentHandler").toString();
		if (hasAttachment())
			return attachmentHandler;
		String uid = getUid();
		if (uid == null || uid.length() < 4)
			return getAction().getClassName();
		return (isOutgoingMessage(uid)) ? outgoingHandler : incomingHandler;
	}

	// a message is incoming when characters 2-4 of its uid are the WFS system id
	private boolean isOutgoingMessage(String uid) {
		// substring(2, 4) takes the two characters at index 2 and 3; for a uid "AB12CD" it
		// compares "12" against the configured id.
		String wfsResourceTypeId = ApplicationProperties.getInstance().get("WFS.ResourceType.SystemId").toString();
		return !uid.substring(2, 4).equals(wfsResourceTypeId);
	}
}
