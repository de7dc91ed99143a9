package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.actionconfig.ActionClassConfiguration;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionConfigurationManager;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionVariableConfiguration;
import com.sysavio.watchpoint.studio.ui.model.AbstractTaskNode;
import com.sysavio.watchpoint.studio.ui.properties.template.ArgumentTableItemWrapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.util.AutoResizeTableLayout;

/**
 * Editor for a task node's action: a class name combo and a name/value argument table. The
 * arguments map is the working copy that both the table rows and the action's generic elements are
 * rebuilt from. The LinkedHashMap keeps rows in insertion order.
 */
public class TaskNodeActionElementComposite implements SelectionListener, FocusListener {

	private AbstractTaskNode taskNode;
	private Composite parent;
	private TabbedPropertySheetWidgetFactory widgetFactory;
	
	private Label classNameLabel;
	private Label argumentsLabel;
	private CCombo classNameCombo; 
	private Table argumentsTable;
	private Button addButton;
	private Button removeButton;
	private Map<String, String> arguments;
	
	private static final String DEFAULT_CLASS_NAME = "";
	private static final String CLASS_NAME_LABEL = "Class Name: ";
	private static final String ARGUMENTS_LABEL = "Arguments: ";
	private static final String[] COLUMN_TITLES = {"Name", "Value"};
	
	public TaskNodeActionElementComposite(Composite parent, TabbedPropertySheetWidgetFactory widgetFactory){
		this.parent = parent;
		this.widgetFactory = widgetFactory;
		createControls();
	}
	
	private void createControls(){
		arguments = new LinkedHashMap<String, String>();
		
		/* Create UI Components */
		create();
		
		/* Initialize Argument Table */
		initializeArgumentsTable();
	}
	
