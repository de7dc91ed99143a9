/*
 * Details page of a master/details form for messages: when the master list's selection changes,
 * the first selected element becomes the input of a single MessageDetailsSectionPart, which does
 * the actual editing. initialize must be called before createContents, because createContents
 * takes its toolkit from the managed form stored there. createContents builds the section part,
 * links it to the master part so a commit can mark the list stale, lays out the parent and
 * registers the section with the managed form. The other lifecycle methods delegate to the section
 * part and return false or do nothing while it has not been created.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.ResourceTypeFormPage;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The message details master detail page.
 * 
 */
public class MessageDetailsPage implements IDetailsPage {
	/**
	 * Set by initialize; null until then, so getManagedForm must not be used before it.
	 */
	IManagedForm managedForm;
	Composite parentComposite;
	MessageDetailsSectionPart messageDetailsSectionPart;
	/**
	 * Not used by this page itself; it is passed on to the section part in createContents.
	 */
	AbstractFormPart masterPart;
	IEditorPart editorPart;

	public MessageDetailsPage(IEditorPart editorPart, AbstractFormPart masterPart) {
		this.editorPart = editorPart;
		this.masterPart = masterPart;
	}

	@Override
	public void createContents(Composite parent) {
		parentComposite = parent;
		FormToolkit toolkit = getManagedForm().getToolkit();

		int sectionStyle = ResourceTypeFormPage.getDefaultSectionStyle();
		messageDetailsSectionPart = new MessageDetailsSectionPart(editorPart, parent, toolkit, sectionStyle);
		messageDetailsSectionPart.setMessageMasterPart(masterPart);
		// SWT adds marginWidth to marginLeft and marginRight, so the left inset is 10 + 0 = 10
		// pixels, and likewise 10 on every side.
		GridLayout layout = new GridLayout(1, false);
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		parent.setLayout(layout);

		// Fills and grabs horizontal space but stays top-aligned without vertical grab, so the
		// section does not stretch to the page height.
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		Section section = messageDetailsSectionPart.getSection();
		section.setLayoutData(gd);
		section.setText("Message Details");
		// Adding the part lets the managed form include the section in its own dirty, commit and
		// refresh handling.
		getManagedForm().addPart(messageDetailsSectionPart);
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		// An empty or non-structured selection leaves input null, which the section rejects, so
		// the message shown before stays in place.
		Object input = null;
		if (selection instanceof IStructuredSelection) {
			input = ((IStructuredSelection) selection).getFirstElement();
		}
		setFormInput(input);

		messageDetailsSectionPart.setFormInput(input);
	}

	public IManagedForm getManagedForm() {
		return managedForm;
	}

	@Override
	public void initialize(IManagedForm form) {
		managedForm = form;
	}

	@Override
	public boolean isDirty() {
		boolean isDirty = false;
		if (messageDetailsSectionPart != null) {
			isDirty = messageDetailsSectionPart.isDirty();
		}
		return isDirty;
	}

	@Override
	public boolean isStale() {
		boolean isStale = false;
		if (messageDetailsSectionPart != null) {
			isStale = messageDetailsSectionPart.isStale();
		}
		return isStale;
	}

	@Override
	public void refresh() {
		if (messageDetailsSectionPart != null) {
			messageDetailsSectionPart.refresh();
		}
	}

	@Override
	public void commit(boolean onSave) {
		if (messageDetailsSectionPart != null) {
			messageDetailsSectionPart.commit(onSave);
		}
	}

	@Override
	public boolean setFormInput(Object input) {
		boolean canSetInput = false;
		if (messageDetailsSectionPart != null) {
			canSetInput = messageDetailsSectionPart.setFormInput(input);
		}
		return canSetInput;
	}

	@Override
	public void setFocus() {
		if (messageDetailsSectionPart != null) {
			messageDetailsSectionPart.setFocus();
		}
	}

	@Override
	public void dispose() {
		if (messageDetailsSectionPart != null) {
			messageDetailsSectionPart.dispose();
		}
	}
}
