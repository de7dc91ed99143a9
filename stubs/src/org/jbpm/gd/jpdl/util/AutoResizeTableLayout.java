/*
 * Stand-in for the process designer's table layout, written from the project's callers: a JFace
 * table layout that shares the table's width out among its columns again whenever the table is
 * resized (fixed pixel widths first, the rest by weight).
 */
package org.jbpm.gd.jpdl.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class AutoResizeTableLayout extends TableLayout {

	private final Table table;
	private final List<ColumnLayoutData> columns = new ArrayList<ColumnLayoutData>();

	public AutoResizeTableLayout(Table table) {
		this.table = table;
		table.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				resizeColumns();
			}
		});
	}

	public void addColumnData(ColumnLayoutData data) {
		columns.add(data);
		super.addColumnData(data);
	}

	private void resizeColumns() {
		int width = table.getClientArea().width;
		TableColumn[] tableColumns = table.getColumns();
		int count = Math.min(tableColumns.length, columns.size());
		int fixed = 0;
		int totalWeight = 0;
		for (int i = 0; i < count; i++) {
			if (columns.get(i) instanceof ColumnPixelData) {
				fixed += ((ColumnPixelData) columns.get(i)).width;
			} else if (columns.get(i) instanceof ColumnWeightData) {
				totalWeight += ((ColumnWeightData) columns.get(i)).weight;
			}
		}
		int free = Math.max(0, width - fixed);
		for (int i = 0; i < count; i++) {
			if (columns.get(i) instanceof ColumnPixelData) {
				tableColumns[i].setWidth(((ColumnPixelData) columns.get(i)).width);
			} else if (columns.get(i) instanceof ColumnWeightData && totalWeight > 0) {
				ColumnWeightData data = (ColumnWeightData) columns.get(i);
				tableColumns[i].setWidth(Math.max(data.minimumWidth, free * data.weight / totalWeight));
			}
		}
	}
}
