/*
 * Property section that binds the selected diagram or outline element to a
 * DueDateElementConfigurationComposite. createControls builds the composite once. setInput only
 * records the semantic element taken from the selection, and refresh pushes it into the composite,
 * so the editor shows a new element only when refresh runs after setInput.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.part.NotationElementGraphicalEditPart;
import org.jbpm.gd.common.part.OutlineEditPart;

/**
 * Main due date configuration section. This class builds the required UI components and
 * initializes the input object.
 *
 */
public class DueDateElementSection extends AbstractPropertySection {

	/** Due date element configuration composite. */
	private DueDateElementConfigurationComposite dueDateElementConfigurationComposite;

	/** Selected due date element. */
	private IDueDateElement dueDateElement;
	
	/** @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage) */
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {

		// The superclass keeps the property sheet page, which getWidgetFactory relies on below.
		super.createControls(parent, aTabbedPropertySheetPage);
		
		Composite flatComposite = getWidgetFactory().createFlatFormComposite(parent);

		// Passes this section so the composite can call getPart to find the variable container
		// during lookups and validation.
		this.dueDateElementConfigurationComposite =	DueDateElementConfigurationComposite.create( this, getWidgetFactory(), flatComposite);
	}

	/** @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection) */
	public void setInput(IWorkbenchPart iWorkbenchPart, ISelection iSelection) {

		// The superclass records the part, which the composite's getPart lookups depend on.
		super.setInput(iWorkbenchPart, iSelection);
		
		// A non-structured selection keeps whatever element was recorded before.
		if ( !( iSelection instanceof IStructuredSelection ) ) {
			return;
		}
		
		IStructuredSelection selection = (IStructuredSelection)iSelection;
		Object object = selection.getFirstElement();
		if (object instanceof NotationElementGraphicalEditPart) {
			NotationElementGraphicalEditPart notationElementGraphicalEditPart = (NotationElementGraphicalEditPart)object;
			// The cast throws ClassCastException if the semantic element does not implement
			// IDueDateElement.
			setDueDateElement((IDueDateElement)notationElementGraphicalEditPart.getNotationElement().getSemanticElement());
		}  else if (object instanceof OutlineEditPart) {
			setDueDateElement((IDueDateElement)((OutlineEditPart)object).getModel());
		}
	}

	/**
	 * Refreshes the underlying due Date Element representation in the UI.
	 */
	public void refresh() {
		
		// Until an element has been recorded, the composite is left untouched and keeps its prior
		// content.
		if ( this.dueDateElement != null ) {
			this.dueDateElementConfigurationComposite.setDueDateElement(this.dueDateElement);
		}
	}

	// ----------------------------------------------------------
	//
	//  Helper Methods
	//
	// ----------------------------------------------------------
	
	/**
	 * Sets the selected due date element.
	 * 
	 * @param dueDateElement
	 */
	private void setDueDateElement(IDueDateElement dueDateElement) {

		this.dueDateElement = dueDateElement;
	}
}
