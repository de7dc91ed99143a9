package com.sysavio.watchpoint.studio.ui.properties.nodedefinition;

import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;
import com.sysavio.watchpoint.studio.ui.util.NameValuePair;

import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.jbpm.gd.jpdl.util.AutoResizeTableLayout;

/**
 * Shows a "Constants :" label above a two-column table listing a message node container's
 * constants. Instances come only from the create factories, which build the widgets before
 * returning.
 */
public class ConstantsComposite {
	/** The widget factory, which creates the widgets correctly. */
	private FormToolkit widgetFactory;
	/** The composite in which this constants composite is created. */
	private Composite parent;

	private Label containerLabel;
	private Table constantsTable;
	private IMessageNodeContainer messageNodeContainer;
	private String[] columnTitles = null;

	/**
	 * Only the first two titles are used, so the array must hold at least two entries. The widgets
	 * exist before this returns, so setMessageNodeContainer can be called at once.
	 */
	public static ConstantsComposite create(FormToolkit widgetFactory, Composite parent, String[] columnTitles) {
		ConstantsComposite instance = new ConstantsComposite();
		instance.widgetFactory = widgetFactory;
		instance.parent = parent;
		instance.columnTitles = columnTitles;
		instance.create();
		return instance;
	}
	
	/**
	 * Uses the default column titles "Name" and "Value".
	 */
	public static ConstantsComposite create(FormToolkit widgetFactory, Composite parent) {
		return create(widgetFactory, parent, new String[]{"Name", "Value"});
	}
	
	private ConstantsComposite() {
		// Do nothing.
	}

	/**
	 * A null container leaves the table empty. A non-null one has its constants relisted in model
	 * order.
	 */
	public void setMessageNodeContainer(IMessageNodeContainer messageNodeContainer) {
		this.messageNodeContainer = messageNodeContainer;
		clearControls();
		if (messageNodeContainer!=null) {
			updateControls();
		}
	}

	private void clearControls() {
		constantsTable.removeAll();
	}

	private void updateControls() {
		refreshTable();
	}
	
	/**
	 * Creates and initializes the constants composite.
	 */
	private void create() {
		containerLabel = widgetFactory.createLabel(parent, "Constants :");
		constantsTable = widgetFactory.createTable(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		containerLabel.setLayoutData(createMessageLabelLayoutData());
		constantsTable.setLayoutData(createConstantsTableLayoutData());
		initializeConstantsTable();
	}
	/**
	 * Initializes the constants table.
	 * Shows the header and lines, and adds the name and value columns, neither of
	 * which is resizable.
	 */
	private void initializeConstantsTable() {
		constantsTable.setHeaderVisible(true);
		constantsTable.setLinesVisible(true);
		// This layout must be installed before the columns are added, because
		// initializeConstantsTableColumns casts getLayout() to TableLayout and adds column data to
		// it.
		constantsTable.setLayout(new AutoResizeTableLayout(constantsTable));
		initializeConstantsTableColumns();
	}
	
	private void initializeConstantsTableColumns() {
		// Both columns get weight 15, so they split the table width equally and cannot be resized
		// by the user.
		TableLayout tableLayout = (TableLayout)constantsTable.getLayout();
		TableColumn nameColumn = new TableColumn(constantsTable, SWT.LEFT);
		nameColumn.setText(columnTitles[0]);
		ColumnWeightData cd = new ColumnWeightData(15);
		cd.resizable = false;
		tableLayout.addColumnData(cd);
		
		TableColumn valueColumn = new TableColumn(constantsTable, SWT.LEFT);
		valueColumn.setText(columnTitles[1]);
		cd = new ColumnWeightData(15);
		cd.resizable = false;
		tableLayout.addColumnData(cd);
	}
	
	/**
	 * Creates and returns the layout data for {@link #containerLabel}.
	 * The label will be on the top. It's left aligned at x=5 and right aligned at x=-5.
	 * 
	 * @return the layout data for the message label
	 */
	private FormData createMessageLabelLayoutData() {
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 5);	
		layoutData.left = new FormAttachment(0, 5);
		layoutData.right = new FormAttachment(100, -5);
		return layoutData;
	}
	
	/**
	 * Creates and returns the layout data for {@link #constantsTable}.
	 * The composite's top is attached to the bottom of {@link #containerLabel} with an
	 * offset 5. Its left is attached to the left of the parent composite {@link #parent}
	 * with an offset 5 and its right is attached to the right of {@link #parent} with an offset -10.
	 * 
	 * @return the layout data for the constants table
	 */
	private FormData createConstantsTableLayoutData() {
		FormData layoutData = new FormData();
		// Attaches to the label, so the label must be created before this layout data; create()
		// keeps that order.
		layoutData.top = new FormAttachment(containerLabel, 5);	
		layoutData.left = new FormAttachment(0, 5);
		layoutData.right = new FormAttachment(100, -10);
		return layoutData;
	}
	
	/**
	 * Remove all of the items from the table and add them again. This is done to make
	 * sure that the order of constants in the table is the same as the order of
	 * constants in the domain model.
	 */
	private void refreshTable() {
		constantsTable.removeAll();
		// Each constant is cast to NameValuePair, so any other element type fails here.
		for (Iterator iterator = messageNodeContainer.getConstants().iterator(); iterator.hasNext();) {
			NameValuePair constant = (NameValuePair) iterator.next();
			TableItem item = new TableItem(constantsTable, SWT.NONE);
			item.setText(new String[]{constant.getName(), constant.getValue()});
		}
	}
}
