/*
 * Provides a two-page editor for a node definition: a diagram page and the XML source page. init
 * reads the NodeDefinitionDTO from the WPFileEditorInput, creates the GEF edit domain, hooks
 * command-stack and selection listeners, and registers the editor as a part listener. createPages
 * lets the superclass build the source page, then parses its DOM into a NodeDefinition wrapped in
 * a RootContainer, and only then adds the diagram page that draws it. The editor reports dirty
 * only while the DTO's lock belongs to the current user. Saving writes the diagram image, the
 * notation data and the XML through the node definition service, and closing the part releases the
 * definition through the same service.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.TemplateResourcesUtility;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.nodedefinition.NodeDefinitionExplorer;

import java.util.EventObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;
import org.jbpm.gd.common.editor.ContentProvider;
import org.jbpm.gd.common.editor.OutlineViewer;
import org.jbpm.gd.common.editor.SelectionSynchronizer;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.notation.NotationElementFactory;
import org.jbpm.gd.common.notation.RootContainer;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.common.xml.XmlAdapterFactory;
import org.jbpm.gd.jpdl.Logger;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Editor for node definitions.
 * It is a multi-page editor with a graphical page for the node definition
 * model and a source page for the underlying XML.
 * Semantically, the editor consists of
 * - a {@link org.eclipse.gef.EditDomain} that is the main point
 * of reference for tools and for the command stack
 * - adapters for the {@link org.eclipse.ui.views.contentoutline.IContentOutlinePage} 
 * and the {@link org.eclipse.ui.views.properties.IPropertySheetPage} 
 * - a factory for the {@link org.jbpm.gd.common.model.SemanticElement}s 
 * - a factory for the notation elements 
 * - a content provider that serializes the root container of the model 
 * to the underlying file-resource 
 */
@SuppressWarnings("restriction")
public class NodeDefinitionEditor extends XMLMultiPageEditorPart implements ITabbedPropertySheetPageContributor, IPartListener2 {

	/**
	 * Image file name the graph page falls back to when the input file name does not start with
	 * ".gpd." or is not longer than 7 characters.
	 */
	private final static String NODEDEFINITIONIMAGE = "nodedefinitionimage.jpg";

	/**
	 * The registry of the editor's actions.
	 */
	private NodeDefinitionActionRegistry actionRegistry;

	private EditDomain editDomain;

	private CommandStackListener commandStackListener;
 
	/**
	 * Local dirty flag, set by command-stack changes and save failures and cleared after a
	 * successful save; isDirty() honours it only while the current user holds the lock.
	 */
	private boolean isDirty = false;

	private ISelectionListener selectionListener;

	private SelectionSynchronizer selectionSynchronizer;

	private SemanticElementFactory semanticElementFactory;

	private NotationElementFactory notationElementFactory;

	private RootContainer rootContainer;

	private NodeDefinitionGraphPage graphPage;

	private StructuredTextEditor sourcePage;

	private MenuManager sourceContextMenuManager;

	private ContentProvider contentProvider;
	
	/**
	 * Taken from the editor input in init and used for the id, node type and lock; doSave replaces
	 * it with the DTO returned by the service.
	 */
	private NodeDefinitionDTO nodeDefinitionDTO;

