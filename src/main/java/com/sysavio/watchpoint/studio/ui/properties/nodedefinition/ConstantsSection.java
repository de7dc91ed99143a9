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
 * Properties section for a node container which has constants. Sections are used 
 * to customize the user interface of the Properties view. A section
 * is responsible for the creation of the controls and also specifies 
 * under wich conditions a property is visible or not.
 */
public class ConstantsSection extends AbstractPropertySection {

	/**
	 * Holds the last selected IMessageNodeContainer. Selections of any other kind leave it
	 * unchanged.
	 */
	private IMessageNodeContainer messageContainer;
	private ConstantsComposite constantsComposite;

	/**
	 * @see AbstractPropertySection#createControls(Composite, TabbedPropertySheetPage)
	 */
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		Composite mainComposite = getWidgetFactory().createFlatFormComposite(parent);
		// The composite uses its default "Name" and "Value" column titles.
		constantsComposite = ConstantsComposite.create(getWidgetFactory(), mainComposite);
	}

	/**
	 * @see AbstractPropertySection#setInput(IWorkbenchPart, ISelection)
	 */
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Non-structured selections, and elements that are not message node containers, are
		// ignored, so the table keeps showing the previous container.
		if (!(selection instanceof IStructuredSelection))
			return;
		SemanticElement semanticElement = Utility.getContainedSemanticElement(((IStructuredSelection) selection).getFirstElement());
		if (semanticElement instanceof IMessageNodeContainer) {
			this.messageContainer = (IMessageNodeContainer) semanticElement;
			refresh();
		}
	}

	/**
	 * Updates the table items with the node container's constants.
	 * 
	 * @see AbstractPropertySection#refresh()
	 */
	@Override
	public void refresh() {
		// refresh can run before createControls has built the composite, so it does nothing until
		// then.
		if(constantsComposite==null) return;
		constantsComposite.setMessageNodeContainer(messageContainer);
	}

}
