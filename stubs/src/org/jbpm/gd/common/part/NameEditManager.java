/*
 * Part of the process designer stand-in, written from the project's callers: edits a name in
 * place, in a text cell over the figure's label; the text goes to the edit part's direct edit
 * policy, which makes the command.
 */
package org.jbpm.gd.common.part;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Text;

class NameEditManager extends DirectEditManager {

	private final String name;

	private NameEditManager(GraphicalEditPart part, final IFigure label, String name) {
		super(part, TextCellEditor.class, new CellEditorLocator() {
			public void relocate(CellEditor cellEditor) {
				Rectangle bounds = label.getBounds().getCopy();
				label.translateToAbsolute(bounds);
				Text text = (Text) cellEditor.getControl();
				text.setBounds(bounds.x, bounds.y, Math.max(bounds.width, 80), bounds.height + 4);
			}
		});
		this.name = name;
	}

	/** Starts editing when the part has a direct edit policy. */
	static void edit(GraphicalEditPart part, IFigure label, String name) {
		if (part.getEditPolicy(EditPolicy.DIRECT_EDIT_ROLE) != null) {
			new NameEditManager(part, label, name).show();
		}
	}

	protected void initCellEditor() {
		getCellEditor().setValue(name == null ? "" : name);
	}
}
