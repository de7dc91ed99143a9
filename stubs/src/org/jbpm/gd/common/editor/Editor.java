/*
 * Stand-in for the process designer's graphical editor, written from the project's callers: a
 * multi-page XML editor (see XMLMultiPageEditorPart) with a "Diagram" page before its source page.
 * - init: the edit domain and its command stack, the semantic element factory for the editor's
 *   site id, the actions (undo, redo, delete, save), the selection synchronizer, the content
 *   provider;
 * - createPages: the source page, then initSourcePage (the model read from the source page's DOM
 *   and its diagram, the root container), then the diagram page, then the diagram's notation from
 *   the notation file (the content provider);
 * - doSave: the source page, the diagram's image and size, the notation file.
 * The model writes its changes into the DOM through its adapters, and the source page keeps its
 * text and that DOM in step (see StructuredTextEditor). The tabbed properties' contributor id is
 * the site id.
 */
package org.jbpm.gd.common.editor;

import java.util.EventObject;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.SaveAction;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.gef.ui.actions.StackAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.notation.NotationElementFactory;
import org.jbpm.gd.common.notation.RootContainer;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.common.xml.XmlAdapterFactory;
import org.jbpm.gd.jpdl.Logger;
import org.w3c.dom.Document;

public abstract class Editor extends XMLMultiPageEditorPart implements ITabbedPropertySheetPageContributor {

	private static final String ROOT_NOTATION_ID = "org.jbpm.gd.jpdl.root";

	private DefaultEditDomain editDomain;
	private ActionRegistry actionRegistry;
	private SelectionSynchronizer selectionSynchronizer;
	private SemanticElementFactory semanticElementFactory;
	private final NotationElementFactory notationElementFactory = new NotationElementFactory();
	private ContentProvider contentProvider;
	private OutlineViewer outlineViewer;
	private RootContainer rootContainer;
	private StructuredTextEditor sourcePage;
	private GraphPage graphPage;
	private boolean dirty;

	private final CommandStackListener commandStackListener = new CommandStackListener() {
		public void commandStackChanged(EventObject event) {
			updateActions(StackAction.class);
			firePropertyChange(PROP_DIRTY);
		}
	};

	private final ISelectionListener selectionListener = new ISelectionListener() {
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			updateActions(SelectionAction.class);
		}
	};

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		editDomain = new DefaultEditDomain(this);
		semanticElementFactory = new SemanticElementFactory(site.getId());
		actionRegistry = new ActionRegistry();
		actionRegistry.registerAction(new UndoAction(this));
		actionRegistry.registerAction(new RedoAction(this));
		actionRegistry.registerAction(new DeleteAction((IWorkbenchPart) this));
		actionRegistry.registerAction(new SaveAction(this));
		selectionSynchronizer = createSelectionSynchronizer();
		contentProvider = createContentProvider();
		getCommandStack().addCommandStackListener(commandStackListener);
		site.getWorkbenchWindow().getSelectionService().addSelectionListener(selectionListener);
	}

	/** Updates the actions of the kind: those that follow the selection, or the command stack. */
	private void updateActions(Class<?> kind) {
		for (Iterator actions = actionRegistry.getActions(); actions.hasNext();) {
			Object action = actions.next();
			if (kind.isInstance(action)) {
				((UpdateAction) action).update();
			}
		}
	}

	protected void createPages() {
		super.createPages();
		for (int i = 0; i < getPageCount(); i++) {
			if (getEditor(i) instanceof StructuredTextEditor) {
				sourcePage = (StructuredTextEditor) getEditor(i);
			}
		}
		initSourcePage();
		graphPage = new GraphPage(this);
		addPage(0, graphPage, "Diagram");
		getContentProvider().addNotationInfo(getRootContainer(), getEditorInput());
		setActivePage(0);
	}

	protected void addPage(int index, IEditorPart editorPart, String title) {
		try {
			addPage(index, editorPart, getEditorInput());
			setPageText(index, title);
		} catch (PartInitException e) {
			Logger.logError("Could not create editor page", e);
		}
	}

	/** Reads the model from the source page's DOM and makes its diagram. */
	protected void initSourcePage() {
		Document document = (Document) sourcePage.getAdapter(Document.class);
		XmlAdapter adapter = new XmlAdapterFactory(document, getSemanticElementFactory()).adapt(document.getDocumentElement());
		SemanticElement mainElement = createMainElement();
		adapter.initialize(mainElement);
		rootContainer = (RootContainer) notationElementFactory.create(ROOT_NOTATION_ID);
		rootContainer.setSemanticElement(mainElement);
		mainElement.addPropertyChangeListener(rootContainer);
	}

	protected abstract SelectionSynchronizer createSelectionSynchronizer();

	protected abstract ContentProvider createContentProvider();

	protected abstract GraphicalViewer createGraphicalViewer();

	/** @return the outline page, or null for none */
	protected abstract OutlineViewer createOutlineViewer();

	/** @return the new, empty semantic element the source page's root is read into */
	protected abstract SemanticElement createMainElement();

	/** @return the name of the diagram image written on save, next to the input */
	public abstract String getDefaultImageFileName();

	public String getContributorId() {
		return getSite().getId();
	}

	public Object getAdapter(Class type) {
		if (type == CommandStack.class) {
			return getCommandStack();
		} else if (type == ActionRegistry.class) {
			return getActionRegistry();
		} else if (type == IPropertySheetPage.class) {
			return new TabbedPropertySheetPage(this);
		} else if (type == IContentOutlinePage.class) {
			if (outlineViewer == null) {
				outlineViewer = createOutlineViewer();
			}
			return outlineViewer;
		} else if (type == org.eclipse.gef.GraphicalViewer.class) {
			return graphPage == null ? null : graphPage.getGraphicalViewer();
		}
		return super.getAdapter(type);
	}

	public boolean isDirty() {
		return dirty || getCommandStack().isDirty() || super.isDirty();
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void doSave(IProgressMonitor monitor) {
		super.doSave(monitor);
		graphPage.doSave(monitor);
		if (getContentProvider().saveToInput(getEditorInput(), getRootContainer())) {
			getCommandStack().markSaveLocation();
			setDirty(false);
			firePropertyChange(PROP_DIRTY);
		}
	}

	public void dispose() {
		if (editDomain != null) {
			getCommandStack().removeCommandStackListener(commandStackListener);
			getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
			actionRegistry.dispose();
		}
		super.dispose();
	}

	public DefaultEditDomain getEditDomain() {
		return editDomain;
	}

	public CommandStack getCommandStack() {
		return editDomain.getCommandStack();
	}

	public ActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	public SelectionSynchronizer getSelectionSynchronizer() {
		return selectionSynchronizer;
	}

	public SemanticElementFactory getSemanticElementFactory() {
		return semanticElementFactory;
	}

	public NotationElementFactory getNotationElementFactory() {
		return notationElementFactory;
	}

	public ContentProvider getContentProvider() {
		return contentProvider;
	}

	/** The diagram, null until initSourcePage has run. */
	public RootContainer getRootContainer() {
		return rootContainer;
	}
}
