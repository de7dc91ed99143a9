package com.sysavio.watchpoint.studio.ui.editor;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The graphical viewer of the node definition diagram.
 *
 */
public abstract class NodeDefinitionGraphicalViewer extends ScrollingGraphicalViewer {

	private NodeDefinitionEditor editor;

	/**
	 * Creates the viewer for the editor.
	 * 
	 * @param editor the node definition editor.
	 */
	public NodeDefinitionGraphicalViewer(NodeDefinitionEditor editor) {
		this.editor = editor;
	}

	/**
	 * Sets the edit part factory of the viewer.
	 */
	protected abstract void initEditPartFactory();

	/**
	 * Creates the control of the viewer and shows the editor's diagram in it. The Delete key and
	 * the context menu use the editor's actions.
	 * 
	 * @param parent the parent control.
	 */
	public void initControl(Composite parent) {
		createControl(parent);
		getControl().setBackground(ColorConstants.white);
		setRootEditPart(new ScalableFreeformRootEditPart());
		KeyHandler keyHandler = new KeyHandler();
		keyHandler.put(KeyStroke.getPressed(SWT.DEL, SWT.DEL, 0),
			editor.getActionRegistry().getAction(ActionFactory.DELETE.getId()));
		setKeyHandler(new GraphicalViewerKeyHandler(this).setParent(keyHandler));
		setContextMenu(new NodeDefinitionContextMenuProvider(this, editor.getActionRegistry()));
		editor.getEditDomain().addViewer(this);
		editor.getSelectionSynchronizer().addViewer(this);
		initEditPartFactory();
		setContents(editor.getRootContainer());
	}
}
