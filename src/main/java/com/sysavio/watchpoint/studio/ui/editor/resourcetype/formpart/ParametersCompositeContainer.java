/*
 * Builds and drives an editable two-column SWT table of parameter name/value pairs, with Add, Edit
 * and Remove buttons beside it. setInput stores the map and the edit flag, fills the table in
 * ParameterNameComparator order and sets the button states. From then on the table rows are the
 * working copy, and getParameters builds a fresh map from them. Button clicks go through
 * ButtonSelectionListener to addParameter, editParameter or removeParameter, which use a
 * ResourceTypeParameterDialog checked against the names now in the table, keep the rows sorted and
 * mark the owning form part dirty.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog.ResourceTypeParameterDialog;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog.ResourceTypeParameterNameValidator;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog.ResourceTypeParameterValueValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This class contains all UI controls for the user to manage the
 * parameter name/value pairs.
 */
class ParametersCompositeContainer {

	/**
	 * May be null, in which case markFormPartDirty does nothing.
	 */
	AbstractFormPart formPart = null;

	Composite parametersComposite = null;
	
	Table parameterTable = null;
	TableColumn nameColumn = null;
	TableColumn valueColumn = null;

	Composite buttonComposite;
	Button addButton = null;
	Button removeButton = null;
	Button editButton = null;

	/**
	 * Read only by populateData; edits change the table rows, never this map.
	 */
	private Map<String,String> parameters = null;
	/**
	 * Starts true until setInput is called; while false, updateButtonStatus returns early and
	 * leaves the buttons as setWidgetPermissions set them.
	 */
	private boolean isEditable = true;
	
	private IEditorPart editorPart = null;

	
	/**
	 * Builds every widget at once, so the fields are ready before any other call; the given
	 * composite gets a new GridLayout and also supplies the dialog's shell.
	 */
	public ParametersCompositeContainer(IEditorPart editorPart, AbstractFormPart formPart, FormToolkit toolkit, Composite parametersComposite) {

		this.editorPart = editorPart;
		this.formPart = formPart;
		this.parametersComposite = parametersComposite;
		initialize(toolkit, parametersComposite);
	}

	
	/**
	 * Return an map that contains the parameters currently contained
	 * in the parameters table.
	 * @return
	 */
	public Map<String,String> getParameters() {

		// Rebuilt from the rows on each call; if two rows share a name, the later row's value
		// wins.
		Map<String,String> parameters = new HashMap<String,String>();
		int itemCount = parameterTable.getItemCount();
		for(int i = 0; i < itemCount; i++) {
			TableItem tableItem = parameterTable.getItem(i);
			parameters.put(tableItem.getText(0), tableItem.getText(1));
		}

		return parameters;
	}
	
	
	/**
	 * Enable/disable this controls section.
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		
		parameterTable.setEnabled(enabled);
		addButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		editButton.setEnabled(enabled);
		// Enabling re-applies isEditable and the selection, so a read-only input keeps its buttons
		// disabled; disabling re-applies nothing.
		if(enabled) setWidgetPermissions();
	}

	
	private void initialize(FormToolkit toolkit, Composite parent) {

		// The table is created before the button composite so it takes the left cell of the
		// two-column grid.
		initializeTable(toolkit, parent);

		// Add buttons are in a separate composite
		buttonComposite = toolkit.createComposite(parent);
		toolkit.paintBordersFor(buttonComposite);

		addButton = toolkit.createButton(buttonComposite, "Add...", SWT.PUSH);
		editButton = toolkit.createButton(buttonComposite, "Edit...", SWT.PUSH);
		removeButton = toolkit.createButton(buttonComposite, "Remove", SWT.PUSH);
		addButton.addSelectionListener(new ButtonSelectionListener());
		editButton.addSelectionListener(new ButtonSelectionListener());
		removeButton.addSelectionListener(new ButtonSelectionListener());

		initializeLayouts(parent);
		// At this point nothing is selected and isEditable is true, so only Add starts enabled.
		updateButtonStatus();

	}


	/**
	 * Creates the names/values table.
	 * @param toolkit
	 */
	protected void initializeTable(FormToolkit toolkit, Composite parent) {

		// SWT.SINGLE means getSelectionIndex names the one selected row, or -1 when there is none.
		parameterTable = toolkit.createTable(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		
		nameColumn = new TableColumn(parameterTable, SWT.LEFT, 0);
		nameColumn.setText("Parameter Name");
		nameColumn.setToolTipText("Parameter Name");
		nameColumn.setResizable(false);
		nameColumn.setMoveable(false);
		nameColumn.setWidth(130);

		valueColumn = new TableColumn(parameterTable, SWT.LEFT, 1);
		valueColumn.setText("Parameter Value");
		valueColumn.setToolTipText("Parameter Value");
		valueColumn.setResizable(false);
		valueColumn.setMoveable(false);
		valueColumn.setWidth(200);


		parameterTable.setHeaderVisible(true);
		// The sort column and direction only draw the header indicator; row order comes from
		// populateData and insertParameterInTable.
		parameterTable.setSortColumn(nameColumn);
		parameterTable.setSortDirection(SWT.DOWN);
		parameterTable.setTopIndex(0);
		parameterTable.setLinesVisible(true);

		parameterTable.addSelectionListener(new TableSelectionListener());

	}


	protected void initializeLayouts(Composite parent) {

		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth=0;
		layout.marginHeight=0;
		parent.setLayout(layout);

		GridData data = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		// Fixes the table height at 85 pixels instead of letting it grow with its rows.
		data.heightHint = 85;
		parameterTable.setLayoutData(data);

		data = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true);
		buttonComposite.setLayoutData(data);
		RowLayout buttonLayout = new RowLayout(SWT.VERTICAL);
		buttonLayout.fill = true;
		// With fill true and pack false, all three buttons get the same size.
		buttonLayout.pack = false;
		buttonLayout.marginBottom = 0;
		buttonLayout.marginTop = 0;
		buttonLayout.marginRight = 2;
		buttonLayout.marginLeft = 2;
		buttonLayout.spacing = 5;
		buttonComposite.setLayout(buttonLayout);
		addButton.setLayoutData(new RowData());
		editButton.setLayoutData(new RowData());
		removeButton.setLayoutData(new RowData());

	}


