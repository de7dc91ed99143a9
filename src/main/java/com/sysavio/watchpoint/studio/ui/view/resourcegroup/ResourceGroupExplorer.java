/*
 * Shows resource types as tree roots with their resource groups beneath them, and runs create,
 * view, edit, delete and export actions on the selected node through wizards and dialogs. getInput
 * fetches every resource group and buckets it by type into a shared map before it returns the
 * viewable types. The inner content provider then reads that map to answer child and parent
 * queries. selectionChanged turns the actions on and off to match the kind of node that is
 * selected, and create, edit and delete refresh the tree after they succeed.
 */
package com.sysavio.watchpoint.studio.ui.view.resourcegroup;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer;
import com.sysavio.watchpoint.studio.ui.view.DefaultContentProvider;
import com.sysavio.watchpoint.studio.ui.view.ViewAction;
import com.sysavio.watchpoint.studio.ui.wizard.ResourceGroupExportWizard;
import com.sysavio.watchpoint.studio.ui.wizard.ResourceGroupWizard;
import com.sysavio.watchpoint.studio.ui.wizard.ResourceGroupWizardPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The Resource Group Explorer presents a tree view of Resource Types, with
 * their associated Resource Group instances. The explorer also provides access
 * to the New Resource Group Wizard.
 */
public class ResourceGroupExplorer extends AbstractTreeViewExplorer {

    private IResourceGroupService rgService;
    /**
     * Content provider shared for the life of the view, so the tree always reads children from the
     * current resourceTypeGroups map.
     */
    private ResourceGroupContentProvider contentProvider = new ResourceGroupContentProvider();
    /**
     * Keys are ResourceType objects, so lookups rely on the type's equals and hashCode matching
     * between the group's type and the viewable type list; getInput replaces the whole map.
     */
    private Map<ResourceType, List<ResourceGroup>> resourceTypeGroups = new HashMap<ResourceType, List<ResourceGroup>>();

    /**
     * Null until createActions runs, so fillContextMenu and createToolbar depend on that method
     * having run before them.
     */
    private Action exportAction;
    private IResourceTypeService rtService;

    public ResourceGroupExplorer() {
        // One factory supplies both services, which are kept for the life of the view.
        ServiceFactory factory = ServiceFactory.createFactory();
        rgService = factory.createResourceGroupService();
        rtService = factory.createResourceTypeService();
    }

    protected List<? extends IWatchPointDTO> getInput() {
        // The map is rebuilt before the types are returned, so when the tree later expands a type
        // it sees groups fetched together with the root list.
        resourceTypeGroups = getResourceGroupsByResourceType();
        return rtService.getViewableResourceTypeList();
    }

    protected IContentProvider getContentProvider() {
        return contentProvider;
    }

    protected IBaseLabelProvider getLabelProvider() {
        return new ResourceGroupLabelProvider();
    }

    protected void create() {
        // A CREATE wizard gets no group, and the tree reloads only when the wizard ends with OK.
        if (openWizard(new ResourceGroupWizard(ResourceGroupWizardPage.Mode.CREATE, null))) {
            this.refresh();
        }
    }

    protected void view() {
        TreeSelection selection = (TreeSelection) getSelection();
        ResourceGroup group = (ResourceGroup) selection.getFirstElement();

        // getFirstElement yields null for an empty selection, which leads to this prompt instead
        // of opening the wizard.
        if (group == null) {
            MessageDialog.openInformation(getSite().getShell(), "Select Resource Group",
                    "Please select a Resource Group to view.");
            return;
        }

        IWizard wizard = new ResourceGroupWizard(ResourceGroupWizardPage.Mode.VIEW, group);
        // View mode changes nothing, so the result is ignored and no refresh follows.
        openWizard(wizard);
    }

    protected void edit() {
        TreeSelection selection = (TreeSelection) getSelection();
        Object selectedItem = selection.getFirstElement();
        // A selected resource type fails this check, so edit does nothing for type nodes and shows
        // no message.
        if (selectedItem instanceof ResourceGroup) {
            ResourceGroup group = (ResourceGroup) selectedItem;
            if (group == null) {
                MessageDialog.openInformation(getSite().getShell(), "Select Resource Group",
                        "Please select a Resource Group to edit.");
                return;
            }

            IWizard wizard = new ResourceGroupWizard(ResourceGroupWizardPage.Mode.EDIT, group);
            if (openWizard(wizard)) {
                this.refresh();
            }
        }
    }

    protected void delete() {
        TreeSelection selection = (TreeSelection) getSelection();
        ResourceGroup group = (ResourceGroup) selection.getFirstElement();

        if (group == null) {
            MessageDialog.openInformation(getSite().getShell(), "Select Resource Group",
                    "Please select a Resource Group to delete.");
            return;
        }

        String message = new StringBuilder("Are you sure you want to delete the resource group '").append(
                group.getName()).append("'?").toString();
        // Cancelling the confirmation leaves the group untouched and skips the refresh.
        if (!MessageDialog.openConfirm(getSite().getShell(), "Confirm Delete", message)) {
            return;
        }

        try {
            rgService.deleteResourceGroup(group);
        } catch (Exception e) {
            // The failure is reported but not rethrown, so the refresh below still runs after a
            // failed delete.
            Utility.reportError("Resource Group Deletion Failed", e);
        }
        this.refresh();
    }

    /**
     * Extend superclass method with the Export action.
     */
    protected void fillContextMenu(IMenuManager manager) {
        super.fillContextMenu(manager);
        manager.add(exportAction); 
    }

