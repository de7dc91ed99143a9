/*
 * Edits the message identification class name of the current resource type for the default
 * adaptor. The text field is loaded in populateSectionData, cleared when there is no resource
 * type, and its text is written back in commit. A hint label under the field tells the user that a
 * blank value selects the default implementation.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Section part to handle editing of the default adaptor section.
 *
 */
public class DefaultAdaptorSectionPart extends ResourceTypeSectionPart {

    Label messageIdentifierLabel;
    Label defaultMessageLabel;
    
    Text messageIdentifierText;

    //-------------------------------------------------------------------------

    public DefaultAdaptorSectionPart(IEditorPart editorPart, Composite parent, FormToolkit toolkit, int style) {
        super(editorPart, parent, toolkit, style);
    }

    //-------------------------------------------------------------------------
    
    @Override 
    public void commit(boolean onSave) {
        super.commit(onSave);
        
        ResourceType resourceType = getResourceType();
        if (resourceType != null) {
            // The text is stored as typed, so a blank field is saved as an empty string, which is
            // the case the hint label describes.
            resourceType.setMessageIdentificationClassName(messageIdentifierText.getText());
        }
    }
    
    
    
    //-------------------------------------------------------------------------
    // ResourceTypeSectionPart Overrides

    @Override
    protected void createSectionClientControls(IManagedForm managedForm) {
        FormToolkit toolkit = managedForm.getToolkit();

        messageIdentifierLabel = toolkit.createLabel(sectionClient, "Message Identifier Class: ");
        messageIdentifierText = toolkit.createText(sectionClient, "");
        // Caps the class name at 256 characters.
        messageIdentifierText.setTextLimit(256);
        messageIdentifierText.addFocusListener(new TextTrimFocusListener());
        // An SWT ModifyListener also fires on a programmatic setText, so this listener sees the
        // loads done in populateSectionData as well as the user's typing.
        messageIdentifierText.addModifyListener(new FormPartDirtyModifyListener(this));
        
        // This empty filler label takes the first grid column of the second row, so the hint label
        // lands in the second column, directly under the text field.
        toolkit.createLabel(sectionClient, "");
        // SWT.WRAP lets the long hint break across lines instead of widening the section.
        defaultMessageLabel = toolkit.createLabel(sectionClient, "* Leave blank in order to use default Message Identifier implementation.", SWT.WRAP);
    }

    //-------------------------------------------------------------------------

    @Override
    protected void initializeSectionClientLayout(IManagedForm managedForm) {
        sectionClient.setLayout(createGridLayout(2, false));

        messageIdentifierLabel.setLayoutData(createLabelGridData());
        defaultMessageLabel.setLayoutData(createLabelGridData());
        GridData data = createGridData();
        // Uses the same base class width as the class name fields in the other adaptor and
        // heartbeat sections.
        data.widthHint = getDefaultClassNameTextWidth();
        messageIdentifierText.setLayoutData(data);
    }

    //-------------------------------------------------------------------------

    @Override
    protected void populateSectionData() {
        ResourceType resourceType = getResourceType();

        if (resourceType != null) {
            String identifierName = resourceType.getMessageIdentificationClassName();
            messageIdentifierText.setText(formatValue(identifierName, true));
        } else {
            messageIdentifierText.setText("");
        }
    }

    //-------------------------------------------------------------------------

    @Override
    protected void setWidgetPermissions() {
        boolean enabled = isInputEditable();
        messageIdentifierText.setEditable(enabled);
    }
}