	private void create(){
		Composite compositeRef = widgetFactory.createFlatFormComposite(parent);
		
		/* Create Class Name Label */
		classNameLabel = new Label(compositeRef, SWT.NONE);
		classNameLabel.setText(CLASS_NAME_LABEL);
		classNameLabel.setLayoutData(createClassLabelLayoutData());
		classNameLabel.setBackground(ColorConstants.white);
		classNameLabel.pack();
		
		/* Create Class Names Combo Box */
		classNameCombo = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
		classNameCombo.setLayoutData(createClassNameLayoutData(0, 85, 320));
		classNameCombo.setItems(getConfiguredClassNames());
		// This runs after setItems, which replaces the whole item list. Index 0 puts the empty
		// entry ahead of the configured class names.
		classNameCombo.add(DEFAULT_CLASS_NAME, 0);
		classNameCombo.setEditable(true);
		// Text typed into the combo reaches the action only through focusLost.
		classNameCombo.addFocusListener(this);
		classNameCombo.pack();
		
		/* Create Arguments Label */
		argumentsLabel = new Label(compositeRef, SWT.NONE);
		argumentsLabel.setText(ARGUMENTS_LABEL);
		argumentsLabel.setLayoutData(createArgumentLabelLayoutData());
		argumentsLabel.setBackground(ColorConstants.white);
		argumentsLabel.pack();

		/* Create Arguments Table */
		argumentsTable = widgetFactory.createTable(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		argumentsTable.setLayoutData(createArgumentsTableLayoutData());
		argumentsTable.addSelectionListener(this);
		argumentsTable.pack();
		
		/* Create Add Button */
		addButton = widgetFactory.createButton(parent, "Add", SWT.PUSH);
		/* Create Remove Button */
		removeButton = widgetFactory.createButton(parent, "Remove", SWT.PUSH);
		
		addButton.setLayoutData(createAddButtonLayoutData());
		addButton.addSelectionListener(this);
		
		removeButton.setLayoutData(createRemoveButtonLayoutData());
		removeButton.addSelectionListener(this);
	}
	
	/**
	 * Sets the TaskNode this composite is currently mapped to
	 * @param node
	 */
	public void setTaskNode(AbstractTaskNode node){
		// The same node again is a no-op, so the table is not rebuilt on every refresh of the
		// section.
		if(taskNode == node){
			return;
		}
		/* Unhook any currently hooked listeners prior to
		 * clearing controls.
		 */
		unhookListeners();
		clearControls();
		
		taskNode = node;
		
		// A null node leaves the controls cleared and the selection listeners unhooked.
		if(taskNode != null){
			updateControls();
			hookListeners();
		}
	}
	
	/**
	 * Returns the TaskNode this composite is currently mapped to
	 * @return
	 */
	public AbstractTaskNode getTaskNode(){
		return this.taskNode;
	}
	
	/**
	 * Gets action currently selected for TaskNode or null of no action associated.
	 * @return
	 */
	private Action getAction(){
		return (taskNode != null) ? taskNode.getAction() : null;
	}

	/**
	 * Hooks listeners
	 */
	private void hookListeners(){
        // Paired with unhookListeners, which setTaskNode always calls before this.
        classNameCombo.addSelectionListener(this);
        removeButton.addSelectionListener(this);
        argumentsTable.addSelectionListener(this);
	}
	
	private void unhookListeners(){
        classNameCombo.removeSelectionListener(this);
        removeButton.removeSelectionListener(this);
        argumentsTable.removeSelectionListener(this);
	}
	
	private void updateControls(){
        // Only called from setTaskNode after the null check, so taskNode is set.
        Action action = taskNode.getAction();
        if(action != null){
            if(action.getClassName() != null) {
            	classNameCombo.setText(action.getClassName());
            }

	        GenericElement[] genericElements = action.getGenericElements();
	        // Rebuilt from the action's generic elements in their order. A duplicate name keeps
	        // the last value.
	        arguments = new LinkedHashMap<String, String>();
	        for(GenericElement element : genericElements){
	        	arguments.put(element.getName(), element.getValue());
	        }
	        
	        List<ActionVariableConfiguration> argumentNames = getArgumentNames(action.getClassName());
	        // For a configured class the rows are read-only and Add and Remove are disabled.
	        // Otherwise the rows are editable and Add is enabled. Remove stays as clearControls
	        // left it.
	        if(argumentNames != null && argumentNames.size() > 0){
		        refreshTable(false);
	        	setAddButtonEnable(false);
		        setRemoveButtonEnable(false);
	        } else {
		        refreshTable(true);
	        	setAddButtonEnable(true);
	        }
        } else {
        	// A node without an action gets a new empty one, so later edits have an action to
        	// write to. The controls stay cleared.
        	Action newAction = createAction();
        	taskNode.setAction(newAction);
        }
	}
	
	/**
	 * Clears UI controls
	 */
	private void clearControls(){
		classNameCombo.setText(DEFAULT_CLASS_NAME);
		arguments = new LinkedHashMap<String, String>();
		argumentsTable.removeAll();
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
	}
	
	/**
	 * Rebuilds both the table and the action's generic elements from the arguments map, keeping
	 * the three in step. Fresh elements are created rather than reusing the removed ones.
	 */
	private void refreshTable(boolean isEditable){
      /* Clear the table first */
      argumentsTable.removeAll();
      
      /* Clear the generic element collection */
      removeAllGenericElements();
      
      Set<String> argumentNames = arguments.keySet();
      if(argumentNames != null){
	      for(String name : argumentNames){
	       //Run through rendering all arguments into the table.
		  GenericElement element = createGenericElement();
		  element.setName(name);
		  element.setValue(arguments.get(name));
	      // handleRemoveButtonSelected reads this wrapper back as the table item's data.
	      new ArgumentTableItemWrapper(this, argumentsTable, element, isEditable);
	      addGenericElement(element);
	      }
      }
	}

	public void focusLost(FocusEvent event) {
		// The combo text is compared with the class name still stored in the action. A change to or
		// from a configured class rebuilds the rows. The combo text is written to the action
		// afterwards, by updateClassNameText.
		if(event.widget == classNameCombo){
	        Action action = getAction();
	        if(action != null){
		        String className = classNameCombo.getText();
		        if(!className.equals(action.getClassName())
		        		&& (isConfiguredClassName(className) || isConfiguredClassName(action.getClassName()))){
		        	handleClassNameComboSelected();
		        } else if(!isConfiguredClassName(className)) {
					setAddButtonEnable(true);
				}
	        }
			updateClassNameText();
		}
	}

	public void focusGained(FocusEvent event) {
		// Do Nothing
	}

	/**
	 * Called when class name combo box loses focus. Manually update the class name.
	 */
	private void updateClassNameText() {
		Action action = getAction();
		if(action != null){
			action.setClassName(classNameCombo.getText());
		}
	}

	public void widgetDefaultSelected(SelectionEvent event) {		
	}

	public void widgetSelected(SelectionEvent event) {
		if(event.widget == classNameCombo){
			handleClassNameComboSelected();	
		} else if(event.widget == addButton){
			handleAddButtonSelected();
		} else if(event.widget == removeButton){
			handleRemoveButtonSelected();
		} else if(event.widget == argumentsTable){
		}
		
	}
	
	/**
	 * Enables/Disables remove button control.
	 * @param value
	 */
	public void setRemoveButtonEnable(boolean value){
		removeButton.setEnabled(value);
	}
	
	/**
	 * Enables/Disables add button control.
	 * @param value
	 */
	public void setAddButtonEnable(boolean value){
		addButton.setEnabled(value);
	}
	
	/**
	 * Called when a class name selection is made in the class name combo control.
	 */
	private void handleClassNameComboSelected(){
		String className = classNameCombo.getText();
		Action action = getAction();
		// If the node has no action yet, one is created, so the chosen class name is never
		// dropped.
		if(getAction() != null){
			action.setClassName(className);
		} else {
			Action newAction = createAction();
			taskNode.setAction(newAction);
			getAction().setClassName(className);
		}
		
        // Choosing a class discards all current arguments. For a configured class, each declared
        // variable gets an empty value: variables a and b give rows a="" and b="".
        arguments = new LinkedHashMap<String, String>();
         
		// This is null for a class that is not configured, and it is only iterated when the class
		// is configured.
		List<ActionVariableConfiguration> argumentNames = getArgumentNames(className);
		if(isConfiguredClassName(className)){
			for (ActionVariableConfiguration variable : argumentNames) {
				arguments.put(variable.getName(), "");
			}
			refreshTable(false);
			setAddButtonEnable(false);
			setRemoveButtonEnable(false);
		} else {
			refreshTable(true);
			setAddButtonEnable(true);
		}
	}
	
	/**
	 * One time initialization code for the table columns.
	 */
	private void initializeTableColumns(){
		// The cast relies on initializeArgumentsTable installing the AutoResizeTableLayout before
		// this runs.
		TableLayout layout = (TableLayout) argumentsTable.getLayout();
		
		TableColumn nameColumn = new TableColumn(argumentsTable, SWT.LEFT);
		nameColumn.setText(COLUMN_TITLES[0]);
		nameColumn.pack();
		// The equal weights of 5 and 5 split the table width evenly between the two columns.
		layout.addColumnData(new ColumnWeightData(5));
		
		
		TableColumn valueColumn = new TableColumn(argumentsTable, SWT.LEFT);
		valueColumn.setText(COLUMN_TITLES[1]);
		valueColumn.setAlignment(SWT.CENTER);
		valueColumn.pack();
		layout.addColumnData(new ColumnWeightData(5));
	}
	
	/**
	 * One time initialization code for the arguments table.
	 */
	private void initializeArgumentsTable(){
		argumentsTable.setHeaderVisible(true);
		argumentsTable.setLinesVisible(true);
		argumentsTable.setLayout(new AutoResizeTableLayout(argumentsTable));
		/* Initialize table columns */
		initializeTableColumns();
		argumentsTable.pack();
	}
	
	/**
	 * Creates the layout data for the class label control
	 * @return
	 */
	private FormData createClassLabelLayoutData(){
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		return formData;
	}
	/**
	 * Creates the layout data for the argument label control
	 * @return
	 */
	private FormData createArgumentLabelLayoutData(){
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(classNameLabel, 0);
		return formData;
	}
	
	/**
	 * Creates the layout data for the class name combo control.
	 * @param left
	 * @param top
	 * @param width
	 * @return
	 */
	private FormData createClassNameLayoutData(int left, int top, int width){
		FormData formData = new FormData();
		// left is the percentage and top is the pixel offset, so (0, 85, 320) places the combo 85
		// pixels from the left edge and 320 pixels wide.
		formData.left = new FormAttachment(left, top);
		formData.top = new FormAttachment(0, 0);
		formData.width = width;
		return formData;
	}
	
	/**
	 * Creates the layout data for the argument table.
	 * Attaches top of argument table below the class name combo
	 * @return
	 */
	private FormData createArgumentsTableLayoutData(){
		FormData formData = new FormData();
		// The 85 pixel offset matches the combo, so the table lines up under it.
		formData.left = new FormAttachment(0, 85);
		formData.top = new FormAttachment(classNameCombo, 2);
		formData.width = 400;
		formData.height = 100;
		return formData;
	}
	
	/**
	 * Creates the layout data for the add button.
	 * Constrains the add button to the top-right of argument table.
	 * @return
	 */
	private FormData createAddButtonLayoutData(){
		FormData data = new FormData();
		data.top = new FormAttachment(argumentsTable, 0);
		data.top.alignment = SWT.TOP;
		// The add button is attached to removeButton, and the remove button is attached to
		// addButton. Both buttons must exist before either layout data is built.
		data.left = new FormAttachment(removeButton, 0);
		data.left.alignment = SWT.LEFT;
		data.right = new FormAttachment(75, -5);
		return data;
	}
	
	/**
	 * Creates the layout data for the remove button
	 * Remove button is constrained below add button.
	 * @return
	 */
	private FormData createRemoveButtonLayoutData(){
		FormData formData = new FormData();
		formData.top = new FormAttachment(addButton, 5);
		formData.left = new FormAttachment(argumentsTable, 5);
		formData.right = new FormAttachment(75, -5);
		return formData;
	}
	
	/**
	 * Called when an add button is selected.
	 */
	private void handleAddButtonSelected(){
		// Picks the first free "NameN" counting up from 1, and the value uses the same N. With
		// Name1 and Name2 taken, the new row is Name3/Value3.
		int index = 1;
        String name = "Name" + index;
        while (arguments.containsKey(name)) {
            name = "Name" + ++index;
        }
        String value = "Value" + index;
		GenericElement newArg = createGenericElement();
		newArg.setName(name);
		newArg.setValue(value);
		arguments.put(name, value);
		ArgumentTableItemWrapper tableItemWrapperRef = 
				new ArgumentTableItemWrapper(this, argumentsTable, newArg, true);
		// Selecting the new row is what enables Remove on the next line.
		argumentsTable.setSelection(tableItemWrapperRef.getTableItem());
		removeButton.setEnabled(argumentsTable.getSelectionIndex() != -1);
		addGenericElement(newArg);
	}
	
	/**
	 * Called when a remove button is selected.
	 */
	private void handleRemoveButtonSelected(){
		// Relies on a row being selected. With no selection, getSelectionIndex is -1 and getItem
		// throws IllegalArgumentException.
		TableItem item = argumentsTable.getItem(argumentsTable.getSelectionIndex());
		ArgumentTableItemWrapper itemWrapperRef = (ArgumentTableItemWrapper) item.getData();
		/* Remove Argument from table */
		arguments.remove(itemWrapperRef.getArgumentName());
		removeGenericElement(itemWrapperRef.getArgumentName(), itemWrapperRef.getArgumentValue());
		// The rebuilt table has no selection, so Remove ends up disabled.
		refreshTable(true);
		removeButton.setEnabled(argumentsTable.getSelectionIndex() != -1);
	}
	
	/**
	 * Gets a list of all configured class names
	 * @return
	 */
	private String[] getConfiguredClassNames(){
		List<ActionClassConfiguration> actionClasses = ActionConfigurationManager.getInstance().getAllActionClasses();
		// A null list from the manager yields an empty array, leaving only the blank combo entry.
		int classesSize = (actionClasses != null) ? actionClasses.size() : 0;
		String[] classNames = new String[classesSize];
		for(int i = 0; i < classesSize; i++){
			classNames[i] = actionClasses.get(i).getClassName();
		}
		return classNames;
	}
	
	/**
	 * Returns true if the class name is pre-configured
	 * @param className
	 * @return
	 */
	private boolean isConfiguredClassName(String className){
		ActionConfigurationManager manager = ActionConfigurationManager.getInstance();
		if(manager.getActionClass(className) != null){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns List of argument names associated to class name
	 * Returns null if the class name is not configured
	 * @param className
	 * @return
	 */
	private List<ActionVariableConfiguration> getArgumentNames(String className){
		ActionClassConfiguration action = ActionConfigurationManager.getInstance().getActionClass(className);
		if(action != null){
			return action.getVariables();
		}
		return null;
	}
	
	/**
	 * Adds argument to Action generic element collection
	 * @param element
	 */
	private void addGenericElement(GenericElement element){
		Action action = getAction();
		if(action != null){
			action.addGenericElement(element);
		}
	}
	
	/**
	 * Removes generic element from action
	 * @param name
	 * @param value
	 */
	private void removeGenericElement(String name, String value){
		Action action = getAction();
		if(action != null){
			GenericElement[] arguments = action.getGenericElements();
			for(GenericElement argument : arguments){
				// Matches by name only and ignores value. Every element with that name is removed.
				if(name != null && name.equals(argument.getName())){
					action.removeGenericElement(argument);
				}
			}
		}
	}
	
	/**
	 * Removes all generic elements from action
	 */
	private void removeAllGenericElements(){
		Action action = getAction();
		if(action != null){
			GenericElement[] arguments = action.getGenericElements();
			for(GenericElement argument : arguments){
				action.removeGenericElement(argument);
			}
		}
	}
	
	/**
	 * Creates generic element via factory
	 * @return
	 */
	private GenericElement createGenericElement(){
		// Requires taskNode to be set. Every caller reaches this only after a node has been
		// assigned.
		return (GenericElement) taskNode.getFactory().createById("org.jbpm.gd.jpdl.genericElement");
	}
	
	/**
	 * Creates action via factory
	 * @return
	 */
	private Action createAction(){
		return (Action) taskNode.getFactory().createById("org.jbpm.gd.jpdl.action");
	}
}
