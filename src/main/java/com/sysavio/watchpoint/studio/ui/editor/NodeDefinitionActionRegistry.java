package com.sysavio.watchpoint.studio.ui.editor;

import java.util.Iterator;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.SaveAction;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.gef.ui.actions.StackAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The actions of the node definition editor: undo and redo follow the command stack, delete the
 * selection, save the editor.
 *
 */
public class NodeDefinitionActionRegistry extends ActionRegistry {

	/**
	 * Creates the registry with the editor's actions.
	 * 
	 * @param editor the node definition editor.
	 */
	public NodeDefinitionActionRegistry(NodeDefinitionEditor editor) {
		registerAction(new UndoAction(editor));
		registerAction(new RedoAction(editor));
		registerAction(new DeleteAction((IWorkbenchPart) editor));
		registerAction(new SaveAction(editor));
	}

	/**
	 * Updates the actions that depend on the selection.
	 */
	public void updateEditPartActions() {
		for (Iterator actions = getActions(); actions.hasNext();) {
			Object action = actions.next();
			if (action instanceof SelectionAction) {
				((SelectionAction) action).update();
			}
		}
	}

	/**
	 * Updates the actions that depend on the command stack.
	 */
	public void updateStackActions() {
		for (Iterator actions = getActions(); actions.hasNext();) {
			Object action = actions.next();
			if (action instanceof StackAction) {
				((StackAction) action).update();
			}
		}
	}
}
