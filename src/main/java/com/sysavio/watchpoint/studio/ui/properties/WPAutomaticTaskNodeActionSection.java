/*
 * Shows and edits the action of an automatic task node in a tabbed property section.
 * createControls builds a TaskNodeActionElementComposite inside a flat form composite. setInput
 * resolves the selection to a semantic element, stores it when it is an AutomaticTaskNode and
 * calls refresh, which hands the node to the composite.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.model.SemanticElement;

public class WPAutomaticTaskNodeActionSection extends AbstractPropertySection {

    private TaskNodeActionElementComposite actionElementComposite;
    private AutomaticTaskNode taskNode;

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		final Composite compositeRef = getWidgetFactory().createFlatFormComposite(parent);
		actionElementComposite = new TaskNodeActionElementComposite(compositeRef, getWidgetFactory());
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
    	super.setInput(part, selection);
    	if(!(selection instanceof IStructuredSelection)){
    		return;
    	}
    	Object selected = ((IStructuredSelection) selection).getFirstElement();
    	SemanticElement semanticElement = Utility.getContainedSemanticElement(selected);
    	// Other element types leave the previously stored node in place.
    	if(semanticElement instanceof AutomaticTaskNode){
    		taskNode = (AutomaticTaskNode) semanticElement;
    		refresh();
    	}
    }

    @Override
    public void refresh() {
    	super.refresh();
    	// setTaskNode returns early for the node it already holds, so repeated refreshes do not
    	// rebuild the table.
    	actionElementComposite.setTaskNode(taskNode);
    }

    /**
     * Returning true asks the tabbed page to give this section the remaining space.
     */
    public boolean shouldUseExtraSpace() {
    	return true;
    }
}
