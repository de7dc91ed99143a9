/*
 * Supplies the inherited allowed-node-types check for workflow template graphs with the node
 * classes a template may contain.
 */
package com.sysavio.watchpoint.studio.validation.rules.template.graph;

import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPEndState;
import com.sysavio.watchpoint.studio.validation.graph.WorkflowTemplateGraph;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph.AllowedNodeTypesRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.Join;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.StartState;

/**
 * See {@link AllowedNodeTypesRule}
 *
 */
public class AllowedTemplateNodeTypesRule extends AllowedNodeTypesRule<WorkflowTemplateGraph> {

    @Override
    protected List<Class<? extends NodeElement>> getAllowedNodeTypes() {
        // A new list is built on every call, so a caller that changes it cannot affect later
        // calls.
        List<Class<? extends NodeElement>> allowed = new ArrayList<Class<? extends NodeElement>>();
        // There are eight classes: the start and end states, decision, node definition, automatic
        // and manual task nodes, fork and join.
        allowed.add(StartState.class);
        allowed.add(WPEndState.class);
        allowed.add(Decision.class);
        allowed.add(NodeDefinition.class);
        allowed.add(AutomaticTaskNode.class);
        allowed.add(ManualTaskNode.class);
        allowed.add(Fork.class);
        allowed.add(Join.class);

        return allowed;
    }
}
