/*
 * Builds the master side of a messages master/details block: a two-column table of the edited
 * resource type's messages, Create and Delete buttons, and two note labels. The content provider
 * wraps each Message of the editor input's resource type in a MessageInput. Each selection change
 * recomputes the button states and is forwarded to the managed form so the details side can
 * follow. Create opens a MessageWizard for the persisted resource type and, on OK, records the new
 * message on the editor input. Delete removes the message through the resource type service and
 * then from the input, and both paths end by marking the part stale.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditorInput;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.wizard.MessageWizard;

import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MessageMasterSectionPart extends ResourceTypeSectionPart {
    
    /**
     * Column positions shared by the column constructors and the label provider's switch, so the
     * UID text lands under the header created at index 0 and the name under index 1.
     */
    private static final int MESSAGE_UID_INDEX = 0;
    private static final int MESSAGE_NAME_INDEX = 1;
    
    TableViewer messagesTableViewer;
    Table messagesTable;
    TableColumn nameColumn;
    TableColumn uidColumn;
    Composite buttonComposite;
    Button createButton;
    Button deleteButton;
    Label createInfoLabel;
    Label infoLabel;
    
    public MessageMasterSectionPart(IEditorPart editorPart, Composite parent, FormToolkit toolkit, int style) {
        super(editorPart, parent, toolkit, style);
    }

    /**
     * The table is created before the button composite so that, in the two-column grid set up
     * later, it takes the first cell and the buttons sit to its right. The two labels come last
     * and span both columns.
     */
    @Override
    protected void createSectionClientControls(final IManagedForm managedForm) {
        FormToolkit toolkit = managedForm.getToolkit();
        initializeMessagesTable(managedForm);
        buttonComposite = toolkit.createComposite(sectionClient);
        toolkit.paintBordersFor(buttonComposite);
        createButton = toolkit.createButton(buttonComposite, "Create...", SWT.PUSH);
        deleteButton = toolkit.createButton(buttonComposite, "Delete", SWT.PUSH);
        createButton.addSelectionListener(new ButtonPressListener());
        deleteButton.addSelectionListener(new ButtonPressListener());
        createInfoLabel = toolkit.createLabel(sectionClient, "* Messages cannot be created if no Adaptor Configuration is saved.", SWT.WRAP);
        infoLabel = toolkit.createLabel(sectionClient, "* Messages that are created or deleted are instantly saved, and do not require saving the Resource Type.", SWT.WRAP);
    }

    private void initializeMessagesTable(IManagedForm managedForm) {
        FormToolkit toolkit = managedForm.getToolkit();
        // SWT.SINGLE keeps the selection to at most one row, which is why deletion and the
        // delete-enabled check only ever look at the first selected element.
        messagesTable = toolkit.createTable(sectionClient, SWT.SINGLE 
                                                         | SWT.FULL_SELECTION 
                                                         | SWT.V_SCROLL 
                                                         | SWT.H_SCROLL);
        toolkit.paintBordersFor(messagesTable);
        uidColumn = new TableColumn(messagesTable, SWT.LEFT, MESSAGE_UID_INDEX);
        uidColumn.setText("Message UID");
        uidColumn.setToolTipText("Message UID");
        uidColumn.setResizable(true);
        uidColumn.setMoveable(false);
        uidColumn.setWidth(110);
        nameColumn = new TableColumn(messagesTable, SWT.LEFT, MESSAGE_NAME_INDEX);
        nameColumn.setText("Message Name");
        nameColumn.setToolTipText("Message Name");
        nameColumn.setResizable(true);
        nameColumn.setMoveable(false);
        nameColumn.setWidth(220);
        messagesTable.setHeaderVisible(true);
        // These calls only set the header's sort indicator; the row order itself comes from the
        // ViewerComparator installed below.
        messagesTable.setSortColumn(nameColumn);
        messagesTable.setSortDirection(SWT.DOWN);
        messagesTable.setTopIndex(0);
        messagesTable.setLinesVisible(true);
        
        messagesTableViewer = new TableViewer(messagesTable);
        messagesTableViewer.setLabelProvider(new MessageLabelProvider());
        messagesTableViewer.setContentProvider(new MessageContentProvider());
        messagesTableViewer.addSelectionChangedListener(new MessageSelectionChangedListener());
        // A plain ViewerComparator sorts rows by the label provider's getText, so messages appear
        // ordered by name.
        messagesTableViewer.setComparator(new ViewerComparator());
    }

    @Override
    protected void initializeSectionClientLayout(IManagedForm managedForm) {
        // Two columns: table on the left, button column on the right; the table grows in both
        // directions but never shrinks below 150 pixels high.
        sectionClient.setLayout(createGridLayout(2, false));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.minimumHeight = 150;
        messagesTable.setLayoutData(gridData);
        buttonComposite.setLayoutData(createGridData());
        RowLayout buttonLayout = new RowLayout(SWT.VERTICAL);
        buttonLayout.fill = true;
        buttonLayout.pack = false;
        buttonLayout.marginBottom = 0;
        buttonLayout.marginTop = 0;
        buttonLayout.marginRight = 0;
        buttonLayout.marginLeft = 0;
        buttonLayout.spacing = 5;
        buttonComposite.setLayout(buttonLayout);
        createButton.setLayoutData(new RowData());
        deleteButton.setLayoutData(new RowData());
        // The label width hint is the current table width plus the button column width, so the
        // SWT.WRAP labels wrap within that span instead of widening the grid to their full text
        // length. The sizes are read at the moment this method runs.
        int createInfoWidth = messagesTable.getSize().x + buttonComposite.getSize().x;
        GridData createInfoLayoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        createInfoLayoutData.widthHint = createInfoWidth;
        createInfoLayoutData.horizontalSpan = 2;
        createInfoLabel.setLayoutData(createInfoLayoutData);
        GridData infoLayoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        infoLayoutData.widthHint = createInfoWidth;
        infoLayoutData.horizontalSpan = 2;
        infoLabel.setLayoutData(infoLayoutData);
    }

    @Override
    protected void populateSectionData() {
        // The content provider turns the editor input into MessageInput rows. If a row is still
        // selected after the new input, that selection is announced again so the details page
        // shows the matching message.
        messagesTableViewer.setInput(input);
        ISelection viewerSelection = messagesTableViewer.getSelection();
        if (!viewerSelection.isEmpty()) {
            getManagedForm().fireSelectionChanged(this, viewerSelection);
        }
    }
    
    @Override
    protected void setWidgetPermissions() {
        // Sets the baseline from editability; updateButtonStatus then narrows it using the adaptor
        // type and the table selection.
        boolean inputEditable = isInputEditable();
        createButton.setEnabled(inputEditable);
        deleteButton.setEnabled(inputEditable);
        updateButtonStatus();
    }
    
    private void updateButtonStatus() {
        // On read-only input both buttons stay disabled as setWidgetPermissions left them, so
        // nothing here re-enables them.
        if (!isInputEditable()) {
            return;
        }
        createButton.setEnabled(isCreateAllowed());
        deleteButton.setEnabled(isDeleteAllowed());
    }
    
    /**
     * Create is allowed only when the persisted resource type, not the unsaved edits, has an
     * adaptor type other than NONE. For example, a saved type whose adaptor is NONE, or one never
     * saved, returns false, matching the note shown under the table.
     */
    private boolean isCreateAllowed() {
        if (!isInputEditable()) {
            return false;
        }
        ResourceTypeEditorInput editorInput = null;
        AdaptorType adaptorType = null;
        editorInput = input.getAdapter(ResourceTypeEditorInput.class);
        if (editorInput != null && editorInput.getPersistedResourceType() != null) {
            adaptorType = editorInput.getPersistedResourceType().getAdaptorType();
        }
        if (adaptorType != null && adaptorType != AdaptorType.NONE) {
            return true;
        }
        return false;
    }
    
    /**
     * Delete needs editable input and a selected row.
     */
    private boolean isDeleteAllowed() {
        if (!isInputEditable()) {
            return false;
        }
        Object selection = getTableSelection().getFirstElement();
        if (selection != null) {
            return true;
        }
        return false;
    }
    
    private IStructuredSelection getTableSelection() {
        IStructuredSelection tableSelection = (IStructuredSelection) messagesTableViewer.getSelection();
        return tableSelection;
    }
    
    private void createNewMessage() {
        // Conditions are checked again because they may have changed since the button was enabled;
        // if they fail, the buttons are brought back in line and nothing happens.
        if (!isCreateAllowed()) {
            updateButtonStatus();
            return;
        }
        ResourceTypeEditorInput editorInput = null;
        editorInput = input.getAdapter(ResourceTypeEditorInput.class);
        if (editorInput == null || editorInput.getPersistedResourceType() == null) {
            return;
        }
        Shell shell = getSection().getShell();
        long resourceTypeId = editorInput.getPersistedResourceType().getId();
        MessageWizard wizard = new MessageWizard(resourceTypeId);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.open();
        // Cancelling the wizard leaves the editor input and the table untouched.
        if (dialog.getReturnCode() == WizardDialog.OK) {
            Message message = wizard.getMessage();
            editorInput.addCreatedMessage(message);
            markStale();
        }
    }
    
    /**
     * The message is deleted through the service at once, as the info label states, and only
     * removed from the editor input after that call returns. If the service throws, the error is
     * reported and the input keeps the message. A selection that is not a MessageInput is ignored.
     */
    private void deleteSelectedMessage() {
        if (!isDeleteAllowed()) {
            updateButtonStatus();
            return;
        }
        ResourceTypeEditorInput editorInput = null;
        editorInput = input.getAdapter(ResourceTypeEditorInput.class);
        if (editorInput == null || editorInput.getPersistedResourceType() == null) {
            return;
        }
        Object selection = getTableSelection().getFirstElement();
        if (selection instanceof MessageInput) {
            Message selectedMessage = ((MessageInput)selection).getMessage();
            try {
                ServiceFactory serviceFactory = ServiceFactory.createFactory();
                serviceFactory.createResourceTypeService().deleteMessage(selectedMessage.getId());
                editorInput.removeDeletedMessage(selectedMessage);
                markStale();
            } catch (Exception e) {
                Utility.reportError("Error while deleting the selected Message.", e);
            }
        }
    }
    
    /**
     * One listener class serves both buttons and picks the action by comparing the event source
     * with each button field.
     */
    private class ButtonPressListener extends SelectionAdapter {
        
        @Override
        public void widgetSelected(SelectionEvent event) {
            if (event.getSource() == createButton) {
                createNewMessage();
            } else if (event.getSource() == deleteButton) {
                deleteSelectedMessage();
            }
        }
    }
    
    private class MessageLabelProvider extends LabelProvider implements ITableLabelProvider {

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Non-MessageInput elements and wrappers without a message give null. Column indices other
         * than the two known ones give an empty string. Text is trimmed, and a null UID or name
         * stays null.
         */
        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (!(element instanceof MessageInput)) {
                return null;
            }
            Message message = ((MessageInput)element).getMessage();
            if (message == null) {
                return null;
            }
            String text = "";
            switch (columnIndex) {
                case MESSAGE_UID_INDEX:
                    text = message.getUid();
                    break;
                case MESSAGE_NAME_INDEX:
                    text = message.getName();
                    break;
                default:
                    text = "";
            }
            if (text != null) {
                text = text.trim();
            }
            return text;
        }
        
        /**
         * Used by the viewer's comparator, so sorting uses the untrimmed message name.
         */
        @Override
        public String getText(Object element) {
            if (!(element instanceof MessageInput)) {
                return null;
            }
            Message message = ((MessageInput)element).getMessage();
            if (message == null) {
                return null;
            }
            return message.getName();
        }
    }
    
    private class MessageContentProvider implements IStructuredContentProvider {

        /**
         * Each message becomes a new MessageInput carrying the editor input's canEdit flag, so
         * rows know whether the message may be edited. Fresh wrappers are built on every call, and
         * array order follows the set's iteration until the comparator sorts it.
         */
        @Override
        public Object[] getElements(Object inputElement) {
            Object[] elements = (Object[]) null;
            if (inputElement instanceof ResourceTypeEditorInput) {
                ResourceTypeEditorInput editorInput = (ResourceTypeEditorInput) inputElement;
                ResourceType resourceType = editorInput.getResourceType();
                boolean editable = editorInput.canEdit();
                Set<Message> messages = (resourceType != null) ? resourceType.getMessages() : null;
                if (messages != null) {
                    elements = new Object[messages.size()];
                    int index = 0;
                    for (Message message : messages) {
                        elements[index++] = new MessageInput(message, editable);
                    }
                }
            } else {
                elements = new Object[0];
            }
            return elements;
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }

        @Override
        public void dispose() {

        }
    }
    

    /**
     * Buttons are updated before the selection is forwarded, and the forwarded selection is what
     * the managed form hands to the details part to choose and fill the page registered for
     * MessageInput.
     */
    private class MessageSelectionChangedListener implements ISelectionChangedListener {

        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            ISelection viewerSelection = event.getSelection();
            IManagedForm managedForm = getManagedForm();
            updateButtonStatus();
            managedForm.fireSelectionChanged(MessageMasterSectionPart.this, viewerSelection);
        }
    }
}
