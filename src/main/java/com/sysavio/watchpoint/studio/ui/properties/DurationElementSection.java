/*
 * Property-sheet tab section that builds a DurationElementConfigurationComposite and feeds it the
 * duration element behind the current selection. createControls must run first because it creates
 * the composite. setInput only records the element resolved from the selection, and refresh pushes
 * that element into the composite, so nothing reaches the composite until both have happened.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IDurationElement;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.part.NotationElementGraphicalEditPart;
import org.jbpm.gd.common.part.OutlineEditPart;

public class DurationElementSection extends AbstractPropertySection {
	
	private DurationElementConfigurationComposite durationElementConfigurationComposite;
	
	private IDurationElement durationElement;
	
	
	
	/** Creates and initializes the section widgets. */
	public void createControls(Composite parent, final TabbedPropertySheetPage page) {
		super.createControls(parent, page);
		final Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		durationElementConfigurationComposite = DurationElementConfigurationComposite.create(this, getWidgetFactory(), composite);
	}

	/** Responds to selection event on this tab. */
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection) {
			// Only the first selected element is used. A selection of any other kind leaves the
			// previously recorded element in place.
			Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
			if (selectedElement instanceof NotationElementGraphicalEditPart) {
				final NotationElementGraphicalEditPart editPart = (NotationElementGraphicalEditPart) selectedElement;
				// On the diagram, the edit part wraps a notation element, so the model object is
				// reached through its semantic element. The cast assumes this section is shown
				// only for duration elements.
				setDurationElement((IDurationElement)editPart.getNotationElement().getSemanticElement());
			} else if (selectedElement instanceof OutlineEditPart) {
				// Set the duration element model object.
				setDurationElement((IDurationElement)((OutlineEditPart)selectedElement).getModel());
			}
		}
	}

	/** Updates section with duration component values when selection is refreshed. */
	public void refresh() {
		// Guards against a refresh that comes before any selection has resolved to an element.
		if (null != durationElement) {
			durationElementConfigurationComposite.setDurationElement(durationElement);
		}
	}

	private void setDurationElement(IDurationElement durationElement) {
		this.durationElement = durationElement;
	}
}
