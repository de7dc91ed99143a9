/*
 * Workbench view that, on demand, validates the model open in the active editor and lists the
 * resulting messages in a three-column tree grouped by message type. The Validate toolbar action
 * calls validate, which picks the validation call by editor class and passes the messages to
 * updateValidationMessages. ValidationContentProvider turns the input list into one group node per
 * message type, and ValidationLabelProvider renders groups and messages into the columns. The view
 * registers itself as a part listener when created and removes itself on dispose.
 */
package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

/**
 * @description View for displaying and navigating validation error messages.
 */
public class ValidationErrorsView extends ViewPart implements IPartListener2 {

	/**
	 * Table column names.
	 */
	private static final String ELEMENT_TYPE_COLUMN = "Element Type";
	private static final String ELEMENT_NAME_COLUMN = "Element Name";
	private static final String DESCRIPTION_COLUMN = "Description";

	
	private TreeViewer treeViewer;
	private Action validateAction;
	
    /**
     * Created when the view object is constructed, before createPartControl, and used only by
     * validate.
     */
    private IValidationService validationService = ValidationServiceFactory.createFactory().createValidationService();
    private ValidationContentProvider contentProvider;
    

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		
		setPartName("Validation Errors");
		
		parent.setLayout(new GridLayout());
		parent.setLayoutData(getLayoutData());
		
		Composite treePanel = new Composite(parent, SWT.BORDER);	
		treePanel.setLayout(new GridLayout(1, true));
		treePanel.setLayoutData(getTreePanelData());
		treePanel.pack();

		// This fills treeViewer; setFocus and updateValidationMessages read that field, so they
		// need createPartControl to have run.
		createTreeViewer(treePanel);
		
		parent.pack();
		
		createActions();
		createToolbar();
		
		// This registration is undone in dispose.
		this.getSite().getWorkbenchWindow().getPartService().addPartListener(this);
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
		treeViewer.getControl().setFocus();		
	}

	
	/**
	 * @param validationMessages
	 */
	public void updateValidationMessages(List<ValidationMessage> validationMessages) {

		// Copies into a fresh list so that a null argument becomes an empty input, for which the
		// content provider still builds one group row per message type.
		List<ValidationMessage> input = new ArrayList<ValidationMessage>();
		if (validationMessages != null) {
			input.addAll(validationMessages);
		}
		// Redraw stays off while the input is swapped and is turned back on in finally, even if
		// setInput fails.
		treeViewer.getTree().setRedraw(false);
		
		try {
			treeViewer.setInput(input);
			// Level 2 expands the top-level group nodes so their messages are visible at once.
			treeViewer.expandToLevel(2);
			
		} finally {
			
			treeViewer.getTree().setRedraw(true);
		}
	}
	
	
	@Override
	public void dispose() {
		super.dispose();
		// Removes the listener added in createPartControl so the window's part service no longer
		// holds this disposed view.
		this.getSite().getWorkbenchWindow().getPartService().removePartListener(this);
	}

	
	private GridData getTreePanelData() {

		return new GridData(SWT.FILL, SWT.FILL, true, true);
	}
	
	
	private GridData getLayoutData() {
		
		// Fills and grabs space both ways, spans 5 by 5 grid cells and is at least 300 pixels
		// high, like the explorer base view.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5);
		data.minimumHeight = 300;
		return data;
	}


	private void createTreeViewer(Composite parent) {

		treeViewer = new TreeViewer(parent, SWT.SINGLE);	
		
		// Create table columns.
		treeViewer.getTree().setHeaderVisible(true);

		Tree theTable = treeViewer.getTree();
		// Columns are created in index order 0, 1, 2 (description, element name, element type),
		// which is the columnIndex order ValidationLabelProvider expects.
		TreeColumn col = new TreeColumn(theTable, SWT.LEFT);
		col.setText(DESCRIPTION_COLUMN);
		col.setWidth(400);

		col = new TreeColumn(theTable, SWT.LEFT);
		col.setText(ELEMENT_NAME_COLUMN);
		col.setWidth(200);

		col = new TreeColumn(theTable, SWT.LEFT);
		col.setText(ELEMENT_TYPE_COLUMN);
		col.setWidth(200);
		
		treeViewer.getTree().setLinesVisible(true);
		treeViewer.getTree().setLayout(new GridLayout());
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		contentProvider = new ValidationContentProvider();
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new ValidationLabelProvider());
		// Starts with an empty list so the group rows appear before the first validation.
		treeViewer.setInput(new ArrayList<ValidationMessage>());
		treeViewer.expandAll();
	}
	

	/**
	 * Validate the active editor.
	 */
	private void validate() {
		
		// Clears the tree first, so an early return below leaves it empty rather than showing
		// results for a previously active editor.
		updateValidationMessages(null);
		
		IEditorPart editor = Utility.getActiveEditor();
		if (editor == null) {
			return;
		}
		
		List<ValidationMessage> validationMessages = null;
		
		// Only these three editor types are validated; any other editor leaves validationMessages
		// null, which updateValidationMessages shows as an empty result.
		if (editor instanceof WatchPointTemplateEditor) {
			
			WorkflowTemplate workflowTemplate = ((WatchPointTemplateEditor) editor).getProcessDefinition();
			// An editor with no loaded model returns here, and the tree stays cleared.
			if (workflowTemplate == null) {
				return;
			}
			validationMessages = validationService.validateTemplate(workflowTemplate);
			
		} else if (editor instanceof NodeDefinitionEditor) {
			
			NodeDefinition nodeDefinition = ((NodeDefinitionEditor) editor).getNodeDefinition();
			if (nodeDefinition == null) {
				return;
			}
			validationMessages = validationService.validateNodeDefinition(nodeDefinition);
			
		} else if (editor instanceof ResourceTypeEditor) {
			
			ResourceType resourceType = ((ResourceTypeEditor) editor).getResourceType();
			if (resourceType == null) {
				return;
			}
			validationMessages = validationService.validateResourceType(resourceType);
		}
		
		updateValidationMessages(validationMessages);
	}

	
	/**
	 * Creates the validate action.
	 */
	private void createActions() {
		
		validateAction = new ViewAction(this, "Validate") {
			@Override
			public void performAction() {
				ValidationErrorsView.this.validate();
			}
		};
		validateAction.setImageDescriptor(Utility.getImageDescriptor("validate.png"));
		validateAction.setToolTipText("Validate");
	}


	/**
	 * Create the toolbar.
	 */
	private void createToolbar() {
		
		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		toolBarManager.add(validateAction);
	}


	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
	}


	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
	}


	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}


	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}


	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}


	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}


	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
	}


	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}
}
