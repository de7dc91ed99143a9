/*
 * Fixes the container type to WorkflowTemplate, for a node definition used directly inside a
 * workflow template.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

public class TemplateNodeDefinitionInstance extends NodeDefinitionInstance<WorkflowTemplate>
{
	public TemplateNodeDefinitionInstance(NodeDefinition nodeInstance, WorkflowTemplate container)
	{
		super(nodeInstance, container);
	}		
}
