/*
 * Shows a read-only combo of every AdaptorType constant, selects the resource type's current
 * adaptor, and writes the chosen constant back on commit. populateSectionData fills the combo and
 * the adaptorTypes list together in the same order, so combo index i always names
 * adaptorTypes.get(i). Both getAdaptorType and commit rely on that pairing, and each reads an
 * empty selection (index -1) as NONE. Changing the combo reaches the part's dirty listener through
 * its modify listener.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Section part to handle editing of the adaptor type section.
 *
 */
public class AdaptorTypeSectionPart extends ResourceTypeSectionPart {

    Label  typeLabel;
    /**
     * Items are added only in populateSectionData, in step with adaptorTypes, so a combo position
     * and a list position name the same constant.
     */
    CCombo typeCombo;

    //-------------------------------------------------------------------------

    public AdaptorTypeSectionPart(IEditorPart editorPart, Composite parent, FormToolkit toolkit, int style) {
        super(editorPart, parent, toolkit, style);
    }

    //-------------------------------------------------------------------------

    public AdaptorType getAdaptorType() {
        // Maps the combo position back to a constant. If the third entry is selected, the index is
        // 2 and the result is adaptorTypes.get(2), the constant added third. With no selection the
        // index is -1 and NONE is returned.
        int index = typeCombo.getSelectionIndex();
        AdaptorType result = AdaptorType.NONE;
        if (index != -1) {
            result = adaptorTypes.get(index);
        }
        return result;
    }

    //-------------------------------------------------------------------------

    public CCombo getTypeCombo() {
        return typeCombo;
    }

    //-------------------------------------------------------------------------

    @Override 
    public void commit(boolean onSave) {
        super.commit(onSave);
        
        ResourceType resourceType = getResourceType();
        if (resourceType != null) {
            // Uses the same index-to-constant mapping as getAdaptorType, so an empty selection
            // stores NONE rather than null.
            int index = typeCombo.getSelectionIndex();
            AdaptorType adaptorType = AdaptorType.NONE;
            if (index != -1) {
                adaptorType = adaptorTypes.get(index);
            }
            resourceType.setAdaptorType(adaptorType);
        }
    }
    
    
    
    //-------------------------------------------------------------------------
    // ResourceTypeSectionPart Overrides

    @Override
    protected void createSectionClientControls(IManagedForm managedForm) {
        FormToolkit toolkit = managedForm.getToolkit();

        typeLabel = toolkit.createLabel(sectionClient, "Adaptor Type: ");
        
        // READ_ONLY stops the user from typing free text, so the selection is always one of the
        // listed entries or none.
        int comboStyle = SWT.READ_ONLY | toolkit.getBorderStyle();
        typeCombo = new CCombo(sectionClient, comboStyle);
        // The combo is plain SWT, so it is adapted to give it the form's look and focus and
        // keyboard tracking, as toolkit-created widgets have.
        toolkit.adapt(typeCombo, true, true);
        typeCombo.addModifyListener(new FormPartDirtyModifyListener(this));
    }

    //-------------------------------------------------------------------------

    @Override
    protected void initializeSectionClientLayout(IManagedForm managedForm) {
        sectionClient.setLayout(createGridLayout(2, false));

        typeLabel.setLayoutData(createLabelGridData());
        typeCombo.setLayoutData(createGridData());
    }

    //-------------------------------------------------------------------------

    @Override
    protected void populateSectionData() {
        ResourceType resourceType = getResourceType();

        // Both are cleared before refilling so that repeated calls don't duplicate entries and the
        // combo and list stay index-aligned.
        typeCombo.removeAll();
        adaptorTypes.clear();
        for (AdaptorType type : AdaptorType.values()) {
            adaptorTypes.add(type);
            typeCombo.add(getAdaptorTypeDisplayName(type));
        }
        
        // NONE is the default. It is also used when the resource type's adaptor is not in the
        // list, for example when it is null, so select always receives a valid index.
        int index = adaptorTypes.indexOf(AdaptorType.NONE);

        if (resourceType != null) {
            index = adaptorTypes.indexOf(resourceType.getAdaptorType());
            if (index == -1) {
                index = adaptorTypes.indexOf(AdaptorType.NONE);
            }
        }
        
        typeCombo.select(index);
    }

    //-------------------------------------------------------------------------

    @Override
    protected void setWidgetPermissions() {
        boolean enabled = isInputEditable();
        
        typeCombo.setEnabled(enabled);
    }


    //-------------------------------------------------------------------------
    // Private Methods
    
    private String getAdaptorTypeDisplayName(AdaptorType adaptorType) {
        // toString is the fallback label for any constant not named in the switch.
        String result = adaptorType.toString();
        switch (adaptorType) {
        case NONE:
            result = "None";
            break;
        case CUSTOM:
            result = "Custom";
            break;
        case DEFAULT:
            result = "Default";
            break;
        }
        
        return result;
    }
    
    //-------------------------------------------------------------------------
    // Private Variables
    
    private List<AdaptorType> adaptorTypes = new ArrayList<AdaptorType>();
}
