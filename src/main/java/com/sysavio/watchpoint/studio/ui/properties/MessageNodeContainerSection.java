/*
 * Property-sheet section that shows a MessageNodeContainerComposite inside a "Variables" group and
 * passes itself as the section owning the table rows. setInput unwraps the selected edit part to
 * its model object and keeps it only if it is an IMessageNodeContainer. refresh then passes that
 * container to the composite.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.part.NotationElementGraphicalEditPart;
import org.jbpm.gd.common.part.OutlineEditPart;

public class  MessageNodeContainerSection
    extends AbstractPropertySection 
{
    //Model
    private IMessageNodeContainer messageNodeContainer;
    
    //Widgets
    private MessageNodeContainerComposite variableContainerComposite;

    /**
     * The constructor. 
     */
    public MessageNodeContainerSection()
    {
        //Do nothing. 
    }

    /**
     * Create variableContainerComposite into the given parent widget at the given tabbed page.
     * 
     * @see AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
     */
    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) 
    {
        super.createControls(parent, tabbedPropertySheetPage);
    		
        // The group is hidden while it is built and shown after pack. It is anchored at the
        // parent's top-left corner with a fixed height of 300 pixels.
        Group vc = getWidgetFactory().createGroup(parent, "Variables");
        vc.setVisible(false);
        FormData formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        formData.top = new FormAttachment(0, 0);
        formData.height = 300;
        vc.setLayout(new FormLayout());
        vc.setLayoutData(formData);
	
        // Passing this lets the row wrappers reach the section that owns them.
        variableContainerComposite = MessageNodeContainerComposite.create(this, getWidgetFactory(), vc);
        vc.pack();
        vc.setVisible(true);
	    
    }

    /**
     * Gets the input object, which is taken as always being an instance of <code>IMessageNodeContainer</code> or a container node.
     * 
     * @see ISelection
     * @see AbstractPropertySection#setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) 
    {
        super.setInput(part, selection);
    	    
        // Only the first element of a structured selection is considered; any other selection is
        // ignored.
        if (selection instanceof IStructuredSelection == false)
            return;
        Object input = ((IStructuredSelection) selection).getFirstElement();
    	    if (input instanceof NotationElementGraphicalEditPart)
    	    	input = ((NotationElementGraphicalEditPart) input).getNotationElement().getSemanticElement();
    	    else if (input instanceof OutlineEditPart)
    	    	input = ((OutlineEditPart) input).getModel();
    	    
		// A non-matching input keeps the previous container and skips the refresh.
		if (input instanceof IMessageNodeContainer)
		{
		    messageNodeContainer = (IMessageNodeContainer) input;
		    refresh();
		}
    }
    
	/**
	 * Refreshes the variable container variablesComposite with the data from the model.
	 * 
	 * @see AbstractPropertySection#refresh()
	 */
    @Override
    public void refresh() 
    {
    		// Nothing happens until createControls has built the composite.
    		if (variableContainerComposite == null)
    			return;
    	    if (messageNodeContainer == null)
    	    {
    	    		// Passing null clears the composite and leaves its listeners unhooked.
    	    		variableContainerComposite.setMessageContainer(null);
    	    }
    	    else
    	    {
    	    		variableContainerComposite.setMessageContainer(messageNodeContainer);
    	    }
    }
    
}
