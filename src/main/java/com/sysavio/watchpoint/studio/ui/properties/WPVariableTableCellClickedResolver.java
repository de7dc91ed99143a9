package com.sysavio.watchpoint.studio.ui.properties;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Finds the variable table cell under a mouse click and asks the variable's
 * table item wrapper to edit that cell.
 */
public class WPVariableTableCellClickedResolver extends MouseAdapter {

	private Table table;

	public WPVariableTableCellClickedResolver(Table table) {
		this.table = table;
	}

	public void mouseDown(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		TableItem item = table.getItem(point);
		// Rows without a wrapper (set by AbstractVariableTableItemWrapper) are not editable.
		if (item == null || !(item.getData() instanceof AbstractVariableTableItemWrapper)) {
			return;
		}
		for (int column = 0; column < table.getColumnCount(); column++) {
			if (item.getBounds(column).contains(point)) {
				((AbstractVariableTableItemWrapper) item.getData()).editCell(column);
				return;
			}
		}
	}

}
