/*
 * Builds, for the inherited node-variables check, the list of variables declared on the controller
 * of a start state's task. It also returns false from both inherited name-blank hooks for every
 * start state.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement.startstate;

import com.sysavio.watchpoint.studio.validation.rules.nodeelement.NodeVariablesRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Task;
import org.jbpm.gd.jpdl.model.Variable;

public class VariablesRule extends NodeVariablesRule<StartState>
{
    @Override
    protected List<Variable> getVariables(StartState startState)
    {
        List<Variable> variables = new ArrayList<Variable>();
        Task task = startState.getTask();
        // A start state with no task, or a task with no controller or variables, yields an empty
        // list rather than null.
        Controller controller = (task != null) ? task.getController() : null;
        Variable[] controllerVariables = (controller != null) ? controller.getVariables() : null;
        if (controllerVariables != null)
        {
            for (Variable variable : controllerVariables)
            {
                // Entries are copied in array order into a new list, so changes to the list leave
                // the controller's array alone.
                variables.add(variable);
            }
        }
        return variables;
    }

    @Override
    protected boolean isValidatingNameBlank(StartState startState)
    {
        return false;
    }

    @Override
    protected boolean isValidatingMappedNameBlank(StartState startState)
    {
        return false;
    }
}
