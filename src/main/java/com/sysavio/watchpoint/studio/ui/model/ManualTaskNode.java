/*
 * Stores a manual task node's variables on the controller of the node's first task, so adding,
 * listing and removing all read and write that one controller. With no tasks, adding or removing
 * throws StudioRuntimeException, while listing returns an empty list. Resource type is not
 * supported here, and asking for it always throws.
 */
package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.Task;
import org.jbpm.gd.jpdl.model.Variable;

public class ManualTaskNode extends AbstractTaskNode implements IHumanResourceTypeElement, IWPVariableContainer {
	public long getResourceType() {
        throw new StudioRuntimeException("Operation not supported.");
	}

	public void addVariable(WPVariable v) {
        // Only ts[0] is used; the controllers of any further tasks are ignored.
        Task ts[] = getTasks();
        if (ts == null || ts.length == 0) {
        	throw new StudioRuntimeException("No task found");
        }
        Task controllerTask = ts[0];
        Controller controller = controllerTask.getController();
        controller.addVariable(v);
	}

	public List<WPVariable> getVariables() {
		// A fresh list is returned, so callers editing it do not change the controller's
		// variables; each Variable held by the controller is cast to WPVariable.
		List<WPVariable> variables = new ArrayList<WPVariable>();
		Task ts[] = getTasks();
		if (ts == null || ts.length <= 0) {
			return variables;
		}
		Task controllerTask = ts[0];
		Controller controller = controllerTask.getController();
		Variable[] controllerVariables = controller.getVariables();
		if (controllerVariables == null || controllerVariables.length <= 0) {
			return variables;
		} 
		for (Variable controllerVar : controllerVariables) {
			variables.add((WPVariable) controllerVar);
		}
		return variables;
	}

	public WPVariable removeVariable(String name) {
	    Task ts[] = getTasks();
	    if (ts == null || ts.length == 0) {
	    	throw new StudioRuntimeException("No task found");
	    }
	    Task controllerTask = ts[0];
	    Controller controller = controllerTask.getController();
	    Variable[] variables = controller.getVariables();
	    if (variables == null || variables.length <= 0) {
	    	return null;
	    }
	    // Matching is by exact name, and only the first match is removed; a variable with a null
	    // name never matches.
	    Variable removedVariable = null;
	    for (Variable repoVar : variables) {
	    	String varName = repoVar.getName();
	    	if (varName != null && varName.equals(name)) {
	    		removedVariable = repoVar;
	    		break;
	    	}
	    }
	    if (removedVariable != null) {
	    	controllerTask.getController().removeVariable(removedVariable);
	    }
	    // Null when the controller holds no variables or none has this name.
	    return (WPVariable) removedVariable;
	}
}
