/*
 * Edits the heartbeat settings of the current resource type: a Requires Heartbeats checkbox and,
 * in a group below it, a strategy class, a connection type combo and a parameters map handled by a
 * ParametersCompositeContainer. The checkbox decides which group controls are enabled through
 * updateConfigControlAccess. That method runs from setWidgetPermissions and from the checkbox's
 * selection listener, and the listener also marks the part dirty because the checkbox has no
 * modify listener. As in the general section, connectionTypes and the combo items are filled
 * together so that a combo index maps to a ConnectionType. Commit writes every field whether or
 * not the checkbox is checked.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Section part to handle editing of the heartbeat section.
 *
 */
public class HeartbeatSectionPart extends ResourceTypeSectionPart {

    Label classLabel;
    Label connectionTypeLabel;
    Label parametersLabel;
    
    Button requiredButton;
    /**
     * Holds the controls that the checkbox enables and disables. The group has its own two-column
     * grid.
     */
    Group configGroup;

    Text classText;
    CCombo connectionTypeCombo;
    Composite parametersComposite;
    
    /**
     * Owns the parameter widgets inside parametersComposite. Its enablement follows the checkbox.
     */
    ParametersCompositeContainer parametersContainer;

    //-------------------------------------------------------------------------

    public HeartbeatSectionPart(IEditorPart editorPart, Composite parent, FormToolkit toolkit, int style) {
        super(editorPart, parent, toolkit, style);
    }

    /**
     * All heartbeat fields are written even when the checkbox is cleared, so a class name,
     * connection type and parameters entered earlier stay on the resource type.
     */
    @Override 
    public void commit(boolean onSave) {
        super.commit(onSave);
        
        ResourceType resourceType = getResourceType();
        if (resourceType != null) {
            resourceType.setHeartbeatRequired(requiredButton.getSelection());
            resourceType.setHeartbeatStrategyClass(classText.getText());

            int index = connectionTypeCombo.getSelectionIndex();            
            // Index -1 stores null. Otherwise the index maps into connectionTypes, which was
            // filled in the same order as the combo.
            resourceType.setHeartbeatConnectionType(index != -1 ? connectionTypes.get(index) : null);
            resourceType.setHeartbeatParameters(parametersContainer.getParameters());
        }
    }


    //-------------------------------------------------------------------------
    // ResourceTypeSectionPart Overrides

    @Override
    protected void createSectionClientControls(IManagedForm managedForm) {
        FormToolkit toolkit = managedForm.getToolkit();

        // A check box, so getSelection reports whether heartbeats are required.
        requiredButton = toolkit.createButton(sectionClient, "Requires Heartbeats", SWT.CHECK | SWT.LEFT);
        requiredButton.addSelectionListener(new ButtonSelectionListener());
        
        // The group is created with plain SWT, so the toolkit adapts it to the form's colours.
        // paintBordersFor draws borders around its child controls, such as the text field.
        configGroup = new Group(sectionClient, SWT.NONE);
        toolkit.adapt(configGroup);
        toolkit.paintBordersFor(configGroup);

        classLabel = toolkit.createLabel(configGroup, "Heartbeat Strategy Class: ");
        classText = toolkit.createText(configGroup, "");
        classText.setTextLimit(256);
        classText.addFocusListener(new TextTrimFocusListener());
        classText.addModifyListener(new FormPartDirtyModifyListener(this));
        
        connectionTypeLabel = toolkit.createLabel(configGroup, "Heartbeat Connection Type: ");

        int comboStyle = SWT.READ_ONLY | toolkit.getBorderStyle();
        connectionTypeCombo = new CCombo(configGroup, comboStyle);
        toolkit.adapt(connectionTypeCombo, true, true);
        connectionTypeCombo.addModifyListener(new FormPartDirtyModifyListener(this));
        
        parametersLabel = toolkit.createLabel(configGroup, "Heartbeat Parameters: ");
        parametersComposite = toolkit.createComposite(configGroup);
        toolkit.paintBordersFor(parametersComposite);
        parametersContainer = new ParametersCompositeContainer(editorPart, this, toolkit, parametersComposite);
    }

    //-------------------------------------------------------------------------

