/*
 * Stand-in for the process designer's graphical viewer, written from the project's callers: the
 * scrolling GEF viewer of an editor's diagram. initControl builds it: control, root edit part,
 * keys (Delete) and context menu (undo, redo, delete, save) from the editor's actions, the
 * editor's edit domain and selection synchronizer, the edit part factory (initEditPartFactory,
 * which subclasses supply) and the editor's diagram as contents.
 */
package org.jbpm.gd.common.editor;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.ActionFactory;

public abstract class GraphicalViewer extends ScrollingGraphicalViewer {

	private final Editor editor;

	public GraphicalViewer(Editor editor) {
		this.editor = editor;
	}

	/** Sets the viewer's edit part factory. */
	protected abstract void initEditPartFactory();

	public void initControl(Composite parent) {
		createControl(parent);
		getControl().setBackground(ColorConstants.white);
		setRootEditPart(new ScalableFreeformRootEditPart());
		final ActionRegistry actions = editor.getActionRegistry();
		KeyHandler keys = new KeyHandler();
		keys.put(KeyStroke.getPressed(SWT.DEL, SWT.DEL, 0), actions.getAction(ActionFactory.DELETE.getId()));
		setKeyHandler(new GraphicalViewerKeyHandler(this).setParent(keys));
		setContextMenu(new ContextMenuProvider(this) {
			public void buildContextMenu(IMenuManager menu) {
				GEFActionConstants.addStandardActionGroups(menu);
				menu.appendToGroup(GEFActionConstants.GROUP_UNDO, actions.getAction(ActionFactory.UNDO.getId()));
				menu.appendToGroup(GEFActionConstants.GROUP_UNDO, actions.getAction(ActionFactory.REDO.getId()));
				IAction delete = actions.getAction(ActionFactory.DELETE.getId());
				if (delete.isEnabled()) {
					menu.appendToGroup(GEFActionConstants.GROUP_EDIT, delete);
				}
				menu.appendToGroup(GEFActionConstants.GROUP_SAVE, actions.getAction(ActionFactory.SAVE.getId()));
			}
		});
		editor.getEditDomain().addViewer(this);
		editor.getSelectionSynchronizer().addViewer(this);
		initEditPartFactory();
		setContents(editor.getRootContainer());
	}
}
