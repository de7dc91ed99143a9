/*
 * Shows a resource type element in a tabbed property section. createControls places a
 * ResourceTypeElementConfigurationComposite inside a flat form composite. setInput resolves the
 * selected edit part to its model element and only stores it. refresh then hands the stored
 * element to the composite, so the widgets see the element only through refresh.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IResourceTypeElement;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.part.NotationElementGraphicalEditPart;
import org.jbpm.gd.common.part.OutlineEditPart;

public class ResourceTypeElementSection extends AbstractPropertySection {

    private ResourceTypeElementConfigurationComposite resourceTypeElementConfigurationComposite;
    /**
     * Stays null until a graphical or outline edit part is selected, and keeps its old value when
     * a later selection matches neither case.
     */
    private IResourceTypeElement resourceTypeElement;

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        final Composite composite = getWidgetFactory().createFlatFormComposite(parent);
        resourceTypeElementConfigurationComposite = ResourceTypeElementConfigurationComposite.create(getWidgetFactory(), composite);
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }
        Object selected = ((IStructuredSelection) selection).getFirstElement();
        // A graphical part reaches the element through its notation element, while an outline part
        // holds it as its model; either cast throws ClassCastException for any other model type.
        if (selected instanceof NotationElementGraphicalEditPart) {
            setResourceGroupElement((IResourceTypeElement) ((NotationElementGraphicalEditPart) selected).getNotationElement()
                    .getSemanticElement());
        } else if (selected instanceof OutlineEditPart) {
            setResourceGroupElement((IResourceTypeElement) ((OutlineEditPart) selected).getModel());
        }
    }

    @Override
    public void refresh() {
        // Skipped while nothing is stored, so the composite stays as created.
        if (resourceTypeElement != null) {
            resourceTypeElementConfigurationComposite.setResourceTypeElement(resourceTypeElement);
        }
    }

    private void setResourceGroupElement(IResourceTypeElement resourceTypeElement) {
        this.resourceTypeElement = resourceTypeElement;
    }

}
