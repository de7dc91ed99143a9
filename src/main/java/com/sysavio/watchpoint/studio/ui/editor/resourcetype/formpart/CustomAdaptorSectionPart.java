/*
 * Edits the custom adaptor settings of the current resource type: a class name text field and a
 * parameters map. The parameter widgets live inside parametersComposite and are managed by a
 * ParametersCompositeContainer. The container receives the map and the editable flag in
 * populateSectionData and hands a map back in commit. Commit also sets the adaptor scope to
 * APPLICATION on every call, since the form has no scope control. With no resource type, the field
 * is cleared and the container gets a null map.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.AdaptorScope;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import java.util.Map;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Section part to handle editing of the custom adaptor section.
 *
 */
public class CustomAdaptorSectionPart extends ResourceTypeSectionPart {

    Label classNameLabel;
    Label parametersLabel;
    
    Text classNameText;
    Composite parametersComposite;
    
    /**
     * Created in createSectionClientControls, and used by populateSectionData and commit, so those
     * must run after the controls exist.
     */
    ParametersCompositeContainer parametersContainer;

    //-------------------------------------------------------------------------

    public CustomAdaptorSectionPart(IEditorPart editorPart, Composite parent, FormToolkit toolkit, int style) {
        super(editorPart, parent, toolkit, style);
    }

    //-------------------------------------------------------------------------
    
    @Override 
    public void commit(boolean onSave) {
        super.commit(onSave);
        
        ResourceType resourceType = getResourceType();
        if (resourceType != null) {
            resourceType.setAdaptorClassName(classNameText.getText());
            // The scope is fixed here rather than read from a widget.
            resourceType.setAdaptorScope(AdaptorScope.APPLICATION);
            resourceType.setAdaptorParameters(parametersContainer.getParameters());
        }
    }
    
    
    
    //-------------------------------------------------------------------------
    // ResourceTypeSectionPart Overrides

    @Override
    protected void createSectionClientControls(IManagedForm managedForm) {
        FormToolkit toolkit = managedForm.getToolkit();

        classNameLabel = toolkit.createLabel(sectionClient, "Adaptor Class: ");
        classNameText = toolkit.createText(sectionClient, "");
        // Caps the class name at 256 characters.
        classNameText.setTextLimit(256);
        classNameText.addFocusListener(new TextTrimFocusListener());
        classNameText.addModifyListener(new FormPartDirtyModifyListener(this));
        
        parametersLabel = toolkit.createLabel(sectionClient, "Adaptor Parameters: ");
        parametersComposite = toolkit.createComposite(sectionClient);
        toolkit.paintBordersFor(parametersComposite);
        // The container builds and owns the widgets inside parametersComposite; this part uses it
        // only through setInput and getParameters.
        parametersContainer = new ParametersCompositeContainer(editorPart, this, toolkit, parametersComposite);
        
    }

    //-------------------------------------------------------------------------

    @Override
    protected void initializeSectionClientLayout(IManagedForm managedForm) {
        // Two columns. The grid fills cells in creation order, so each label sits to the left of
        // its control, with the class name row first and the parameters row second.
        sectionClient.setLayout(createGridLayout(2, false));

        classNameLabel.setLayoutData(createLabelGridData());
        parametersLabel.setLayoutData(createLabelGridData());
        GridData data = createGridData();
        // Uses the base class width, the same one applied to the class name fields in the default
        // adaptor and heartbeat sections.
        data.widthHint = getDefaultClassNameTextWidth();
        classNameText.setLayoutData(data);
        parametersComposite.setLayoutData(createGridData());
    }

    //-------------------------------------------------------------------------

    @Override
    protected void populateSectionData() {
        ResourceType resourceType = getResourceType();
        boolean editable = isInputEditable();

        if (resourceType != null) {
            String className = resourceType.getAdaptorClassName();
            classNameText.setText(formatValue(className, true));
            
            Map parameters = resourceType.getAdaptorParameters();
            // The editable flag reaches the container here; setWidgetPermissions toggles only the
            // class name field.
            parametersContainer.setInput(parameters, editable);
            
        } else {
            classNameText.setText("");
            parametersContainer.setInput(null, editable);
        }
    }

    //-------------------------------------------------------------------------

    @Override
    protected void setWidgetPermissions() {
        boolean enabled = isInputEditable();
        
        classNameText.setEditable(enabled);
    }
}
