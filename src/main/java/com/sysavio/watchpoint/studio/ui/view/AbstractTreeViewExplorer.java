/*
 * Base view that shows a list of WatchPoint DTOs in a single-selection tree and wires create,
 * view, edit, delete and refresh actions to it. Subclasses supply the input list, the content and
 * label providers and the four action bodies. createPartControl builds the layout and the viewer,
 * then the actions, context menu, toolbar and global Delete handler, in that order. A double-click
 * runs edit, and refresh reloads the input while keeping expanded nodes open.
 */
package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * Abstract ViewPart to encapsulate several functions of managing a list of 
 * WatchPoint Objects.
 * 
 */
public abstract class AbstractTreeViewExplorer
	extends ViewPart implements IDoubleClickListener, ISelectionChangedListener {

	/**
	 * Tree viewer.
	 */
	private TreeViewer treeViewer;
	/**
	 * These action fields stay null until createActions runs; createToolbar, fillContextMenu and
	 * hookGlobalActions read them, so those must run after it.
	 */
	protected Action createAction;
	protected Action viewAction;
	protected Action editAction;
	protected Action deleteAction;
	protected Action refreshAction;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		
		parent.setLayout(new GridLayout());
		parent.setLayoutData(getLayoutData());
		
		Composite treePanel = new Composite(parent, SWT.BORDER);	
		treePanel.setLayout(new GridLayout(1, true));
		treePanel.setLayoutData(getTreePanelData());
		treePanel.pack();

		// createTreeViewer calls the subclass's getContentProvider, getLabelProvider and getInput
		// here, so those must already work before any action or menu exists.
		treeViewer = createTreeViewer(treePanel);
		
		parent.pack();
		
		// Actions are built first because the context menu, toolbar and global handler below add
		// or register these fields.
		createActions();
		createContextMenu();
		createToolbar();
		hookGlobalActions();
	}
	
	
	protected TreeViewer getTreeViewer() {
		return treeViewer;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
		treeViewer.getControl().setFocus();		
	}


	@Override
	public void selectionChanged(SelectionChangedEvent event) {
	}

	
	@Override
	public void doubleClick(DoubleClickEvent event) {
		// A double-click on a node runs the same step as the Edit action.
		edit();
	}


	public void refresh() {
		
		// Redraw is suspended while the input is replaced so the tree repaints once, and the
		// finally block turns it back on even if getInput or setInput throws.
		treeViewer.getTree().setRedraw(false);
		
		try {
			
			// Expanded nodes are captured before setInput discards them and are matched back by
			// equality, so only elements in the new input that equal old ones stay expanded.
			Object[] expandedElements = getTreeViewer().getExpandedElements();
			treeViewer.setInput(getInput());
			getTreeViewer().setExpandedElements(expandedElements);
		} finally {
			treeViewer.getTree().setRedraw(true);			
		}
	}

	
	/**
	 * Create the toolbar.
	 */
	protected void createToolbar() {
		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		toolBarManager.add(createAction);
		toolBarManager.add(viewAction);
		toolBarManager.add(editAction);
		toolBarManager.add(deleteAction);
		toolBarManager.add(refreshAction);
	}

	
	/**
	 * Fills the context menu of the tree.
	 */
	protected void fillContextMenu(IMenuManager manager) {
		
		// The listener in createContextMenu calls this each time the menu opens; it offers only
		// the per-item actions, without Create and Refresh.
		manager.add(viewAction);
		manager.add(editAction);
		manager.add(deleteAction);
	}

	
	/**
	 * Creates the create, view, edit, delete and refresh actions.
	 */
	protected void createActions() {
		
		// Each action delegates to the matching method of this view, so subclasses change
		// behaviour by overriding create, view, edit, delete or refresh rather than the actions.
		createAction = new ViewAction(this, "Create") {
			@Override
			public void performAction() {
				AbstractTreeViewExplorer.this.create();
			}
		};
		createAction.setImageDescriptor(Utility.getImageDescriptor("create.png"));
		
		viewAction = new ViewAction(this, "View") {
			@Override
			public void performAction() {
				AbstractTreeViewExplorer.this.view();
			}
		};
		viewAction.setImageDescriptor(Utility.getImageDescriptor("view.png"));
		
		editAction = new ViewAction(this, "Edit") {
			@Override
			public void performAction() {
				AbstractTreeViewExplorer.this.edit();
			}
		};
		editAction.setImageDescriptor(Utility.getImageDescriptor("edit.png"));
		
		deleteAction = new ViewAction(this, "Delete") {
			@Override
			public void performAction() {
				AbstractTreeViewExplorer.this.delete();
			}
		};
		deleteAction.setImageDescriptor(Utility.getImageDescriptor("delete.png"));
		
		
		refreshAction = new ViewAction(this, "Refresh") {
			
			@Override
			public void performAction() {
				AbstractTreeViewExplorer.this.refresh();
			}
		};
		refreshAction.setImageDescriptor(Utility.getImageDescriptor("refresh.png"));
	}
	
	
	protected ITreeSelection getSelection() {
		// The cast holds because a TreeViewer reports its selection as an ITreeSelection; with
		// SWT.SINGLE it holds at most one element.
		return (ITreeSelection) treeViewer.getSelection();
	}
	
	
	
	/**
	 * Called when the viewer is built and again on every refresh; the returned list becomes the
	 * viewer input.
	 */
	abstract protected List<? extends IWatchPointDTO> getInput();

	
	/**
	 * Creation functionality.
	 */
	abstract protected void create();
	
	
	/**
	 * Viewing functionality.
	 */
	abstract protected void view();

	
	/**
	 * Editing functionality.
	 */
	abstract protected void edit();
	
	
	/**
	 * Deleting functionality.
	 */
	abstract protected void delete();
	
	
	/**
	 * Returning the appropriate content provider for this tree viewer.
	 */
	abstract protected IContentProvider getContentProvider();
	
	
	
	/**
	 * Returning the appropriate label provider for this tree viewer.
	 */
	abstract protected IBaseLabelProvider getLabelProvider();
	
	private GridData getLayoutData() {
		
		// Fills and grabs space in both directions, spans 5 columns and 5 rows of the surrounding
		// grid, and is at least 300 pixels high.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5);
		data.minimumHeight = 300;
		return data;
	}


	private GridData getTreePanelData() {

		return new GridData(SWT.FILL, SWT.FILL, true, true);
	}
	
	
	/**
	 * Hook actions as desired.
	 */
	protected void hookGlobalActions() {
		// Routes the workbench's global Delete command to deleteAction while this view is active.
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
	}
	
	
	protected TreeViewer createTreeViewer(Composite parent) {

		TreeViewer viewer = new TreeViewer(parent, SWT.SINGLE);
		viewer.setContentProvider(getContentProvider());
		viewer.setLabelProvider(getLabelProvider());
		viewer.setInput(getInput());
		viewer.getTree().setLayout(new GridLayout());
		viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer.addDoubleClickListener(this);
		viewer.addSelectionChangedListener(this);
		// The default ViewerComparator sorts siblings by their label text, so the order returned
		// by getInput is not kept.
		viewer.setComparator(new ViewerComparator());
		return viewer;
	}
	
	
	/**
	 * Creating the context menu.
	 */
	protected void createContextMenu() {
			
		MenuManager manager = new MenuManager();
		// The menu is emptied before every showing and refilled by fillContextMenu, so items do
		// not pile up and subclass overrides can vary them per opening.
		manager.setRemoveAllWhenShown(true);

		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				AbstractTreeViewExplorer.this.fillContextMenu(manager);
			}
		});
		
		Menu menu = manager.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
	}
}
