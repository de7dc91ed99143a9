/*
 * Shows a labelled, disabled text field holding the name of an element's resource type. The static
 * create method sets the widget factory and parent and then builds the label and the field.
 * setResourceTypeElement later looks up the element's numeric resource type through the resource
 * type service and displays the returned name.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.IResourceTypeElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class ResourceTypeElementConfigurationComposite {

	private TabbedPropertySheetWidgetFactory widgetFactory;
	private Composite parent;
	private Text resourceTypeText;
	private Label resourceTypeLabel;
	/**
	 * Replaced on each setResourceTypeElement call and must not be null there, since its resource
	 * type is read at once.
	 */
	private IResourceTypeElement resourceTypeElement;

	/*
	 * Private; instances are made through the create method.
	 */
	private ResourceTypeElementConfigurationComposite() {
		super();
	}

	/**
	 * Creates ResourceTypeElementConfigurationComposite control
	 * 
	 * @param widgetFactory widgetFactory
	 * @param parent parent control
	 * @return ResourceTypeElementConfigurationComposite
	 */
	public static ResourceTypeElementConfigurationComposite create(TabbedPropertySheetWidgetFactory widgetFactory, Composite parent) {
		ResourceTypeElementConfigurationComposite composite = new ResourceTypeElementConfigurationComposite();
		composite.widgetFactory = widgetFactory;
		composite.parent = parent;
		// create runs only after the fields are assigned, because it reads widgetFactory and
		// parent.
		composite.create();
		return composite;
	}

	/**
	 * Updates Property Dialog with new resourceTypeElement information.
	 * 
	 * @param resourceTypeElement IResourceTypeElement
	 */
	public void setResourceTypeElement(IResourceTypeElement resourceTypeElement) {
		this.resourceTypeElement = resourceTypeElement;
		// Ids of zero or below are skipped, which leaves the text the field already showed; only
		// positive ids trigger a service lookup.
		if (this.resourceTypeElement.getResourceType() > 0) {
			this.resourceTypeText.setText(getResourceType(this.resourceTypeElement.getResourceType()));
		}

	}

	/**
	 * Create subcontrols
	 */
	private void create() {
		Composite c = widgetFactory.createFlatFormComposite(parent);
		resourceTypeLabel = new Label(c, SWT.NONE);
		resourceTypeLabel.setText("Resource Type");
		resourceTypeLabel.setLayoutData(createResourceTypeLabelLayoutData());
		resourceTypeLabel.setBackground(ColorConstants.white);
		resourceTypeLabel.pack();

		resourceTypeText = widgetFactory.createText(c, "");
		resourceTypeText.setLayoutData(createResourceTypeTextLayoutData());

		if (this.resourceTypeElement instanceof NodeDefinition) {
			String definitionName = ((NodeDefinition) this.resourceTypeElement).getDefinitionName();
			if (definitionName == null || definitionName.trim().length() == 0) {
				resourceTypeText.setEnabled(false);
			}
		}
		// The field is disabled here in every case, so the name is shown read-only.
		resourceTypeText.setEnabled(false);
		resourceTypeText.pack();

	}

	/**
	 * 
	 * @return FormData
	 */
	private FormData createResourceTypeLabelLayoutData() {
		// The label sits 6 pixels left of the form edge and 2 pixels lower than the field; the
		// field starts 79 pixels in and is 180 pixels wide.
		FormData data = new FormData();
		data.left = new FormAttachment(0, -6);
		data.top = new FormAttachment(0, 2);
		return data;
	}

	/**
	 * 
	 * @return FormData
	 */
	private FormData createResourceTypeTextLayoutData() {
		FormData data = new FormData();
		data.left = new FormAttachment(0, 79);
		data.top = new FormAttachment(0, 0);
		data.width = 180;
		return data;
	}

	/**
	 * Method to get Resource Type object based on the given resource ID, and returns its name.
	 * 
	 * @param resourceTypeId resource id
	 * @return String name
	 */
	private String getResourceType(long resourceTypeId) {
		// Each call creates a new service factory and queries the service; the returned object
		// must be non-null for getName to succeed.
		return ServiceFactory.createFactory().createResourceTypeService().getResourceType(resourceTypeId).getName();

	}
}