    /**
     * Extend superclass method with the Export action.
     */
    protected void createToolbar() {
        super.createToolbar();
        IActionBars bars = getViewSite().getActionBars();
        IToolBarManager manager = bars.getToolBarManager();
        manager.add(exportAction); 
    }

    /**
     * Extend superclass method with wizard-related actions.
     */
    protected void createActions() {
        super.createActions();
        // The anonymous action reads the explorer's current selection when it runs, not when it is
        // created.
        exportAction = new ViewAction(this, "Export") {

            public void performAction() {
                TreeSelection selection = (TreeSelection) ResourceGroupExplorer.this.getSelection();
                ResourceGroup group = (ResourceGroup) selection.getFirstElement();

                if (group == null) {
                    MessageDialog.openInformation(ResourceGroupExplorer.this.getSite().getShell(),
                                                  "Select Resource Group",
                                                  "Please select a Resource Group to export.");
                    return;
                }
                // The export result is ignored because exporting does not change the tree.
                ResourceGroupExplorer.this.openWizard(new ResourceGroupExportWizard(group));
            }
        };
        exportAction.setImageDescriptor(Utility.getImageDescriptor("export.png"));
    }

    public void selectionChanged(SelectionChangedEvent event) {
        TreeSelection selection = (TreeSelection) event.getSelection();
        Object element = selection.getFirstElement();
        // With a type selected, only Create stays on, because every other action needs a concrete
        // group.
        if (element instanceof ResourceType) {
            ResourceType type = (ResourceType) element;
            if (type != null) {
                deleteAction.setEnabled(false);
                createAction.setEnabled(true);
                editAction.setEnabled(false);
                viewAction.setEnabled(false);
                exportAction.setEnabled(false);
            }
        } else {
            // An empty selection gives a null element, which the cast lets through, and the null
            // check then leaves every action state as it was.
            ResourceGroup group = (ResourceGroup) element;
            if (group != null) {
                createAction.setEnabled(true);
                editAction.setEnabled(true);
                viewAction.setEnabled(true);
                exportAction.setEnabled(true);
                // Delete is offered only for a group still at the service's first version that is
                // also dirty. For example, a group past its first version cannot be deleted even
                // while dirty.
                deleteAction.setEnabled(group.getVersion() == IResourceGroupService.FIRST_VERSION && group.isDirty());
            }
        }
    }

    /**
     * Opens a wizard in a Shell and blocks until the wizard is closed or
     * cancelled.
     * 
     * @param wizard
     *            The wizard to display
     * @return {@code true} on OK (i.e. a commit); false otherwise
     */
    private boolean openWizard(IWizard wizard) {
        IWorkbench wb = getSite().getWorkbenchWindow().getWorkbench();
        // Wizards that implement INewWizard need init before they are shown, and here they get the
        // workbench and an empty selection.
        if (wizard instanceof INewWizard) {
            ((INewWizard) wizard).init(wb, new StructuredSelection());
        }
        WizardDialog dialog = new WizardDialog(wb.getActiveWorkbenchWindow().getShell(), wizard);
        // open blocks until the dialog closes, so callers refresh only after the user has
        // finished.
        return dialog.open() == WizardDialog.OK;
    }

    /*
     * Fetches all Resource Groups and groups them by their Resource Type.
     */
    private Map<ResourceType, List<ResourceGroup>> getResourceGroupsByResourceType() {
        List<ResourceGroup> rgList = rgService.getAllResourceGroups();
        Map<ResourceType, List<ResourceGroup>> map = new HashMap<ResourceType, List<ResourceGroup>>();
        for (ResourceGroup rg : rgList) {
            // Groups without a resource type are left out, so they never appear under any node in
            // the tree.
            if (rg.getResourceType() != null) {
                ResourceType type = rg.getResourceType();
                // Example: groups g1 and g2 of type A and g3 with no type give {A: [g1, g2]}, in
                // the order the service returned them.
                List<ResourceGroup> groups = map.get(type);
                if (groups == null) {
                    groups = new ArrayList<ResourceGroup>();
                    groups.add(rg);
                    map.put(type, groups);
                } else {
                    groups.add(rg);
                    map.put(type, groups);
                }
            }
        }
        return map;
    }

    private class ResourceGroupContentProvider extends DefaultContentProvider {

        public ResourceGroupContentProvider() {
            super();
        }

        public Object[] getChildren(Object element) {
            Object[] children = null;
            if (element instanceof ResourceType) {
                ResourceType type = (ResourceType) element;
                // A type with no groups finds no list here and returns null children instead of an
                // empty array.
                List<ResourceGroup> list = resourceTypeGroups.get(type);
                if (list != null) {
                    children = list.toArray();
                }
            } else {
                children = super.getChildren(element);
            }
            return children;
        }

        public Object getParent(Object element) {
            Object parent = null;
            if (element instanceof ResourceGroup) {
                // A group's parent is its own type object, which the tree can match to its root
                // only if that type equals one in the input list.
                parent = ((ResourceGroup) element).getResourceType();
            } else {
                parent = super.getParent(element);
            }
            return parent;
        }

        public boolean hasChildren(Object element) {
            boolean hasChildren = false;
            if (element instanceof ResourceType) {
                ResourceType type = (ResourceType) element;
                List<ResourceGroup> list = resourceTypeGroups.get(type);
                // Agrees with getChildren, so a type whose list is missing or empty shows no
                // expand arrow.
                hasChildren = (list != null && list.size() > 0);
            } else {
                hasChildren = super.hasChildren(element);
            }
            return hasChildren;
        }
    }
}
