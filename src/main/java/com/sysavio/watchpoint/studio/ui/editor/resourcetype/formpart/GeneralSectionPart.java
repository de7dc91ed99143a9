/*
 * Edits the general properties of the current resource type: name, system ID, description and
 * connection type. The connectionTypes list and the combo items are rebuilt together from
 * getAvailableConnectionTypes, so combo index i names connectionTypes.get(i). The stored type is
 * shown by setting the combo text to its name, and commit maps the selected index back to a
 * ConnectionType, or to null when nothing is selected. The system ID field is read-only and has no
 * dirty listener, yet commit writes its text back along with the other fields.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Section part to handle editing of the general section.
 *
 */
public class GeneralSectionPart extends ResourceTypeSectionPart {

    Label nameLabel;
    Label systemIdLabel;
    Label descriptionLabel;
    Label connectionTypeLabel;

    Text nameText;
    Text systemIdText;
    Text descriptionText;
    /**
     * Item positions mirror the private connectionTypes list.
     */
    CCombo connectionTypeCombo;

    //-------------------------------------------------------------------------

    public GeneralSectionPart(IEditorPart editorPart, Composite parent, FormToolkit toolkit, int style) {
        super(editorPart, parent, toolkit, style);
    }

    //-------------------------------------------------------------------------

    @Override 
    public void commit(boolean onSave) {
        super.commit(onSave);
        
        ResourceType resourceType = getResourceType();
        if (resourceType != null) {
            resourceType.setName(nameText.getText());
            // Since the field can't be edited, this writes back the value that populateSectionData
            // loaded.
            resourceType.setSystemId(systemIdText.getText());
            resourceType.setDescription(descriptionText.getText());
            
            int index = connectionTypeCombo.getSelectionIndex();
            // Index -1 means no entry was matched or picked, and it stores null.
            resourceType.setConnectionType(index != -1 ? connectionTypes.get(index) : null);
        }
    }
    
    //-------------------------------------------------------------------------
    // ResourceTypeSectionPart Overrides

    @Override
    protected void createSectionClientControls(IManagedForm managedForm) {
        FormToolkit toolkit = managedForm.getToolkit();

        nameLabel = toolkit.createLabel(sectionClient, "Name: ");
        nameText = toolkit.createText(sectionClient, "");
        // Names are capped at 50 characters.
        nameText.setTextLimit(50);
        nameText.addFocusListener(new TextTrimFocusListener());
        nameText.addModifyListener(new FormPartDirtyModifyListener(this));
        
        systemIdLabel = toolkit.createLabel(sectionClient, "System ID: ");
        // READ_ONLY with no modify listener, so the field only displays the value and never
        // reaches the dirty listener.
        systemIdText = toolkit.createText(sectionClient, "", SWT.SINGLE | SWT.READ_ONLY);
        systemIdText.setTextLimit(10);

        descriptionLabel = toolkit.createLabel(sectionClient, "Description: ");
        // A multi-line field with scroll bars. Unlike the name field, it has no trim focus
        // listener.
        descriptionText = toolkit.createText(sectionClient, "", SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        descriptionText.setTextLimit(256);
        descriptionText.addModifyListener(new FormPartDirtyModifyListener(this));

        connectionTypeLabel = toolkit.createLabel(sectionClient, "Connection Type: ");

        int comboStyle = SWT.READ_ONLY | toolkit.getBorderStyle();
        connectionTypeCombo = new CCombo(sectionClient, comboStyle);
        toolkit.adapt(connectionTypeCombo, true, true);
        connectionTypeCombo.addModifyListener(new FormPartDirtyModifyListener(this));

    }

    //-------------------------------------------------------------------------

    @Override
    protected void initializeSectionClientLayout(IManagedForm managedForm) {
        // Two columns. The grid fills cells in creation order, pairing each label with the control
        // created right after it.
        sectionClient.setLayout(createGridLayout(2, false));

        nameLabel.setLayoutData(createLabelGridData());
        systemIdLabel.setLayoutData(createLabelGridData());
        descriptionLabel.setLayoutData(createLabelGridData());
        connectionTypeLabel.setLayoutData(createLabelGridData());

        systemIdText.setLayoutData(createGridData());
        connectionTypeCombo.setLayoutData(createGridData());

        GridData data = createGridData();
        // Fixed width hints: 200 for the name, and 300 by 100 for the description box.
        data.widthHint = 200;
        nameText.setLayoutData(data);

        data = createGridData();
        data.widthHint = 300;
        data.heightHint = 100;
        descriptionText.setLayoutData(data);
    }

    //-------------------------------------------------------------------------

    @Override
    protected void populateSectionData() {
        ResourceType resourceType = getResourceType();

        // First, populate connection type combo
        List<ConnectionType> allConnectionTypes = getAvailableConnectionTypes();
        // A null result leaves the previous items and the list untouched, so they stay aligned.
        // Otherwise both are cleared and refilled in the same order.
        if (allConnectionTypes != null) {
            connectionTypes.clear();
            connectionTypes.addAll(allConnectionTypes);
            connectionTypeCombo.removeAll();
            for (ConnectionType connectionType : connectionTypes) {
                connectionTypeCombo.add(connectionType.getName());
            }
        }

        if (resourceType != null) {
            nameText.setText(formatValue(resourceType.getName(), true));
            systemIdText.setText(formatValue(resourceType.getSystemId(), true));
            descriptionText.setText(formatValue(resourceType.getDescription(), false));

            ConnectionType connectionType = resourceType.getConnectionType();
            String connTypeStr = (connectionType != null) ? connectionType.getName() : null;
            // CCombo.setText selects the item whose text equals the name, the first one if names
            // repeat. If nothing matches, no item is selected and commit later stores null.
            connectionTypeCombo.setText(formatValue(connTypeStr, false));
        } else {
            nameText.setText("");
            systemIdText.setText("");
            descriptionText.setText("");
            // With no resource type, only the combo text is blanked; its items stay in place.
            connectionTypeCombo.setText("");
        }
    }
    
    //-------------------------------------------------------------------------

    @Override
    protected void setWidgetPermissions() {
        boolean enabled = isInputEditable();
        
        // The system ID field is not toggled here; its READ_ONLY style keeps it read-only.
        nameText.setEditable(enabled);
        descriptionText.setEditable(enabled);
        connectionTypeCombo.setEnabled(enabled);
    }

    //-------------------------------------------------------------------------
    // Private Variables
    
    private List<ConnectionType> connectionTypes = new ArrayList<ConnectionType>();

}