	/**
	 * Does not mark the form part dirty, so loading input alone never creates unsaved changes.
	 */
	public void setInput(Map<String,String> parameters, boolean isEditable) {
		
		this.parameters = parameters;
		this.isEditable = isEditable;
		populateData();
		setWidgetPermissions();
	}


	/**
	 * Populates the table containing the parameter name/value
	 * pairs.
	 */
	protected void populateData() {
		
		// Painting is suspended while the rows are rebuilt; the finally block turns it back on
		// even if filling fails.
		parameterTable.setRedraw(false);
		try {
			parameterTable.removeAll();
			
			if(parameters != null) {
				List<String> keys = new ArrayList<String>(parameters.keySet());
				// Sorting uses the keys as given, before the trim below.
				Collections.sort(keys, new ParameterNameComparator());
				for(String key: keys) {
					String value = parameters.get(key);					
					// Null keys and values become empty strings so every cell gets a string.
					key = key != null ? key.trim() : "";
					value = value != null ? value : ""; 
					TableItem tableItem = new TableItem(parameterTable, SWT.NONE);
					tableItem.setText(new String[] { key, value });			
				}
			}
		} finally {
			parameterTable.setRedraw(true);			
		}			
		
	}


	protected void setWidgetPermissions() {
			
		addButton.setEnabled(isEditable);
		editButton.setEnabled(isEditable);
		removeButton.setEnabled(isEditable);
		// Narrows Edit and Remove to whether a row is selected when the input is editable.
		updateButtonStatus();
	}


	protected void updateButtonStatus() {

		if(!isEditable) return;

		boolean hasSelection = parameterTable.getSelectionIndex() != -1;

		editButton.setEnabled(hasSelection);
		removeButton.setEnabled(hasSelection);

	}


	protected void addParameter() {

		ResourceTypeParameterDialog dialog = createParameterDialog(null, null);
		int result = dialog.open();
		// On cancel the table is untouched and nothing is marked dirty.
		if(result == ResourceTypeParameterDialog.OK) {
			insertParameterInTable(dialog.getParameterName(), dialog.getParameterValue());
			markFormPartDirty();
		}

	}


	protected void editParameter() {

		int selectionIndex = parameterTable.getSelectionIndex();
		if(selectionIndex != -1) {

			TableItem tableItem = parameterTable.getItem(selectionIndex);
			String parameterName = tableItem.getText(0);
			String parameterValue = tableItem.getText(1);

			ResourceTypeParameterDialog dialog = createParameterDialog(parameterName, parameterValue);
			int result = dialog.open();
			if(result == ResourceTypeParameterDialog.OK) {

				String newParameterName = dialog.getParameterName();
				String newParameterValue = dialog.getParameterValue();

				// An unchanged name and value leave the table alone and skip marking dirty.
				if(parameterName.equals(newParameterName) &&
						parameterValue.equals(newParameterValue)) {
					return;
				}
				// The same name keeps the row in place; a new name needs remove-and-reinsert so
				// the sorted order holds and the new row is selected.
				if(parameterName.equals(newParameterName)) {
					tableItem.setText(1, newParameterValue);
				} else {
					parameterTable.remove(selectionIndex);
					insertParameterInTable(newParameterName, newParameterValue);
				}
				markFormPartDirty();
			}
		}

	}


