/*
 * Edits a workflow template as a jPDL process graph and ties editing to the template's lock and
 * the template service. init reads the template DTO from the editor input. isDirty and the
 * command-stack warning both check that DTO's lock against the current user. doSave serializes the
 * source page's DOM and sends it to the service. The part listener is added in createPages and
 * removed in dispose. When this editor closes, the listener releases the template on the service
 * and refreshes the template explorer.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.TemplateResourcesUtility;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.template.TemplateExplorer;

import java.util.EventObject;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.jbpm.gd.common.editor.ContentProvider;
import org.jbpm.gd.common.editor.Editor;
import org.jbpm.gd.common.editor.GraphicalViewer;
import org.jbpm.gd.common.editor.OutlineViewer;
import org.jbpm.gd.common.editor.SelectionSynchronizer;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.editor.JpdlDeploymentEditorPage;
import org.jbpm.gd.jpdl.editor.JpdlSelectionSynchronizer;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements the main editor for the work flow template.
 *
 */
public class WatchPointTemplateEditor extends Editor implements IPartListener2 {

	private static final String PROCESSIMAGE_JPG = "processimage.jpg";

	/**
	 * Replaced by the service's result after each successful save, so its version and lock always
	 * reflect the last stored state; read by isDirty, doSave and the lock warning.
	 */
	WorkflowTemplateDTO templateDTO;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The cast fails for any input that is not a WPFileEditorInput. The DTO is stored before
		// the command stack listener is added, so handleTemplateChanged always finds it set.
		templateDTO = (WorkflowTemplateDTO)((WPFileEditorInput) input).getWatchPointDTO();
		super.init(site, input);
		initPartName();
		Utility.setWindow(site.getWorkbenchWindow());
		initCommandStackListener();
	}

	/**
	 * Indicates whether this editor must be saved on close.
	 *
	 * @return A boolean value indicating whether this editor must be
	 *         saved on close.
	 */
	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	public boolean isDirty() {
		// Without the current user's lock the editor never reports dirty, so isSaveOnCloseNeeded
		// is false and view-mode edits are dropped on close.
		if(!isLockedByCurrentUser()){
			return false;
		}
		if(super.isDirty()){
			return true;
		}
		return false;
	}

	private void initPartName (){
		FileEditorInput input = (FileEditorInput) getEditorInput();
		// For an input path of /ws/Orders/processdefinition.xml, dropping the file name gives
		// /ws/Orders, and keeping only the last segment leaves Orders as the part name.
		IPath modelPath = input.getPath().removeLastSegments(1); // strip off file name
		modelPath = modelPath.removeFirstSegments(modelPath.segmentCount() - 1);
		String modelName = modelPath.lastSegment();
		setPartName(modelName);
	}

	protected SelectionSynchronizer createSelectionSynchronizer() {
		return new JpdlSelectionSynchronizer();
	}

	protected ContentProvider createContentProvider() {
		return new WPContentProvider();
	}

	protected GraphicalViewer createGraphicalViewer() {
		return new GraphicalViewer(this) {
			protected void initEditPartFactory() {
				setEditPartFactory(new GraphicalEditPartFactory());
			}
		};
	}

	protected OutlineViewer createOutlineViewer() {
		return null;
	}

	protected SemanticElement createMainElement() {
		return getSemanticElementFactory().createById("org.jbpm.gd.jpdl.processDefinition");
	}

	public String getDefaultImageFileName() {
		return PROCESSIMAGE_JPG;
	}

	public void doSave(IProgressMonitor monitor) {
		super.doSave(monitor);

		// The XML is taken from the owner document of the source page's root element, so the
		// source page must expose a DOM document here.
		Node rootNode = getDocumentElement();
		WorkflowTemplateDTO templateDTO2save = Utility.createTemplateDTO(templateDTO.getId(), templateDTO.getVersion(),
				getProcessDefinition().getName(), Utility.getXMLFromDocument(rootNode.getOwnerDocument()),TemplateResourcesUtility.getTemplateGpdXml());

		try {

			IWorkflowTemplateService workflowTemplateService = ServiceFactory.createFactory().createWorkflowTemplateService();
			// Version 0 marks a template the service has never stored, so it goes to
			// createTemplate. Any other version goes to saveTemplate.
			if(templateDTO.getVersion() == 0){
				templateDTO = workflowTemplateService.createTemplate(templateDTO2save, Utility.getUserName(), true);
			} else {
				templateDTO = workflowTemplateService.saveTemplate(templateDTO2save, Utility.getUserName());
			}
			// Copying the returned version into the model means a first save moves the template
			// off version 0, so later saves take the saveTemplate path.
			getProcessDefinition().setVersion(templateDTO.getVersion());

		} catch (Exception e) {
			// On any failure the editor is forced dirty again and the monitor is canceled, so the
			// workbench treats the save as failed.
			setDirty(true);
			firePropertyChange(PROP_DIRTY);
			monitor.setCanceled(true);
			if(e instanceof ServiceValidationException){
				ServiceValidationException vex = (ServiceValidationException)e;
				Display display =  Display.getCurrent();
				Shell shell = display.getActiveShell();
				MessageDialog.openError(shell, "Invalid Template", "The template is invalid, can not save.");
				// Validation failures are shown in a dialog and in the Problems view without being
				// rethrown.
				Utility.updateValidationErrors(getSite(), vex.getValidationMessages());
			}
			else if(e instanceof ServiceException) {
				ServiceException sex = (ServiceException)e;
				// The service error code is looked up in ServiceErrors to get the message for the
				// UIException.
				String code = sex.getServiceErrorCode().getCode();
				String msg = ServiceErrors.getInstance().getProperty(code);
				throw new UIException(msg, e);
			} else {
				throw new UIException(e);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#dispose()
	 */
	public void dispose() {
		super.dispose();
		// Removes the part listener that createPages registered on the window's part service.
		getEditorSite().getWorkbenchWindow().getPartService().removePartListener(this);
	}

	public WorkflowTemplate getProcessDefinition() {
		return (WorkflowTemplate) getRootContainer().getSemanticElement();
	}

	public void setTemplateDTO(WorkflowTemplateDTO templateDTO) {
		this.templateDTO = templateDTO;
	}

	public WorkflowTemplateDTO getTemplateDTO() {
		return templateDTO;
	}

	public String getTemplateDTOName(){
		return templateDTO != null? templateDTO.getName() : null;
	}

	public String getPartName(){
		// Before the graphical model exists, this falls back to the folder name set in
		// initPartName. Afterwards it shows the process definition's name.
		if(getRootContainer() == null){
			return super.getPartName();
		} else {
			return getProcessDefinition().getName();
		}
	}

	public Node getDocumentElement(){
		StructuredTextEditor editor = getSourcePage();
		// This is null when the source page has no DOM adapter, and the method then returns null.
		Document doc = (Document)editor.getAdapter(Document.class);
		Element rootElement = null;
		if(doc != null ){
			rootElement = doc.getDocumentElement();
		}
		return rootElement;
	}

	protected void createPages() {
		super.createPages();
		getEditorSite().getWorkbenchWindow().getPartService().
			addPartListener(this);
	}

	protected void addPage(int index, IEditorPart editorPart, String title) {
		// The deployment page is never added, so the editor shows no deployment tab.
		if (editorPart instanceof JpdlDeploymentEditorPage) {
			return;
		}
		super.addPage(index, editorPart, title);
	}

	protected void initSourcePage() {
		super.initSourcePage();

		// After the source is parsed, each transition is linked back to the node element that
		// holds it as its source.
		NodeElement[] nodeElements = getProcessDefinition().getNodeElements();
		for (NodeElement nodeElement : nodeElements) {
			Transition[] transitions = nodeElement.getTransitions();
			for (Transition transition : transitions) {
				transition.setSource(nodeElement);
			}
		}

	}

	private StructuredTextEditor getSourcePage() {
		StructuredTextEditor editor = null;
		int pageCount = getPageCount();
		// When several pages are StructuredTextEditors the last one wins. If there are none, the
		// result is null.
		for(int i = 0; i < pageCount; i++){
			if(getEditor(i) instanceof StructuredTextEditor){
				editor = (StructuredTextEditor)getEditor(i);
			}
		}
		return editor;
	}

	private void initCommandStackListener() {
		CommandStackListener commandStackListener = new CommandStackListener() {
			public void commandStackChanged(EventObject event) {
				handleCommandStackChanged();
			}
		};

		getCommandStack().addCommandStackListener(commandStackListener);
	}

	private void handleCommandStackChanged() {
		handleTemplateChanged();
	}

	private void handleTemplateChanged() {
		// The warning fires on every command stack change while the template has no lock or
		// another user owns it.
		if(templateDTO.getLock() == null || !templateDTO.getLock().getOwnerId().equals(Utility.getUserName())){
			MessageDialog.openWarning(this.getSite().getShell(), "Template locked", "This template is open in view mode, any changes you make will be lost.");
		}
	}

	private boolean isLockedByCurrentUser() {
		if(templateDTO.getLock() != null && templateDTO.getLock().getOwnerId().equals(Utility.getUserName())){
			return true;
		} else {
			return false;
		}
	}

	public void partActivated(IWorkbenchPartReference partRef) {
	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	public void partClosed(IWorkbenchPartReference partRef) {
		// The part service reports events for every part in the window, so events for other parts
		// are ignored.
		if(partRef.getPart(false) != this){
			return;
		}
		IWorkflowTemplateService service = ServiceFactory.createFactory().createWorkflowTemplateService();
		if(templateDTO != null){
			// Releases the template on the service under the current user's name before the
			// explorer is refreshed, so the explorer shows the updated state.
			service.closeTemplate(templateDTO.getId(), Utility.getUserName());
		}
		IWorkbenchPage page = this.getSite().getPage();
		if(page != null){
			IViewPart view = page.findView("com.sysavio.gd.TemplateExplorer");
			if(view != null){
				((TemplateExplorer)view).refresh();
			}
		}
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
