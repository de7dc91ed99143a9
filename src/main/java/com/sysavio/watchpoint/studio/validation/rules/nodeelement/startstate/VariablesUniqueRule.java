/*
 * Collects, as a new list, the variables declared on the controller of a start state's task, for
 * the inherited uniqueness check over node variables.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement.startstate;

import com.sysavio.watchpoint.studio.validation.rules.nodeelement.NodeVariablesUniqueRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Task;
import org.jbpm.gd.jpdl.model.Variable;

public class VariablesUniqueRule extends NodeVariablesUniqueRule<StartState>
{
    @Override
    protected List<Variable> getVariables(StartState startState)
    {
        List<Variable> variables = new ArrayList<Variable>();
        Task task = startState.getTask();
        // Each missing link from task to controller to variables gives null and leaves the
        // returned list empty, never null.
        Controller controller = (task != null) ? task.getController() : null;
        Variable[] controllerVariables = (controller != null) ? controller.getVariables() : null;
        if (controllerVariables != null)
        {
            for (Variable variable : controllerVariables)
            {
                // Duplicate entries are kept as they appear, in array order.
                variables.add(variable);
            }
        }
        return variables;
    }
}
