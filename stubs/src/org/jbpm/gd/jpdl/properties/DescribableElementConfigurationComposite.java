/*
 * Stand-in for the process designer's description composite, written from the project's callers:
 * a "Description" label and field on a form-layout parent, for an element that may hold a
 * description (DescribableElement). Leaving the field writes it: an empty field removes the
 * description, other text makes one if the element has none.
 */
package org.jbpm.gd.jpdl.properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.DescribableElement;
import org.jbpm.gd.jpdl.model.Description;

public class DescribableElementConfigurationComposite {

	private static final String DESCRIPTION_ID = "org.jbpm.gd.jpdl.description";

	private DescribableElement describableElement;
	private Text descriptionText;

	private DescribableElementConfigurationComposite() {
	}

	public static DescribableElementConfigurationComposite create(TabbedPropertySheetWidgetFactory widgetFactory, Composite parent) {
		DescribableElementConfigurationComposite result = new DescribableElementConfigurationComposite();
		Label label = widgetFactory.createLabel(parent, "Description");
		result.descriptionText = widgetFactory.createText(parent, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		FormData labelData = new FormData();
		labelData.left = new FormAttachment(0, 0);
		labelData.top = new FormAttachment(0, 2);
		label.setLayoutData(labelData);
		FormData textData = new FormData();
		textData.left = new FormAttachment(0, 85);
		textData.right = new FormAttachment(100, 0);
		textData.top = new FormAttachment(0, 0);
		textData.height = 60;
		result.descriptionText.setLayoutData(textData);
		result.descriptionText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				result.updateDescription();
			}
		});
		return result;
	}

	/** Shows the element's description; an element that can hold none leaves the field disabled. */
	public void setDescribableElement(SemanticElement element) {
		describableElement = element instanceof DescribableElement ? (DescribableElement) element : null;
		Description description = describableElement == null ? null : describableElement.getDescription();
		descriptionText.setText(description == null || description.getDescription() == null ? "" : description.getDescription());
		descriptionText.setEnabled(describableElement != null);
	}

	private void updateDescription() {
		if (describableElement == null) {
			return;
		}
		String text = descriptionText.getText();
		Description description = describableElement.getDescription();
		if (text.trim().length() == 0) {
			if (description != null) {
				describableElement.setDescription(null);
			}
			return;
		}
		if (description == null) {
			description = (Description) describableElement.getFactory().createById(DESCRIPTION_ID);
			describableElement.setDescription(description);
		}
		if (!text.equals(description.getDescription())) {
			description.setDescription(text);
		}
	}
}
