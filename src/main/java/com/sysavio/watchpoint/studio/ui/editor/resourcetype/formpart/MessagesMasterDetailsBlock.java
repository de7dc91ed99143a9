/*
 * Assembles the Messages master/details block: the master side is a MessageMasterSectionPart
 * inside a padded composite, and the details side shows a MessageDetailsPage whenever a
 * MessageInput row is selected. registerPages relies on createMasterPart having already run,
 * because the details page is built with the messagesSectionPart it creates.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.ResourceTypeFormPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class MessagesMasterDetailsBlock extends MasterDetailsBlock {

    Composite masterComposite;
    MessageMasterSectionPart messagesSectionPart;
    MessageDetailsPage messageDetailsPage;
    IEditorPart editorPart;
    
    public MessagesMasterDetailsBlock(IEditorPart editorPart) {
        this.editorPart = editorPart;
    }
    
    @Override
    protected void createMasterPart(IManagedForm mform, Composite parent) {
        FormToolkit toolkit = mform.getToolkit();
        masterComposite = toolkit.createComposite(parent);
        toolkit.paintBordersFor(masterComposite);
        messagesSectionPart = new MessageMasterSectionPart(editorPart, masterComposite, toolkit, 
                                                           ResourceTypeFormPage.getDefaultSectionStyle());
        Section section = messagesSectionPart.getSection();
        section.setText("Messages");
        // Adding the section to the managed form lets its input, refresh and selection events
        // reach it and lets its fireSelectionChanged calls reach the details part.
        mform.addPart(messagesSectionPart);
        masterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout compositeLayout = new GridLayout(1, false);
        compositeLayout.marginRight = 0;
        compositeLayout.marginLeft = 0;
        compositeLayout.marginBottom = 0;
        compositeLayout.marginTop = 0;
        // Ten pixels of padding on each side of the section; the per-side margins above are zeroed
        // so only this spacing applies.
        compositeLayout.marginWidth = 10;
        compositeLayout.marginHeight = 10;
        masterComposite.setLayout(compositeLayout);
        section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));  
    }

    @Override
    protected void createToolBarActions(IManagedForm mform) {

    }

    @Override
    protected void registerPages(DetailsPart detailsPart) {
        // The details part caches at most two pages; only the MessageInput page is registered
        // here.
        detailsPart.setPageLimit(2);
        messageDetailsPage = new MessageDetailsPage(editorPart, messagesSectionPart);
        detailsPart.registerPage(MessageInput.class, messageDetailsPage);
    }

}
