/*
 * Shows one protection key as a row of an SWT table and edits its name through a combo placed over
 * the row's second column. The constructor creates the table row first and the combo second,
 * because the combo's table editor is bound to that row. The combo's list holds the protection key
 * name that a resource-group service returns for each resource group named by elements of the
 * editor's node container. Focus loss and Enter write the combo's text into the key and copy the
 * key's name into the row. Disposing the row disposes the combo and, through the combo, its table
 * editor.
 */
package com.sysavio.watchpoint.studio.ui.properties.template;

import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement;
import com.sysavio.watchpoint.studio.ui.model.ProtectionKey;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class ProtectionKeyTableItemWrapper implements DisposeListener,
		SelectionListener, FocusListener {

	protected TableItem tableItem;
	protected CCombo nameCombo;

	/**
	 * The model object edited by this row; the focus and selection handlers read and write its
	 * name.
	 */
	protected ProtectionKey protectionKey;
	/**
	 * Owning composite; it is told to enable its remove button when the combo gets focus.
	 */
	protected PKContainerConfigurationComposite parent;
	private AbstractPropertySection parentPropertySection;

	/**
	 * Cancels editing when the combo loses focus and stores the upper-cased
	 * name.
	 */
	public void focusLost(FocusEvent e) {
		if (e.widget == nameCombo) {
			// Upper-casing here means a name typed as "pk_a" is stored and shown as "PK_A".
			String pkName = nameCombo.getText().toUpperCase();
			protectionKey.setName(pkName);
			nameCombo.setText(pkName);
		}

		cancelEditing();
	}

	public void focusGained(FocusEvent e) {
		if (e.widget == nameCombo) {
			// Selecting the row keeps the table selection in step with the combo being edited, so
			// an action on the selected row applies to this key.
			tableItem.getParent().setSelection(tableItem);
			parent.setRemoveButtonEnable(true);
		}
	}

	/**
	 * Applies the currently entered value of the <code>CCombo</code>.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		if (e.widget == nameCombo) {
			// Enter stores the text as typed and then refreshes the row text from the key.
			protectionKey.setName(nameCombo.getText());
			applyName();
		}
	}

	public void widgetSelected(SelectionEvent e) {
	}

	/**
	 * Removes the listeners from the combo and disposes it.
	 */
	public void widgetDisposed(DisposeEvent e) {
		// The guard keeps a second dispose event, or one that arrives after the combo is gone,
		// from touching a disposed widget.
		if (nameCombo != null && !nameCombo.isDisposed()) {
			nameCombo.removeSelectionListener(this);
			nameCombo.removeFocusListener(this);
			nameCombo.dispose();
		}
	}

	public TableItem getTableItem() {
		return tableItem;
	}

	public ProtectionKey getProtectionKey() {
		return protectionKey;
	}

	/**
	 * Activates the edit for the specified column.
	 * 
	 * @param column
	 *            the column index
	 */
	public void editCell(int column) {
		// Only column 1, the name column, is editable; any other index is ignored.
		if (column == 1) {
			editName();
		}
	}

	public ProtectionKeyTableItemWrapper(
			AbstractPropertySection parentPropertySection,
			PKContainerConfigurationComposite parent, Table table,
			ProtectionKey protectionKey) {

		this.protectionKey = protectionKey;
		this.parent = parent;

		this.parentPropertySection = parentPropertySection;

		// Order matters: createCombo binds its editor to the tableItem field, and
		// initializeTableItem is what sets that field.
		initializeTableItem(table);
		initializeNameCombo(table);
	}

	protected void initializeTableItem(Table table) {
		tableItem = new TableItem(table, SWT.NONE);
		tableItem.addDisposeListener(this);
		// Storing the wrapper as the item's data lets code that holds only the TableItem get back
		// to this wrapper and its key.
		tableItem.setData(this);
	}

	protected void initializeNameCombo(Table table) {
		nameCombo = createCombo(table, 1);
		// At most 50 characters can be typed into the name.
		nameCombo.setTextLimit(50);

		FormData layoutData = new FormData();
		layoutData.width = 85;
		nameCombo.setLayoutData(layoutData);
		nameCombo.addSelectionListener(this);
		nameCombo.addFocusListener(this);
		nameCombo.setText(getName());
		// Editable text lets the user type a name that is not among the listed keys.
		nameCombo.setEditable(true);

		fillProtectionKeyCombo();

		// When no list entry matched the key's name, the name is set again so the field still
		// shows the stored value.
		if (nameCombo.getSelectionIndex() == -1) {
			nameCombo.setText(getName());
		}
	}

	protected CCombo createCombo(Table table, int column) {
		// The TableEditor keeps the combo positioned over the given cell; grabHorizontal, set
		// below, stretches the combo to the cell's width.
		final TableEditor editor = new TableEditor(table);

		CCombo combo = new CCombo(table, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		combo.pack();
		// Disposing the combo also disposes its editor, so the editor never outlives the widget it
		// positions.
		combo.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				editor.dispose();
			}
		});

		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;

		editor.setEditor(combo, tableItem, column);

		return combo;
	}

	protected void editName() {
		nameCombo.setVisible(true);
		nameCombo.setText(getName());
		nameCombo.setFocus();
	}

	/**
	 * Ends editing by writing the current name into the table item.
	 */
	protected void cancelEditing() {
		applyName();
	}

	protected void applyName() {
		if (nameCombo == null)
			return;

		// Column 1 holds the name; getName turns a null name into an empty string, because SWT's
		// setText does not accept null.
		tableItem.setText(1, getName());
	}

	protected String getName() {
		return protectionKey.getName() == null ? "" : protectionKey.getName();
	}

	private void fillProtectionKeyCombo() {
		IResourceGroupService rgService = ServiceFactory.createFactory()
				.createResourceGroupService();

		int count = 0;
		// Each key name is added only once, and the order follows the iteration of a HashSet.
		// count grows only after an add, so it equals the index of the entry just added, and that
		// index is selected when the name equals the key's current name. Example: the names "A",
		// "A", "B" add "A" at index 0 and "B" at index 1.
		for (String resourceGroup : getResourceGroups()) {
			com.sysavio.watchpoint.studio.dto.ProtectionKey pk = rgService
					.getProtectionKeyByResourceGroupName(resourceGroup);

			String pkName = pk.getName();
			if (arrayContains(nameCombo.getItems(), pkName))
				continue;
			nameCombo.add(pkName);

			if (pkName.equals(protectionKey.getName()))
				nameCombo.select(count);

			++count;
		}
	}

	private Set<String> getResourceGroups() {
		Set<String> resourceGroups = new HashSet<String>();
		NodeElementContainer container = Utility
				.getNodeElementContainer(parentPropertySection.getPart());

		// Without a node element container there are no groups to list, so an unchecked
		// UIException is raised.
		if (container == null)
			throw new UIException(
					"Current editor does not have a node element container associated with it.");

		for (NodeElement ne : container.getNodeElements())
			if (ne instanceof IResourceGroupElement) {
				ResourceGroup rg = ((IResourceGroupElement) ne)
						.getResourceGroup();

				// Null, empty and blank group names are skipped, and the set keeps each name only
				// once.
				if (rg != null && rg.getName() != null
						&& !rg.getName().trim().equals(""))
					resourceGroups.add(((IResourceGroupElement) ne)
							.getResourceGroup().getName());
			}

		return resourceGroups;
	}

	/**
	 * Linear scan that keeps a key name from being added twice; equals is called on each element,
	 * so the elements must be non-null.
	 */
	private boolean arrayContains(String[] a, String val) {
		for (String s : a)
			if (s.equals(val))
				return true;

		return false;
	}

}
