/*
 * Tabbed-property section that hosts a WPNamedElementComposite on a flat form composite. setInput
 * only records the NamedElement found in the first selected item, or null when the contained
 * semantic element is not a NamedElement. The composite changes only when refresh hands it that
 * stored element. A selection that is not structured leaves the previously stored element in
 * place.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.common.model.SemanticElement;

/**
 * Used to display NamedElement in a generic way.
 */
public class WPNamedElementSection extends AbstractPropertySection {
	private WPNamedElementComposite namedElementComposite = null;
	/**
	 * Last element taken from setInput; refresh pushes it to the composite, including null, which
	 * empties the field.
	 */
	private NamedElement namedElement = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.views.properties.tabbed.ISection#createControls(org.eclipse.swt.widgets.Composite,
	 *      org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
	 */
	public void createControls(Composite parent, TabbedPropertySheetPage page) {
		// The superclass call records the page, which getWidgetFactory needs before the composite
		// is built.
		super.createControls(parent, page);
		TabbedPropertySheetWidgetFactory widgetFactory = getWidgetFactory();
		Composite composite = widgetFactory.createFlatFormComposite(parent);
		
		// Create the node composite
		namedElementComposite = new WPNamedElementComposite(this, composite, widgetFactory);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.views.properties.tabbed.ISection#setInput(org.eclipse.ui.IWorkbenchPart,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection == false) return;
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		// With several items selected, only the first is used.
		SemanticElement semanticElement = Utility.getContainedSemanticElement(structuredSelection.getFirstElement());
		setNamedElement(semanticElement instanceof NamedElement ? (NamedElement) semanticElement : null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.views.properties.tabbed.ISection#shouldUseExtraSpace()
	 */
	public boolean shouldUseExtraSpace() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#refresh()
	 */
	public void refresh() {
		// The composite clears and rebuilds its field on every call, even when the element is the
		// same.
		namedElementComposite.setNamedElement(namedElement);
	}
	
	/**
	 * Sets the named element.
	 * @param namedElement The named element to use.
	 */
	private void setNamedElement(NamedElement namedElement) {
		this.namedElement = namedElement;
	}
}
