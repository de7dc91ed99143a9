/*
 * Tabbed property section that shows the protection keys of the selected element. createControls
 * builds a flat form composite holding a PKContainerConfigurationComposite. setInput records the
 * selected element only when it implements IProtectionKeyElement, and refresh pushes that element
 * into the composite, which rebuilds its table.
 */
package com.sysavio.watchpoint.studio.ui.properties.template;

import com.sysavio.watchpoint.studio.ui.model.IProtectionKeyElement;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.model.SemanticElement;

public class PKContainerSection extends AbstractPropertySection
{
    /**
     * PKContainerSection Constructor
     */
    public PKContainerSection ()
    {
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
     */
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage)
    {
        super.createControls(parent, aTabbedPropertySheetPage);
        
        // The configuration composite gets this section as its owning section and lays its
        // controls out inside this composite.
        Composite composite = getWidgetFactory().createFlatFormComposite(parent);
        pkContainerConfigurationComposite = PKContainerConfigurationComposite.create(this, getWidgetFactory(), composite);
    }

    public void setInput(IWorkbenchPart part, ISelection selection)
    {
        super.setInput(part, selection);
        // Non-structured selections leave the previously stored element in place.
        if (!(selection instanceof IStructuredSelection))
        {
            return;
        }
        
        IStructuredSelection structuredSelection = (IStructuredSelection)selection;
        Object element = structuredSelection.getFirstElement();
        // The selected object is mapped to its contained semantic element first. Any other element
        // type is ignored, so the last protection key element stays stored.
        SemanticElement semanticElement = Utility.getContainedSemanticElement(element);
        if (semanticElement instanceof IProtectionKeyElement)
        {
            setProtectionKeyElement((IProtectionKeyElement)semanticElement);
        }
    }

    public void refresh()
    {
        // Nothing is pushed until a protection key element has been stored; after that, each
        // refresh rebuilds the composite's table from the model.
        if ( protectionKeyElement != null )
        {
            pkContainerConfigurationComposite.setProtectionKeyElement(protectionKeyElement);
        }
    }    
    
    private void setProtectionKeyElement(IProtectionKeyElement iProtectionKeyElement)
    {
        this.protectionKeyElement = iProtectionKeyElement;
    }
    
  	private PKContainerConfigurationComposite pkContainerConfigurationComposite;    
    private IProtectionKeyElement protectionKeyElement;
}