    @Override
    protected void initializeSectionClientLayout(IManagedForm managedForm) {
        // One column: the checkbox row, with the group below it.
        sectionClient.setLayout(createGridLayout(1,false));
        
        requiredButton.setLayoutData(createGridData());
        
        configGroup.setLayoutData(createGridData());
        // The group lays out its own children in two columns, label then control, in creation
        // order.
        configGroup.setLayout(createGridLayout(2, false));

        classLabel.setLayoutData(createLabelGridData());
        connectionTypeLabel.setLayoutData(createLabelGridData());
        parametersLabel.setLayoutData(createLabelGridData());

        connectionTypeCombo.setLayoutData(createGridData());
        
        GridData data = createGridData();
        data.widthHint = getDefaultClassNameTextWidth();
        classText.setLayoutData(data);
        
        parametersComposite.setLayoutData(createGridData());
    }

    //-------------------------------------------------------------------------

    @Override
    protected void populateSectionData() {
        ResourceType resourceType = getResourceType();
        
        boolean editable = isInputEditable();
        
        // First, populate connection type combo
        List<ConnectionType> allConnectionTypes = getAvailableConnectionTypes();
        // A null result keeps the previous items and list, which are still aligned. Otherwise both
        // are rebuilt in the same order.
        if (allConnectionTypes != null) {
            connectionTypes.clear();
            connectionTypes.addAll(allConnectionTypes);
            connectionTypeCombo.removeAll();
            for (ConnectionType connectionType : connectionTypes) {
                connectionTypeCombo.add(connectionType.getName());
            }
        }

        if (resourceType != null) {
            // setSelection does not send a selection event, so loading the value neither runs
            // ButtonSelectionListener nor marks the part dirty.
            requiredButton.setSelection(resourceType.isHeartbeatRequired());
            String className = resourceType.getHeartbeatStrategyClass();
            classText.setText(formatValue(className, true));
            
            ConnectionType connectionType = resourceType.getHeartbeatConnectionType();
            String connTypeStr = (connectionType != null) ? connectionType.getName() : null;
            // CCombo.setText selects the item with the matching name. If nothing matches, no item
            // is selected and commit stores null.
            connectionTypeCombo.setText(formatValue(connTypeStr, false));
            
            Map hbParams = resourceType.getHeartbeatParameters();
            parametersContainer.setInput(hbParams, editable);
            
        } else {
            requiredButton.setSelection(false);
            classText.setText("");
            connectionTypeCombo.setText("");
            // With no resource type, the checkbox is cleared and the container gets a null map.
            parametersContainer.setInput(null, editable);
        }
    }
    
    //-------------------------------------------------------------------------

    @Override
    protected void setWidgetPermissions() {
        boolean enabled = isInputEditable();
        
        requiredButton.setEnabled(enabled);
        classText.setEditable(enabled);
        // updateConfigControlAccess runs after these calls and resets the combo's enablement to
        // editable and checked. As a result, the combo ends up disabled whenever the checkbox is
        // cleared.
        connectionTypeCombo.setEnabled(enabled);
        
        // Handle enablement for configuration group
        updateConfigControlAccess();
    }
    
    //-------------------------------------------------------------------------

    private void updateConfigControlAccess() {
        // Example: with editable input and the box checked, the group, text, combo and container
        // are all enabled, and clearing the box disables all four. With the box checked but input
        // not editable, the combo is disabled and the text is enabled but not editable, as
        // setWidgetPermissions set it.
        boolean hasHb = requiredButton.getSelection();
        configGroup.setEnabled(hasHb);
        classText.setEnabled(hasHb);
        connectionTypeCombo.setEnabled(isInputEditable() && hasHb);
        parametersContainer.setEnabled(hasHb);
    }

    //-------------------------------------------------------------------------

    private void handleRequiredButtonSelected() {
        // When input is read-only the method returns early, leaving enablement as
        // setWidgetPermissions set it; in that case setWidgetPermissions has also disabled the
        // checkbox.
        if (!isInputEditable()) {
            return;
        }

        updateConfigControlAccess();
        // Repaints the group after its enablement changes.
        configGroup.redraw();
    }
        
    //-------------------------------------------------------------------------
    // Inner Classes
    
    private class ButtonSelectionListener implements SelectionListener {
        /**
         * Default selection runs the same enablement update but does not mark the part dirty; only
         * widgetSelected does that.
         */
        @Override public void widgetDefaultSelected(SelectionEvent e) {
            handleRequiredButtonSelected();
        }
        
        @Override public void widgetSelected(SelectionEvent e) {
            handleRequiredButtonSelected();
            
            // The checkbox has no modify listener, so a toggle reaches the dirty state here. The
            // guard skips the markDirty call when the part is already dirty.
            if (! isDirty()) {
                // Notify form part that the dirty state has changed...
                markDirty();
            }
        }
    }
    
    //-------------------------------------------------------------------------
    // Private Variables
    
    private List<ConnectionType> connectionTypes = new ArrayList<ConnectionType>();
}
