package com.sysavio.watchpoint.studio.ui.editor;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The context menu provider of the node definition diagram.
 *
 */
public class NodeDefinitionContextMenuProvider extends ContextMenuProvider 
{
	private NodeDefinitionActionRegistry actionRegistry;
	
    /**
     * Creates a new instance.
     * 
     * @param viewer the part view.
     * @param actionRegistry the action registry.
     */
	public NodeDefinitionContextMenuProvider(EditPartViewer viewer, NodeDefinitionActionRegistry actionRegistry) 
	{
		super(viewer);
		this.actionRegistry = actionRegistry;
	}
	
	/**
	 * This method builds the context menu.
	 * 
	 * @param menu the menu to be built.
	 */
	public void buildContextMenu(IMenuManager menu) 
	{
		// The standard groups must exist before appendToGroup is called, or the appends have no
		// target group.
		GEFActionConstants.addStandardActionGroups(menu);

		menu.appendToGroup(
			GEFActionConstants.GROUP_UNDO,
			actionRegistry.getAction(ActionFactory.UNDO.getId()));
		
		menu.appendToGroup(
			GEFActionConstants.GROUP_UNDO,
			actionRegistry.getAction(ActionFactory.REDO.getId()));

		IAction action = actionRegistry.getAction(ActionFactory.DELETE.getId());
		
		// Delete is shown only when enabled. Undo, redo and save are always appended and rely on
		// the enabled state of their actions.
		if ((action != null) && (action.isEnabled()))
			menu.appendToGroup(
				GEFActionConstants.GROUP_EDIT,
				action);

		menu.appendToGroup(
			GEFActionConstants.GROUP_SAVE,
			actionRegistry.getAction(ActionFactory.SAVE.getId()));
	}
}
