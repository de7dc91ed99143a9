/*
 * Base for a property section with two labelled tables, outgoing variables above and incoming
 * below. Call init with a toolkit first, then create to build, lay out and set up both tables;
 * subclasses supply the columns and the row contents through the abstract hooks. hookListeners and
 * unhookListeners then attach or detach this object as selection listener and a per-table
 * cell-click resolver, and updateControls reloads rows via refreshTables.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.jbpm.gd.jpdl.util.AutoResizeTableLayout;

public abstract class AbstractMessageContainerComposite implements
		SelectionListener {

	protected FormToolkit widgetFactory;
	
	protected Label outMessageLabel;
	protected Label inMessageLabel;

	protected Table outVariablesTable;
	protected Table inVariablesTable;

	/**
	 * Kept as fields so unhookListeners removes the same instances that hookListeners added; both
	 * are null until create runs.
	 */
	private WPVariableTableCellClickedResolver outResolver;
	private WPVariableTableCellClickedResolver inResolver;

	protected void init(FormToolkit toolkit) {
		widgetFactory = toolkit;
	}

	/**
	 * Both labels are created before any layout data, because the outgoing table's bottom edge is
	 * attached to the incoming label.
	 */
	protected void create(Composite container) {
		//message info title and table for sending message
		outMessageLabel = widgetFactory.createLabel(container, "Define the outgoing variables :");
		outVariablesTable = widgetFactory.createTable(container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		//message info title and table for received message
		inMessageLabel = widgetFactory.createLabel(container, "Define the incoming variables :");
		inVariablesTable = widgetFactory.createTable(container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		
		outResolver = new WPVariableTableCellClickedResolver(outVariablesTable);
		inResolver = new WPVariableTableCellClickedResolver(inVariablesTable);

		outMessageLabel.setLayoutData(createOutMessageLabelLayoutData());
		outVariablesTable.setLayoutData(createOutVariablesTableLayoutData());
		initializeOutVariablesTable();
		
		inMessageLabel.setLayoutData(createInMessageLabelLayoutData());
		inVariablesTable.setLayoutData(createInVariablesTableLayoutData());
		initializeInVariablesTable();
		
	}

	/************** SELECTION LISTENER **************/

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Does nothing here; table selections are ignored unless a subclass overrides it.
	 */
	public void widgetSelected(SelectionEvent e) {
	}

	protected void hookListeners() {
		outVariablesTable.addSelectionListener(this);
		outVariablesTable.addMouseListener(outResolver);
		inVariablesTable.addSelectionListener(this);
		inVariablesTable.addMouseListener(inResolver);
	}

	protected void unhookListeners() {
		outVariablesTable.removeSelectionListener(this);
		outVariablesTable.removeMouseListener(outResolver);
		inVariablesTable.removeSelectionListener(this);
		inVariablesTable.removeMouseListener(inResolver);
	}

	protected void clearControls() {
		outVariablesTable.removeAll();
		inVariablesTable.removeAll();
	}

	protected void updateControls() {
		refreshTables();
	}

	protected abstract void refreshTables();

	protected abstract void initializeOutTableColumns();

	protected abstract void initializeInTableColumns();

	/**
	 * Protected, unlike the incoming counterpart, so a subclass can replace this setup; the
	 * auto-resize layout is installed before the columns are added, and the table is packed after.
	 */
	protected void initializeOutVariablesTable() {

		outVariablesTable.setHeaderVisible(true);
		outVariablesTable.setLinesVisible(true);

		outVariablesTable.setLayout(new AutoResizeTableLayout(
				outVariablesTable));

		initializeOutTableColumns();

		outVariablesTable.pack();

	}
	private void initializeInVariablesTable() {

		inVariablesTable.setHeaderVisible(true);
		inVariablesTable.setLinesVisible(true);

		inVariablesTable.setLayout(new AutoResizeTableLayout(inVariablesTable));

		initializeInTableColumns();

		inVariablesTable.pack();
	}

	private FormData createOutMessageLabelLayoutData() {
		FormData employeeLabelLayoutData = new FormData();
		employeeLabelLayoutData.top = new FormAttachment(0, 5);
		employeeLabelLayoutData.left = new FormAttachment(0, 5);
		
		return employeeLabelLayoutData;
	}
	private FormData createInMessageLabelLayoutData() {
		FormData employeeLabelLayoutData = new FormData();
		// The incoming label sits a fixed 100 pixels below the container's top, while the outgoing
		// label sits 5 pixels from the top-left, so the outgoing table gets the space between
		// them.
		employeeLabelLayoutData.top = new FormAttachment(0, 100);
		employeeLabelLayoutData.left = new FormAttachment(0, 5);
		
		return employeeLabelLayoutData;
	}

	private FormData createOutVariablesTableLayoutData() {
		FormData tableFolderLayoutData = new FormData();
		// Spans from 5 pixels under its label to 5 pixels above the incoming label, and stops 50
		// pixels short of the right edge; width 400 is only the preferred width.
		tableFolderLayoutData.top = new FormAttachment(outMessageLabel, 5);
		tableFolderLayoutData.left = new FormAttachment(0, 5);
		tableFolderLayoutData.bottom = new FormAttachment(inMessageLabel, -5);
		tableFolderLayoutData.right = new FormAttachment(100, -50);
		tableFolderLayoutData.width = 400;
		
		return tableFolderLayoutData;
	}
	private FormData createInVariablesTableLayoutData() {
		FormData tableFolderLayoutData = new FormData();
		tableFolderLayoutData.top = new FormAttachment(inMessageLabel, 5);
		tableFolderLayoutData.left = new FormAttachment(0, 5);
		// Fills down to 5 pixels above the container's bottom.
		tableFolderLayoutData.bottom = new FormAttachment(100, -5);
		tableFolderLayoutData.right = new FormAttachment(100, -50);
		tableFolderLayoutData.width = 400;
		
		return tableFolderLayoutData;
	}
}
