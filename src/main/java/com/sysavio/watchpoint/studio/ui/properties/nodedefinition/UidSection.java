package com.sysavio.watchpoint.studio.ui.properties.nodedefinition;

import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.model.SemanticElement;

/**
 * UI element for general properties tab. Allows the user to select a Message name for a given node.
 */
public class UidSection extends AbstractPropertySection {
	// Reference to the element we are working against.
	private IMessageNodeContainer messageContainer;

	// The UI element.
	private UidConfigurationComposite uidConfigurationComposite;

	/**
	 * Create the UI element.
	 */
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		// Add a separate composite with a flat appearance instead of the bordered appearance of the composite provided in createControls.
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);

		// The composite is created once. Later selections only swap the element it edits.
		uidConfigurationComposite = UidConfigurationComposite.create(this, getWidgetFactory(), composite);
	}

	/**
	 * Takes the message node container from the selection and refreshes the section.
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Unstructured selections keep the previous container.
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}

		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		Object selected = structuredSelection.getFirstElement();

		SemanticElement element = Utility.getContainedSemanticElement(selected);
		// Selections that are not IMessageNodeContainer keep the previous container and skip the
		// refresh.
		if (element instanceof IMessageNodeContainer) {
			messageContainer = (IMessageNodeContainer) element;
			refresh();
		}
	}

	/**
	 * Sets the selected element to be used for configuring data
	 */
	@Override
	public void refresh() {
		// Don't try to set the data before the element to which it applies has been created.
		if (uidConfigurationComposite == null) {
			return;
		}

		// A null container only clears the combo text. Its enabled state and entries stay as they
		// were.
		if (messageContainer == null) {
			uidConfigurationComposite.setUidElement(null);
		} else {
			uidConfigurationComposite.setUidElement(messageContainer);
		}
	}
}
