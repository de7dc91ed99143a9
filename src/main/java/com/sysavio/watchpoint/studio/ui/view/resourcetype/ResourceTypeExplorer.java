/*
 * Shows resource types and their messages as a two-level tree in an Eclipse view, and drives
 * creating, viewing, editing, deleting and exporting them through a resource type service. The
 * content provider keeps the list handed to the viewer, so adding, removing and replacing a type
 * change that list and the viewer together instead of reloading everything. Each editor input
 * opened from here gets an input-changed listener, which puts the input's persisted type back into
 * the tree. Deleting asks for confirmation, then removes the type from the service, the tree and
 * any open editor for that id.
 */
package com.sysavio.watchpoint.studio.ui.view.resourcetype;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.input.IInputChangedListener;
import com.sysavio.watchpoint.studio.ui.editor.input.InputChangedEvent;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditorInput;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer;
import com.sysavio.watchpoint.studio.ui.view.DefaultContentProvider;
import com.sysavio.watchpoint.studio.ui.view.ViewAction;
import com.sysavio.watchpoint.studio.ui.wizard.ResourceTypeExportWizard;
import com.sysavio.watchpoint.studio.ui.wizard.ResourceTypeWizard;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class ResourceTypeExplorer extends AbstractTreeViewExplorer {

    /**
     * Icon file names are resolved through Utility.getImageDescriptor by the label provider; a
     * message's icon is picked by its direction.
     */
    private static final String RESOURCE_TYPE_IMAGE_PATH = "resource_type.png";

    private static final String INCOMING_MESSAGE_IMAGE_PATH = "message_incoming.png";
    private static final String OUTGOING_MESSAGE_IMAGE_PATH = "message_outgoing.png";

    private ServiceFactory serviceFactory;
    private IResourceTypeService service;
    /**
     * Kept in a field because it holds the tree's input list, which the add, remove and replace
     * helpers below change in place.
     */
    private ResourceTypeContentProvider contentProvider = new ResourceTypeContentProvider();

    private Action exportAction;

    /**
     * All loading, fetching and deleting in this view go through the one service created here.
     */
    public ResourceTypeExplorer() {
	serviceFactory = ServiceFactory.createFactory();
	service = serviceFactory.createResourceTypeService();
    }

    @Override
    protected void createToolbar() {
	super.createToolbar();
	// exportAction must already exist here, so this relies on createActions having run before
	// createToolbar.
	getViewSite().getActionBars().getToolBarManager().add(exportAction);
    }

    @Override
    protected void fillContextMenu(IMenuManager mgr) {
	mgr.add(createAction);
	Object object = getSelectedObject();
	// Only a selected type or message gets the item actions; with nothing selected, the menu
	// offers just create and refresh.
	if (object instanceof ResourceType || object instanceof Message) {
	    mgr.add(viewAction);
	    mgr.add(editAction);
	    mgr.add(deleteAction);
	    mgr.add(exportAction);
	}
	mgr.add(refreshAction);
    }

    @Override
    protected void createActions() {
	super.createActions();
	// performAction calls back into export() of this explorer.
	exportAction = new ViewAction(this, "Export", Utility.getImageDescriptor("export.png")) {
	    @Override
	    public void performAction() {
		ResourceTypeExplorer.this.export();
	    }
	};
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
	Object selectedObject = getSelectedObject();
	if (selectedObject == null)
	    return;
	// Any non-null selection that is not a ResourceType is cast to Message, so the tree must hold
	// only these two kinds.
	ResourceType resourceType;
	if (selectedObject instanceof ResourceType) {
	    resourceType = (ResourceType) selectedObject;
	} else {
	    resourceType = ((Message) selectedObject).getResourceType();
	}
	// Edit, delete and export are disabled for out-of-the-box types, whether the type or one of
	// its messages is selected; view is left as it is.
	editAction.setEnabled(!resourceType.isOutOfTheBox());
	deleteAction.setEnabled(!resourceType.isOutOfTheBox());
	exportAction.setEnabled(!resourceType.isOutOfTheBox());
    }

    @Override
    protected void create() {
	Shell shell = getSite().getShell();
	ResourceTypeWizard wizard = new ResourceTypeWizard();
	WizardDialog dialog = new WizardDialog(shell, wizard);
	dialog.open();
	// Cancelling the wizard leaves the tree and the editors untouched.
	if (dialog.getReturnCode() != WizardDialog.OK) {
	    return;
	}

	showBusy(true);
	try {
	    ResourceType resourceType = wizard.getResourceType();
	    // The new type is added to the input list and selected before its editor opens.
	    addResourceTypeToTree(resourceType);
	    ResourceTypeEditorInput input = new ResourceTypeEditorInput(resourceType);
	    input.addInputChangedListener(new ResourceTypeEditorInputChangedListener());
	    showResourceTypeEditor(input);

	} finally {
	    showBusy(false);
	}
    }

    @Override
    protected void view() {
	openSelectedResourceTypeInEditor(false);
    }

    @Override
    protected void edit() {
	openSelectedResourceTypeInEditor(true);
    }

    @Override
    protected void delete() {
	ResourceType resourceType = getSelectedResourceType();
	// A missing selection maps to -1, and the method then returns; a type whose id is -1 is
	// skipped the same way.
	long id = (resourceType != null) ? resourceType.getId() : -1L;
	if (id == -1L) {
	    return;
	}

	boolean confirmed = requestDeleteConfirmation(resourceType);
	if (!confirmed) {
	    return;
	}

	showBusy(true);
	try {
	    // The tree and editor are touched only when the service call did not throw;
	    // deleteResourceType has already reported any error.
	    if (deleteResourceType(id)) {
		removeResourceTypeFromTree(resourceType);
		IWorkbenchPage page = getSite().getPage();
		ResourceType newResourceType = new ResourceType(id);
		// The editor is looked up with a new input built from the id alone, so it is found only if
		// inputs compare equal by id.
		IEditorPart editor = page.findEditor(new ResourceTypeEditorInput(newResourceType));
		if (editor != null) {
		    // Passing false closes the editor without asking to save, since the type has just been
		    // deleted.
		    page.closeEditor(editor, false);
		}
	    }
	} finally {
	    showBusy(false);
	}
    }

    protected void export() {

	// Works for a selected type or for the type that owns a selected message; the wizard gets a
	// new ResourceType carrying only the id, and the dialog's result is not used here.
	ResourceType resourceType = getSelectedResourceType();
	long id = (resourceType != null) ? resourceType.getId() : -1L;
	if (id == -1L) {
	    return;
	}

	Shell shell = getSite().getShell();
	ResourceType newResourceType = new ResourceType();
	newResourceType.setId(id);
	ResourceTypeExportWizard wizard = new ResourceTypeExportWizard(newResourceType);
	WizardDialog dialog = new WizardDialog(shell, wizard);
	dialog.open();

    }

    private void openSelectedResourceTypeInEditor(boolean allowEditing) {
	ResourceType resourceType = getSelectedResourceType();
	long id = (resourceType != null) ? resourceType.getId() : -1L;
	if (id == -1L) {
	    return;
	}
	showBusy(true);
	try {
	    // Fetched again by id from the service, so the editor gets the service's current data
	    // rather than the tree's copy.
	    resourceType = getLatestResourceType(id);
	    // Null means the fetch failed and getLatestResourceType has already reported it.
	    if (resourceType == null) {
		return;
	    }

	    // The out-of-the-box check uses the freshly fetched type's flag.
	    if (allowEditing && resourceType.isOutOfTheBox()) {
		MessageDialog.openInformation(super.getSite().getShell(), "Error",
			"The Resource Type is out-of-the-box, cannot edit.");
		return;
	    }

	    // Null when a type rather than a message is selected; allowEditing is passed on to the
	    // input as well.
	    Message selectedMessage = getSelectedMessage();
	    ResourceTypeEditorInput input = new ResourceTypeEditorInput(resourceType, selectedMessage, allowEditing);
	    input.addInputChangedListener(new ResourceTypeEditorInputChangedListener());
	    showResourceTypeEditor(input);

	} finally {
	    showBusy(false);
	}
    }

    private boolean requestDeleteConfirmation(ResourceType resourceType) {
	StringBuilder message = new StringBuilder();
	message.append("Are you sure you wish to delete Resource Type: ").append(resourceType.getName()).append("?");
	// Returns true only if the user confirms; the view's title serves as the dialog title.
	return MessageDialog.openConfirm(getSite().getShell(), getTitle(), message.toString());
    }

    private IEditorPart showResourceTypeEditor(IEditorInput input) {
	IEditorPart editor = null;
	try {
	    // Opens the resource type editor and activates it; on PartInitException this returns null
	    // after the error is reported.
	    editor = IDE.openEditor(getSite().getPage(), input,
		    "com.sysavio.watchpoint.studio.ui.editor.ResourceTypeEditor", true);

	} catch (PartInitException e) {
	    // Busy state is cleared before the error dialog; the caller's finally clears it again.
	    showBusy(false);
	    Utility.reportError("Failed to open the Resource Type Editor.", e);
	}
	return editor;
    }

    private ResourceType getLatestResourceType(long id) {
	// Returns null when the service throws, after the error is reported.
	ResourceType resourceType = null;
	try {
	    resourceType = service.getResourceType(id);

	} catch (Exception e) {
	    showBusy(false);
	    Utility.reportError("Failed to get the Resource Type.", e);
	}
	return resourceType;
    }

    private boolean deleteResourceType(long id) {
	// Returns true unless the service throws.
	boolean deleted = true;
	try {
	    service.deleteResourceType(id);

	} catch (Exception e) {
	    deleted = false;
	    showBusy(false);
	    Utility.reportError("Failed to delete the Resource Type.", e);
	}
	return deleted;
    }

    private ResourceType getSelectedResourceType() {
	ResourceType resourceType = null;
	Object object = getSelectedObject();
	if (object instanceof ResourceType) {
	    resourceType = (ResourceType) object;
	} else if (object instanceof Message) {
	    resourceType = ((Message) object).getResourceType();
	}
	return resourceType;
    }

    private Message getSelectedMessage() {
	Message message = null;
	Object object = getSelectedObject();
	if (object instanceof Message) {
	    message = (Message) object;
	}
	return message;
    }

    private Object getSelectedObject() {
	Object object = null;
	ITreeSelection selection = getSelection();
	if (selection != null) {
	    // Only the first element of a multi-selection is used, so every action works on one item.
	    object = selection.getFirstElement();
	}
	return object;
    }

    @Override
    protected IContentProvider getContentProvider() {
	return contentProvider;
    }

    @Override
    protected IBaseLabelProvider getLabelProvider() {
	return new ResourceTypeLabelProvider();
    }

    @Override
    protected List<? extends IWatchPointDTO> getInput() {
	List<? extends IWatchPointDTO> input = null;
	try {
	    // On failure the error is reported and null is returned as the tree's input.
	    input = service.getResourceTypeList();

	} catch (Exception e) {
	    Utility.reportError("Failed to get the list of Resource Types.", e);
	}
	return input;
    }

    private void addResourceTypeToTree(ResourceType resourceType) {
	contentProvider.addResourceType(resourceType);
	StructuredSelection newSelection = new StructuredSelection(resourceType);
	getTreeViewer().setSelection(newSelection, true);
    }

    private void updateResourceTypeInTree(ResourceType resourceType) {
	// The selection and the type's expanded state are read before the replace and restored after
	// it, with redraw off so the remove and re-add are not drawn separately.
	ITreeSelection currentSelection = getSelection();
	boolean expanded = getTreeViewer().getExpandedState(resourceType);
	getTreeViewer().getTree().setRedraw(false);
	try {
	    contentProvider.replaceResourceType(resourceType);
	    getTreeViewer().setExpandedState(resourceType, expanded);
	    getTreeViewer().setSelection(currentSelection);

	} finally {
	    getTreeViewer().getTree().setRedraw(true);
	}
    }

    private void removeResourceTypeFromTree(ResourceType resourceType) {
	contentProvider.removeResourceType(resourceType);
    }

    /**
     * Top-level elements are the input collection; a type's children are its messages in the set's
     * iteration order.
     */
    private class ResourceTypeContentProvider extends DefaultContentProvider {

	private Collection<ResourceType> input = null;

	@Override
	public Object[] getElements(Object inputElement) {
	    // The input is cast to a List and stored, so later add, remove and replace calls change
	    // the same list the viewer shows; until getElements runs, those calls return without
	    // effect.
	    input = (Collection<ResourceType>) inputElement;
	    return super.getElements((List<ResourceType>) inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
	    Object children[] = null;
	    if (parentElement instanceof ResourceType) {
		ResourceType resourceType = (ResourceType) parentElement;
		Set<Message> messages = resourceType.getMessages();
		// A type with a null message set yields null children; hasChildren reports false for a
		// null or empty set.
		if (messages != null) {
		    children = messages.toArray();
		}
	    } else {
		children = super.getChildren(parentElement);
	    }
	    return children;
	}

	@Override
	public Object getParent(Object element) {
	    Object parent = null;
	    if (element instanceof Message) {
		Message message = (Message) element;
		// A message's parent is its owning type, which lets the viewer place and reveal messages
		// under it.
		parent = message.getResourceType();
	    } else {
		parent = super.getParent(element);
	    }
	    return parent;
	}

	@Override
	public boolean hasChildren(Object element) {
	    int count = 0;
	    boolean hasChildren = false;
	    if (element instanceof ResourceType) {
		Set<Message> messages = ((ResourceType) element).getMessages();
		hasChildren = (messages != null && messages.size() > 0);
	    } else {
		hasChildren = super.hasChildren(element);
	    }
	    return hasChildren;
	}

	public void addResourceType(ResourceType resourceType) {
	    if (input == null) {
		return;
	    }
	    input.add(resourceType);
	    // Adds under the input root in the viewer, so no full refresh is needed.
	    ResourceTypeExplorer.this.getTreeViewer().add(input, resourceType);
	}

	public void removeResourceType(ResourceType resourceType) {
	    if (input == null) {
		return;
	    }
	    // A type not in the list is ignored.
	    if (input.contains(resourceType)) {
		input.remove(resourceType);
		ResourceTypeExplorer.this.getTreeViewer().remove(resourceType);
	    }
	}

	public void replaceResourceType(ResourceType resourceType) {
	    if (input == null) {
		return;
	    }
	    // An equal entry is removed first, and the new object is then appended, so it moves to the
	    // end of the list; a type not yet present is simply added.
	    if (input.contains(resourceType)) {
		input.remove(resourceType);
		ResourceTypeExplorer.this.getTreeViewer().remove(resourceType);
	    }
	    input.add(resourceType);
	    ResourceTypeExplorer.this.getTreeViewer().add((Object) input, resourceType);
	}
    }

    private class ResourceTypeEditorInputChangedListener implements IInputChangedListener {
	@Override
	public void inputChanged(InputChangedEvent event) {
	    // Sources that do not adapt to ResourceTypeEditorInput are ignored; the persisted type is
	    // what goes into the tree.
	    ResourceTypeEditorInput input = event.getSource().getAdapter(ResourceTypeEditorInput.class);
	    if (input != null) {
		ResourceType resourceType = input.getPersistedResourceType();
		updateResourceTypeInTree(resourceType);
	    }
	}
    }

    private class ResourceTypeLabelProvider extends LabelProvider {
	/**
	 * The local manager tracks the images it creates and frees them when the provider is disposed.
	 */
	private final ResourceManager resources = new LocalResourceManager(JFaceResources.getResources());

	@Override
	public String getText(Object element) {
	    String text = null;
	    if (element instanceof ResourceType) {
		ResourceType resourceType = (ResourceType) element;
		StringBuilder sb = new StringBuilder();
		sb.append(resourceType.getName());
		// For example, name "Sensor" and system id 7 give "Sensor [7]".
		sb.append(" [").append(resourceType.getSystemId()).append("]");
		text = sb.toString();
	    } else if (element instanceof Message) {
		Message message = (Message) element;
		text = message.getName();
		// The uid is shown only when UID generation is not required; String.valueOf turns a null
		// name into "null" instead of failing.
		if (!message.isUIDGenerationRequired()) {
		    StringBuilder sb = new StringBuilder(String.valueOf(text));
		    sb.append(" [").append(message.getUid()).append("]");
		    text = sb.toString();
		}
	    } else {
		text = super.getText(element);
	    }
	    return text;
	}

	@Override
	public Image getImage(Object element) {
	    Image image = null;
	    if (element instanceof ResourceType) {
		image = createImage(RESOURCE_TYPE_IMAGE_PATH);
		String path = RESOURCE_TYPE_IMAGE_PATH;
		if (path != null) {
		    image = createImage(path);
		}
	    } else if (element instanceof Message) {
		Message message = (Message) element;
		// Incoming messages get the incoming icon; all others get the outgoing one.
		image = createImage(message.isIncoming() ? INCOMING_MESSAGE_IMAGE_PATH : OUTGOING_MESSAGE_IMAGE_PATH);
	    } else {
		image = super.getImage(element);
	    }
	    return image;
	}

	private Image createImage(String path) {
	    // A null path gives no image; otherwise the image comes from the local manager.
	    if (path == null) {
		return null;
	    }
	    ImageDescriptor imageDescriptor = Utility.getImageDescriptor(path);
	    return resources.createImage(imageDescriptor);
	}

	@Override
	public void dispose() {
	    // Images made through the manager are released before the base provider is disposed.
	    resources.dispose();
	    super.dispose();
	}

    }
}