	protected void removeParameter() {

		int selectionIndex = parameterTable.getSelectionIndex();
		if(selectionIndex != -1) {
			parameterTable.remove(selectionIndex);

			int remainingItemCount = parameterTable.getItemCount();
			// Moves the selection back when the last row was removed: with 3 rows, removing index
			// 2 leaves 2 and selects index 1; removing the only row gives -1, nothing is selected
			// and Edit/Remove become disabled.
			if(selectionIndex >= remainingItemCount) {
				selectionIndex = remainingItemCount - 1;
			}
			
			parameterTable.select(selectionIndex);
			updateButtonStatus();
			markFormPartDirty();
		}

	}


	private ResourceTypeParameterDialog createParameterDialog(String parameterName, String parameterValue) {

		ResourceTypeParameterDialog dialog = null;

		Shell shell = null;
		shell = parametersComposite.getShell();

		String pluginID = editorPart.getSite().getPluginId();
		dialog = new ResourceTypeParameterDialog(shell, pluginID, parameterName, parameterValue);
		Set<String> existingParameterNames = getParameterNames();
		// The names include the row being edited; that row's own name is passed too, or null when
		// adding.
		dialog.setParameterNameValidator(new ResourceTypeParameterNameValidator(existingParameterNames, parameterName));
		dialog.setParameterValueValidator(new ResourceTypeParameterValueValidator());

		return dialog;
	}


	/**
	 * Names are taken exactly as shown in column 0.
	 */
	private Set<String> getParameterNames() {

		Set<String> parameterNames = new HashSet<String>();
		for(int i = 0; i < parameterTable.getItemCount(); i++) {
			TableItem item = parameterTable.getItem(i);
			parameterNames.add(item.getText(0));
		}
		return parameterNames;
	}


	/**
	 * Inserts the name/value pair in the table, keeping the names sorted
	 * alphabetically.
	 * @param name
	 * @param value
	 */
	private void insertParameterInTable(String name, String value) {

		// Insert the new name/value pair in order
		int insertPosition = parameterTable.getItemCount();
		// Picks the first row whose name sorts after the new one, ignoring case first and then by
		// case. Example: rows "alpha", "Beta", "gamma" and new name "beta": "Beta" ties ignoring
		// case but "Beta".compareTo("beta") is negative, so the scan goes on and stops at "gamma",
		// giving index 2. With no match the row is appended.
		for(int i = 0; i < parameterTable.getItemCount(); i++) {
			TableItem tableItem = parameterTable.getItem(i);
			String currentName = tableItem.getText(0);
			if(currentName.compareToIgnoreCase(name) > 0 ||
					currentName.compareToIgnoreCase(name) == 0 && currentName.compareTo(name) > 0) {
				insertPosition = i;
				break;
			}
		}
		TableItem item = new TableItem(parameterTable, SWT.NONE, insertPosition);
		item.setText(new String[] { name, value });
		// Selecting the new row and updating the buttons enables Edit and Remove for it.
		parameterTable.select(insertPosition);
		updateButtonStatus();

	}


	private void markFormPartDirty() {

		// Only calls markDirty when the part is not already dirty.
		if(formPart != null && !formPart.isDirty()) {
			formPart.markDirty();
		}
	}


	private class ButtonSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent event) {
			// Matches on the event's source, since each button has its own listener instance.
			if(event.getSource() == addButton) {
				addParameter();
			} else if(event.getSource() == editButton) {
				editParameter();
			} else if(event.getSource() == removeButton) {
				removeParameter();
			}
		}

	}


	private class TableSelectionListener extends SelectionAdapter {

		/**
		 * Double-click or Enter only refreshes the button states, just like a plain selection.
		 */
		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
			updateButtonStatus();
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			updateButtonStatus();
		}

	}


	/**
	 * Comparator to sort the parameter names but in a case
	 * insensitive manner.
	 */
	private class ParameterNameComparator implements Comparator<String> {

		/**
		 * Compares the characters of the shorter length ignoring case and returns the lowercase
		 * difference at the first mismatch. Otherwise the shorter string comes first, and equal
		 * lengths fall back to a case-sensitive compareTo. Examples: "abc" vs "ABD" gives 'c'-'d'
		 * = -1; "ab" vs "ABC" gives -1; "Ab" vs "ab" gives 'A'-'a' = -32.
		 */
		public int compare(String o1, String o2) {

			int len1 = o1.length();
			int len2 = o2.length();
			int n = Math.min(len1, len2);

			int i = 0;
			int j = 0;

			// Runs exactly min(len1, len2) times, with i and j moving together.
			while(n-- != 0) {
				char c1 = o1.charAt(i);
				char c2 = o2.charAt(j);
				if(c1 != c2) {
					c1 = Character.toUpperCase(c1);
					c2 = Character.toUpperCase(c2);
					if(c1 != c2) {
						c1 = Character.toLowerCase(c1);
						c2 = Character.toLowerCase(c2);
						if(c1 != c2) {
							return c1 - c2;
						}
					}
				}
				i++;
				j++;
			}
			
			int difference = len1 - len2;
			if(difference == 0) {
				difference = o1.compareTo(o2);
			}
			
			return difference;
		}
	}

}
