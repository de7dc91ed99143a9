/*
 * A tabbed property section that hosts a NodeDefinitionVariablesComposite and feeds it the message
 * node container from the current selection. createControls builds the composite. setInput takes
 * the semantic element behind the first selected item and, when it is an IMessageNodeContainer,
 * stores it and calls refresh. refresh passes the stored container to the composite, which
 * rebuilds its table.
 */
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

public class NodeDefinitionVariablesSection extends AbstractPropertySection {
	private NodeDefinitionVariablesComposite startVariablesComposite;
	private IMessageNodeContainer messageNodeContainer;

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
	 */
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		// The composite receives this section so it can call getPart() to detect the template
		// editor.
		startVariablesComposite = NodeDefinitionVariablesComposite.create(this, getWidgetFactory(), composite);
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// For a non-structured selection, the previously stored container is kept.
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;

		SemanticElement element = Utility.getContainedSemanticElement(structuredSelection.getFirstElement());
		// Other element types also leave the previous container and table unchanged.
		if (element instanceof IMessageNodeContainer) {
			messageNodeContainer = (IMessageNodeContainer) element;
			refresh();
		}
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#refresh()
	 */
	@Override
	public void refresh() {
		super.refresh();
		// The container may still be null here, and in that case the composite clears its table
		// and disables its buttons.
		startVariablesComposite.setMessageNodeContainer(messageNodeContainer);
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.views.properties.tabbed.ISection#shouldUseExtraSpace()
	 */
	public boolean shouldUseExtraSpace() {
		// Returning true asks the tabbed property page to give this section the spare vertical
		// space, which the table fills.
		return true;
	}
}
