/*
 * Stand-in for the process designer's name composite, written from the project's callers: a
 * "Name" label and field on a form-layout parent; leaving the field or pressing Enter renames the
 * element (an empty field clears an optional name and is refused for a mandatory one).
 */
package org.jbpm.gd.common.properties;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.common.model.NamedElement;

public class NamedElementConfigurationComposite {

	private NamedElement namedElement;
	private Text nameText;

	private NamedElementConfigurationComposite() {
	}

	public static NamedElementConfigurationComposite create(TabbedPropertySheetWidgetFactory widgetFactory, Composite parent) {
		NamedElementConfigurationComposite result = new NamedElementConfigurationComposite();
		Label label = widgetFactory.createLabel(parent, "Name");
		result.nameText = widgetFactory.createText(parent, "");
		FormData labelData = new FormData();
		labelData.left = new FormAttachment(0, 0);
		labelData.top = new FormAttachment(0, 2);
		label.setLayoutData(labelData);
		FormData textData = new FormData();
		textData.left = new FormAttachment(0, 85);
		textData.right = new FormAttachment(100, 0);
		textData.top = new FormAttachment(0, 0);
		result.nameText.setLayoutData(textData);
		result.nameText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				result.updateName();
			}
		});
		result.nameText.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				result.updateName();
			}
		});
		return result;
	}

	public void setNamedElement(NamedElement namedElement) {
		this.namedElement = namedElement;
		nameText.setText(namedElement == null || namedElement.getName() == null ? "" : namedElement.getName());
		nameText.setEnabled(namedElement != null);
	}

	private void updateName() {
		if (namedElement == null) {
			return;
		}
		String name = nameText.getText();
		if (name.length() == 0) {
			if (namedElement.isNameMandatory()) {
				nameText.setText(namedElement.getName() == null ? "" : namedElement.getName());
				return;
			}
			name = null;
		}
		if (name == null ? namedElement.getName() != null : !name.equals(namedElement.getName())) {
			namedElement.setName(name);
		}
	}
}
