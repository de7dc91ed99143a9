/*
 * Builds a labelled read-only combo of resource groups and writes the chosen group back into an
 * IResourceTypeElement. The owning section calls setResourceGroupElement on each refresh. That
 * call caches the element's current ResourceGroup, registers this object as the combo's listener
 * and refills the list from the resource group service, selecting the entry whose name matches.
 * When the user picks an entry, widgetSelected stores its name in the cached group, first creating
 * one through the element's factory if the element had none, and assigns that group to the
 * element.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.IHumanResourceTypeElement;
import com.sysavio.watchpoint.studio.ui.model.IResourceTypeElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class ResourceGroupElementConfigurationComposite implements
SelectionListener {

    private TabbedPropertySheetWidgetFactory widgetFactory;
    private Composite parent;
    private CCombo resourceGroupCombo;
    private Label resourceGroupLabel;
    private IResourceTypeElement resourceTypeElement;
    /**
     * Cached from the element in updateControls, so a selection edits the same ResourceGroup
     * object the element already holds; it is created lazily only when the element has none.
     */
    private ResourceGroup resourceGroup;


    private ResourceGroupElementConfigurationComposite() {
	super();
    }

    public static ResourceGroupElementConfigurationComposite create(
	    TabbedPropertySheetWidgetFactory widgetFactory, Composite parent) {
	ResourceGroupElementConfigurationComposite composite = new ResourceGroupElementConfigurationComposite();
	composite.widgetFactory = widgetFactory;
	composite.parent = parent;
	composite.create();
	return composite;
    }



    /**
     * Updates Property Dialog with new resourceTypeElement information.
     * 
     * @param resourceTypeElement
     *                IResourceTypeElement
     */
    public void setResourceGroupElement(
	    IResourceTypeElement resourceTypeElement) {
	this.resourceTypeElement = resourceTypeElement;
	// A NodeDefinition gets an editable combo only while it is attached to a node; other element
	// kinds keep whatever enabled state the combo already had.
	if (this.resourceTypeElement instanceof NodeDefinition){
		if(((NodeDefinition)this.resourceTypeElement).getNode()==null){
			resourceGroupCombo.setEnabled(false);
		} else {
			resourceGroupCombo.setEnabled(true);
		}
	}
	// Removing before adding keeps this object registered once, however often refresh calls in.
	unhookSelectionListener();
	if (resourceTypeElement != null) {
	    updateControls();
	    hookSelectionListener();
	    fillResourceGroupCombo();

	}

    }

    /**
     * Method from SelectionListener
     * 
     * @param event
     *                SelectionEvent
     */
    public void widgetDefaultSelected(SelectionEvent event) {
    }

    /**
     * 
     * Method from SelectionListener
     * 
     * @param event
     *                SelectionEvent
     */
    public void widgetSelected(SelectionEvent event) {
	if (event.widget == resourceGroupCombo) {
		// Example: an element with no group gets a new ResourceGroup from its factory on the first
		// pick; later picks rename that same object instead of creating another.
		if (this.resourceGroup == null) {
		this.resourceGroup = (ResourceGroup) this.resourceTypeElement
			.getFactory().createById(
				"com.sysavio.watchpoint.studio.resourceGroup");
		
	    }
		this.resourceGroup.setName(this.resourceGroupCombo.getItem(resourceGroupCombo.getSelectionIndex()));
	    this.resourceTypeElement.setResourceGroup(resourceGroup);
	}

    }



    /**
     * Use this method to add listeners on widgets.
     */
    private void hookSelectionListener() {
	resourceGroupCombo.addSelectionListener(this);
    }

    /**
     * Use this method to remove listeners on widgets.
     */
    private void unhookSelectionListener() {
	resourceGroupCombo.removeSelectionListener(this);
    }

  
    /**
     * Updates all controls.
     */
    private void updateControls() {
    	// Must run before any selection is handled, since widgetSelected changes this cached
    	// group.
    	this.resourceGroup =this.resourceTypeElement.getResourceGroup();
    }

    /**
     * Creates the label and the resource group combo.
     */
    private void create() {

    	Composite c = widgetFactory.createFlatFormComposite(parent);
		resourceGroupLabel = new Label(c, SWT.NONE);
		resourceGroupLabel.setText("Resource Group");
		resourceGroupLabel.setLayoutData(createResourceGroupLabelLayoutData());
		resourceGroupLabel.setBackground(ColorConstants.white);
		resourceGroupLabel.pack();
		
		
		resourceGroupCombo = widgetFactory.createCCombo(c, SWT.READ_ONLY
				| SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		resourceGroupCombo.setLayoutData(createResourceGroupComboLayoutData());
		if (this.resourceTypeElement instanceof NodeDefinition){
			String definitionName=((NodeDefinition) this.resourceTypeElement).getDefinitionName();
	    	if (definitionName==null||definitionName.trim().length()==0){
	    		resourceGroupCombo.setEnabled(false);
	    	}
		} 
		resourceGroupCombo.pack();

    }

    /**
     * 
     * @return FormData
     */
    private FormData createResourceGroupLabelLayoutData() {
	// The label sits 6 pixels left of the form edge and 2 pixels lower than the combo; the combo
	// starts 79 pixels in and is 200 pixels wide.
	FormData data = new FormData();
	data.left = new FormAttachment(0, -6);
	data.top = new FormAttachment(0, 2);
	return data;
    }

    /**
     * 
     * @return FormData
     */
    private FormData createResourceGroupComboLayoutData() {
	FormData data = new FormData();
	data.left = new FormAttachment(0, 79);
	data.top = new FormAttachment(0, 0);
	data.width=200;
	return data;
    }

    /**
     * Fills the combo with the resource groups matching the element's
     * resource type and selects the current one.
     */
    private void fillResourceGroupCombo() {
		resourceGroupCombo.removeAll();
		List<com.sysavio.watchpoint.studio.dto.ResourceGroup> resourceGroups = null;
		// Human resource type elements get the service's list for human resources; any other
		// element gets groups filtered by its numeric resource type.
		if(resourceTypeElement instanceof IHumanResourceTypeElement){
			resourceGroups=ServiceFactory.createFactory().createResourceGroupService().getResourceGroupsByHumanResourceType();
		}else{
			resourceGroups=ServiceFactory.createFactory().createResourceGroupService().getResourceGroupsByResourceType(this.resourceTypeElement.getResourceType());
		}
		// i is the index of the item just added, so select(i) marks it. Example: for groups A, B,
		// C and an element group named B, index 1 is selected. If several groups share the name
		// the last one wins, and with no match or no group nothing is selected.
		int i=0;
		for(com.sysavio.watchpoint.studio.dto.ResourceGroup rs:resourceGroups){
			resourceGroupCombo.add(rs.getName());
			if (this.resourceTypeElement.getResourceGroup()!=null){
				if (rs.getName().equals(this.resourceTypeElement.getResourceGroup().getName())){
					resourceGroupCombo.select(i);
				}
			}
			i++;
		}

    }


}