	/**
	 * @see IEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 * @throws PartInitException
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be a WPFileEditorInput, otherwise these casts throw ClassCastException
		// and the editor does not open.
		FileEditorInput fileInput = (FileEditorInput)input;
		nodeDefinitionDTO = (NodeDefinitionDTO) ((WPFileEditorInput) fileInput).getWatchPointDTO();
		
		super.init(site, input);
		// initEditDomain must run before initCommandStackListener, because getCommandStack
		// dereferences editDomain.
		initEditDomain();
		initCommandStackListener();
		initSelectionListener();
		initSelectionSynchronizer();
		// Lets partClosed release the node definition when this editor closes; dispose removes the
		// listener again.
		getEditorSite().getWorkbenchWindow().getPartService().addPartListener(this);
		Utility.setWindow(site.getWorkbenchWindow());
	}

	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#createPages()
	 */
	protected void createPages() {
		// The superclass builds the XML page first; initSourcePage must then create the root
		// container before initGraphPage, because the graph page reads the node type from that
		// container when it builds its controls.
		super.createPages();
		initSourcePage();
		initActionRegistry();
		initGraphPage();
		// The diagram page was inserted at index 0, so it is the page shown when the editor opens.
		setActivePage(0);
	}

	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#addPage(int, org.eclipse.ui.IEditorPart, 
	 * java.lang.String)
	 */
	private void addPage(int index, IEditorPart editorPart, String title) {
		// If the page cannot be created, the PartInitException is logged and not rethrown, and the
		// page gets no title.
		try {
			addPage(index, editorPart, getEditorInput());
			setPageText(index, title);
		} catch (PartInitException pie) {
			Logger.logError("Could not create editor page", pie);
		}
	}
		
	/**
	 * Decides whether save-on-close is necessary on close.
	 * @see org.eclipse.ui.part.EditorPart#isSaveOnCloseNeeded()
	 */
	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}
	
	/**
	 * @see org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor#
	 * getContributorId()
	 */
	public String getContributorId() {
		return getSite().getId();
	}

	public String getNodeDefinitionDTOName() {
		// Null-safe: returns null when no DTO was loaded.
		return nodeDefinitionDTO!=null?nodeDefinitionDTO.getName():null;
	}
	
	public long getNodeDefinitionDTOId() {
		// Returns 0 when no DTO was loaded.
		return nodeDefinitionDTO!=null?nodeDefinitionDTO.getId():0;
	}
	
	private void initActionRegistry() {
		actionRegistry = new NodeDefinitionActionRegistry(this);
	}
	
	private void initEditDomain() {
		editDomain = new DefaultEditDomain(this);
	}
	
	private void initSelectionSynchronizer() {
		selectionSynchronizer = createSelectionSynchronizer();
	}

	private void initCommandStackListener() {
		// Each command-stack change (execute, undo, redo, save mark) updates undo/redo actions,
		// may mark the editor dirty and may show the view-mode warning.
		commandStackListener = new CommandStackListener() {
			public void commandStackChanged(EventObject event) {
				handleCommandStackChanged();
			}
		};
		getCommandStack().addCommandStackListener(commandStackListener);
	}

	private void initSelectionListener() {
		selectionListener = new ISelectionListener() {
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				// Any selection change in the workbench window re-evaluates the enablement of the
				// edit-part actions, not only selections made in this editor.
				getActionRegistry().updateEditPartActions();
			}
		};
		getEditorSite().getWorkbenchWindow().getSelectionService().addSelectionListener(selectionListener);
	}

	/**
	 * Initialize the graph page. 
	 */
	protected void initGraphPage() {
		graphPage = new NodeDefinitionGraphPage(this);
		addPage(0, graphPage, "Diagram");
		// Asks the content provider to add notation info for the editor input to the root
		// container that initSourcePage built.
		getContentProvider().addNotationInfo(getRootContainer(), getEditorInput());
	}

	/**
	 * Initialize the source page. 
	 */
	protected void initSourcePage() {
		// Scans every page the superclass created. Each StructuredTextEditor found rebuilds the
		// model, so if there were several, the last one would define sourcePage and the root
		// container.
		for (int i = 0, n = getPageCount(); i < n; i++) {
			if (getEditor(i) instanceof StructuredTextEditor) {
				sourcePage = (StructuredTextEditor) getEditor(i);
				NodeDefinition nodeDefinition = (NodeDefinition) getSemanticElement(sourcePage);
				// The node type comes from the DTO rather than the XML; the graph page uses it to
				// decide whether to show a palette.
				nodeDefinition.setNodeType(nodeDefinitionDTO.getType());
				// The root container is built by the creation factory from the definition's
				// element id. The definition is then set as its semantic element and given the
				// container as a property-change listener, so the diagram follows model changes.
				setRootContainer((RootContainer) new NodeDefinitionCreationFactory(
					nodeDefinition.getElementId(),
					getSemanticElementFactory(),
					getNotationElementFactory()).getNewObject());
				getRootContainer().setSemanticElement(nodeDefinition);
				nodeDefinition.addPropertyChangeListener(getRootContainer());
				setTransitionSources(nodeDefinition);
			}
		}
		// Without a text page, sourcePage stays null, no context menu is installed and the root
		// container is never set.
		if (sourcePage != null) {
			initSourcePageContextMenu(sourcePage.getTextViewer().getTextWidget());
		}
	}

	/**
	 * As transitions are read from the xml, they lack a source.
	 * Initialize the transitions by backtracking to their source-node-element.
	 */
	private void setTransitionSources(NodeDefinition nodeDefinition) {
		// For example, a node element with two transitions gets itself set as the source of both;
		// nodes without transitions are left unchanged.
		NodeElement[] nodeElements = nodeDefinition.getNodeElements();
		for (NodeElement nodeElement : nodeElements) {
			Transition[] transitions = nodeElement.getTransitions();
			for (int j = 0, m = transitions.length; j < m; j++) {
				transitions[j].setSource(nodeElement);
			}
		}
	}

	/**
	 * Returns the node-definition-semanticElement. 
	 */
	private SemanticElement getSemanticElement(StructuredTextEditor textEditor) {
		// get the root element in the xml-document 
		Node rootNode = getDocumentElement(textEditor);
		// read the root element from the xml-document
		XmlAdapter xmlAdapter = new XmlAdapterFactory(
			rootNode.getOwnerDocument(),
			getSemanticElementFactory()).adapt(rootNode);

		// The empty main element is created by id through the semantic element factory;
		// xmlAdapter.initialize then fills it from the DOM root.
		SemanticElement mainElement = createMainElement();

		xmlAdapter.initialize(mainElement);
		return mainElement;
	}

	private Node getDocumentElement(StructuredTextEditor textEditor) {
		Element documentElement = null;

		// The DOM is obtained through the text editor's adapter; when no Document is available,
		// null is returned.
		Document document = (Document)textEditor.getAdapter(Document.class);
		if(document != null)
			documentElement = document.getDocumentElement();

		return documentElement;

	}
	
	/**
	 * Initializes the context-menu for the text-editor-page.
	 */
	private void initSourcePageContextMenu(Control sourceControl) {
		// setRemoveAllWhenShown empties the menu each time it opens, so fillContextMenu rebuilds
		// it on every show.
		sourceContextMenuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		sourceContextMenuManager.setRemoveAllWhenShown(true);
		sourceContextMenuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = sourceContextMenuManager.createContextMenu(sourceControl);
		// Registering the manager under this id lets menu contributions from extensions appear in
		// the source page's context menu.
		getSite().registerContextMenu(
			"org.jbpm.ui.editor.DesignerEditor.SourcePopupMenu", //$NON-NLS-1$
			sourceContextMenuManager, getSite().getSelectionProvider());
		sourceControl.setMenu(menu);
	}
	
	/**
	 * Fills the context-menu for the sourcecode-page.
	 * @param contextMenu
	 */
	private void fillContextMenu(IMenuManager contextMenu) {
		// Only an "additions" group is added; any entries come from contributions registered for
		// the menu.
		contextMenu.add(new Separator("additions")); //$NON-NLS-1$
	}

	/**
	 * Handles updates as a result of the command-stack having changed.
	 */
	private void handleCommandStackChanged() {
		// Updates undo/redo enablement on every change, whatever the lock state.
		getActionRegistry().updateStackActions();
		// PROP_DIRTY fires only while isDirty() still reports clean. Without the current user's
		// lock, isDirty() always returns false, so each change that leaves the stack dirty fires
		// it again.
		if ((false == isDirty()) && getCommandStack().isDirty()) {
			isDirty = true;
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
		handleNodeDefinitionChanged();
	}

	/**
	 * Displays a warning message if a node definition has been changed 
	 * while in view mode. 
	 */
	private void handleNodeDefinitionChanged() {
		// Shows the warning when there is no lock or when another user owns it, which is the
		// opposite of isLockedByCurrentUser. It appears on every command-stack change, undo
		// included.
		if (nodeDefinitionDTO.getLock() == null ||
			nodeDefinitionDTO.getLock().getOwnerId().equals(Utility.getUserName()) == false) {
			MessageDialog.openWarning(
				getSite().getShell(),
				"Node Definition locked",
				"This node definition is open in view mode, any changes you make will be lost.");
		}
	}
	
	/**
	 * Sets the flag without firing PROP_DIRTY; callers such as doSave fire it themselves.
	 */
	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}
	
	public boolean isDirty() {
		// Example: a lock owned by another user with the flag true returns false; the current
		// user's lock with the flag false but edited source text (super dirty) returns true.
		if (isLockedByCurrentUser()) {
			if (isDirty == true || super.isDirty()) {
				return true;
			}
			
		}
		return false;
	}

	/**
	 * Returns the actionRegistry.
	 * @return ActionRegistry
	 */
	public NodeDefinitionActionRegistry getActionRegistry() {
		return actionRegistry;
	}
	
	public NodeDefinitionGraphPage getGraphPage() {
		return graphPage;
	}
	
	/**
	 * Returns the editDomain.
	 * @return EditDomain
	 */
	public EditDomain getEditDomain() {
		return editDomain;
	}
	
	/**
	 * Returns the commandStack.
	 * @return CommandStack
	 */
	public CommandStack getCommandStack() {
		// Valid only after init has created the edit domain.
		return editDomain.getCommandStack();
	}

	/**
	 * Sets the selectionSynchronizer.
	 * @param selectionSynchronizer The selectionSynchronizer to set
	 */
	public void setSelectionSynchronizer(SelectionSynchronizer selectionSynchronizer) {
		this.selectionSynchronizer = selectionSynchronizer;
	}
	
	/**
	 * Returns the selectionSynchronizer.
	 * @return SelectionSynchronizer
	 */
	public SelectionSynchronizer getSelectionSynchronizer() {
		return selectionSynchronizer;
	}

	/**
	 * Returns the semanticElementFactory, creating it on first use.
	 * @return SemanticElementFactory
	 */
	public SemanticElementFactory getSemanticElementFactory() {
		// Created on first use and keyed by the site id, so it needs the site that super.init
		// sets.
		if (null == semanticElementFactory) {
			semanticElementFactory = new SemanticElementFactory(getContributorId());
		}
		return semanticElementFactory; 
	}

	/** 
	 * Returns the notationElementFactory.
	 * @return NotationElementFactory
	 */
	public NotationElementFactory getNotationElementFactory() {
		if (null == notationElementFactory) {
			notationElementFactory = new NotationElementFactory();
		}
		return notationElementFactory; 
	}

	/**
	 * Returns the rootContainer.
	 * @return RootContainer
	 */
	public RootContainer getRootContainer() {
		return rootContainer;
	}

	
	public NodeDefinition getNodeDefinition() {
		// The root container stays null until initSourcePage finds a text page.
		if (rootContainer == null) {
			return null;
		}
		return (NodeDefinition)rootContainer.getSemanticElement();
	}
	/**
	 * Sets the rootContainer.
	 * @param rootContainer The rootContainer to set
	 */
	public void setRootContainer(RootContainer rootContainer) {
		this.rootContainer = rootContainer;
	}

	/**
	 * Returns the contentProvider.
	 * @return ContentProvider
	 */
	public ContentProvider getContentProvider() {
		if (null == contentProvider) {
			contentProvider = createContentProvider();		
		}
		return contentProvider;
	}

	/**
	 * Returns the graphical viewer.
	 * @return NodeDefinitionGraphicalViewer
	 */
	public NodeDefinitionGraphicalViewer getGraphicalViewer() {
		// Null until the graph page has built its controls.
		return getGraphPage().getDesignerModelViewer();
	}
	
	/**
	 * Returns the outlineViewer.
	 * @return OutlineViewer
	 */
	public OutlineViewer getOutlineViewer() {
		return getGraphPage().getOutlineViewer();
	}
	
	/**
	 * @see IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class type) {
		// Returns the editor's own command stack, action registry and viewers for GEF and the
		// workbench. A new tabbed property page is created on each request, with this editor as
		// contributor; any other type goes to the superclass.
		Object adapter = null;
		if (type == CommandStack.class) {
			adapter = getCommandStack();
		} else if (type == ActionRegistry.class) {
			adapter = getActionRegistry();
		} else if (type == IContentOutlinePage.class) {
			adapter = getOutlineViewer();
		} else if (type == IPropertySheetPage.class) {
			adapter = new TabbedPropertySheetPage(this);
		} else if (type == GraphicalViewer.class) {
			adapter = getGraphicalViewer();
		} else {
			adapter = super.getAdapter(type);
		}
		return adapter;
	}

	/**
	 * Handles a request to save the model. 
	 * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		// Order matters: the text is saved, then the graph page writes the JPEG and stores the
		// diagram size in the root container, then the content provider saves that container. Only
		// if the provider reports success is the save location marked and the dirty flag cleared.
		super.doSave(monitor);
		getGraphPage().doSave(monitor);
		if(getContentProvider().saveToInput(getEditorInput(), getRootContainer())) {
			getCommandStack().markSaveLocation();
			setDirty(false);
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
		// The XML sent to the service is serialized from the source page's DOM and sent with the
		// gpd template XML. The returned DTO replaces the field, so later lock checks use it.
		Node documentElement = getDocumentElement(sourcePage);
		NodeDefinitionDTO nodeDefinitionDTOToSave = Utility.createNodeDefinitionDTO(
				nodeDefinitionDTO.getId(),
				getNodeDefinition().getName(),
				Utility.getXMLFromDocument(documentElement.getOwnerDocument()),
				TemplateResourcesUtility.getNodeDefinitionGpdXml());
		try {
			INodeDefinitionService service = ServiceFactory.createFactory().createNodeDefinitionService();
			nodeDefinitionDTO = service.saveNodeDefinition(nodeDefinitionDTOToSave, Utility.getUserName());
		} catch (Exception e) {
			// On any failure the editor is marked dirty again and the monitor cancelled, even
			// though the local save above may already have run.
			setDirty(true);
			firePropertyChange(IEditorPart.PROP_DIRTY);
			monitor.setCanceled(true);			
			// Validation failures are shown in a dialog and passed to
			// Utility.updateValidationErrors. Other service errors are rethrown as UIException
			// with a message looked up by error code, and anything else is wrapped as is.
			if(e instanceof ServiceValidationException) {
                 ServiceValidationException sve = (ServiceValidationException) e;
                 MessageDialog.openError(Display.getCurrent().getActiveShell(), "Invalid Node Definition", "The node definition is invalid, can not save.");
                 Utility.updateValidationErrors(getSite(), sve.getValidationMessages());
			} else if ( e instanceof ServiceException ) {
                 throw new UIException(ServiceErrors.getInstance().getProperty(((ServiceException) e).getServiceErrorCode().getCode()), e);
			} else {	
                throw new UIException(e);
			}
		} 
	}


	public void dispose() {
		super.dispose();
		// Removes the listeners registered in init, so the window no longer calls into this
		// disposed editor.
		getEditorSite().getWorkbenchWindow().getPartService().removePartListener(this);
		getEditorSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
		getCommandStack().removeCommandStackListener(commandStackListener);
	}

	public String getDefaultImageFileName() {
		return NODEDEFINITIONIMAGE;
	}
	
	
	public String getPartName() {
		// Uses the node definition name once the model exists and has a name; otherwise the
		// default part name.
		if (getRootContainer() != null && getNodeDefinition().getName() != null) {				
			return getNodeDefinition().getName();
		} else {
			return super.getPartName();
		}
	}
	
	/**
	 * Called during initialization to create the selection-synchronizer.
	 */
	protected SelectionSynchronizer createSelectionSynchronizer() {
		return new SelectionSynchronizer();
	}

	/**
	 * Called during initialization to create a content-provider.
	 */
	protected ContentProvider createContentProvider() {
		return new NodeDefinitionContentProvider();
	}

	/**
	 * Called during initialization to create the main-element.
	 */
	protected SemanticElement createMainElement() {
		// This id must match a semantic element the factory can create.
		return getSemanticElementFactory().createById("com.sysavio.watchpoint.studio.nodeDefinition");
	}

	/**
	 * creates the graphicalViewer.
	 * override this for custom init of the GraphicalViewer to support a custom EditPartFactory 
	 * and a custom ContextMenuProvider
	 * @return NodeDefinitionGraphicalViewer
	 */
	protected NodeDefinitionGraphicalViewer createGraphicalViewer () {
		// Anonymous subclass that installs GraphicalEditPartFactory; the graph page calls this
		// when it builds its viewer.
		return new NodeDefinitionGraphicalViewer(this) {
			/**
			 * @see org.jbpm.gd.common.editor.AbstractGraphicalViewer#initEditPartFactory()
			 */
			protected void initEditPartFactory() {
				setEditPartFactory(new GraphicalEditPartFactory());				
			}			
		};
	}
	
	private boolean isLockedByCurrentUser() {
		
		boolean isValid = false;
		
		// True only when a lock exists and its owner id equals the current user name; the DTO must
		// not be null here.
		if(	nodeDefinitionDTO.getLock() != null &&
			nodeDefinitionDTO.getLock().getOwnerId().equals(Utility.getUserName())) {
			isValid = true;
		}
		return isValid;
	}
	
	public void partClosed(IWorkbenchPartReference partRef) {
		
		// The part service reports closes of every part in the window, so parts other than this
		// editor are ignored.
		if (partRef.getPart(false) != this) return;
		INodeDefinitionService service = ServiceFactory.createFactory().createNodeDefinitionService();
		if(nodeDefinitionDTO != null) {
			// Releases the node definition on the service side for the current user.
			service.closeNodeDefinition(nodeDefinitionDTO.getId(), Utility.getUserName());
		}
        IWorkbenchPage page = this.getSite().getPage();
        if ( page != null ) {
            // Refreshes the explorer view, if it is open, so it shows the definition as closed.
            IViewPart v = page.findView("com.sysavio.gd.NodeDefinitionExplorer");
            if (v != null) {
                NodeDefinitionExplorer explorer = (NodeDefinitionExplorer)v;
                explorer.refresh();
            }
        }
		
	}

	/**
	 * This and the following callbacks are empty; only partClosed is used from IPartListener2.
	 */
	public void partActivated(IWorkbenchPartReference partRef) {

	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {

	}

	public void partDeactivated(IWorkbenchPartReference partRef) {

	}

	public void partHidden(IWorkbenchPartReference partRef) {

	}

	public void partInputChanged(IWorkbenchPartReference partRef) {

	}

	public void partOpened(IWorkbenchPartReference partRef) {
		
	}

	public void partVisible(IWorkbenchPartReference partRef) {

	}
}
