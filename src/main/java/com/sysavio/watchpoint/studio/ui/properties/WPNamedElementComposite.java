/*
 * Shows a "Name" label and text field for a jBPM NamedElement inside a tabbed property section,
 * and writes edits back to the element when the field loses focus. setNamedElement detaches the
 * focus listener and clears the field. Only for a non-null element does it then fill the field and
 * reattach the listener. updateControls makes the field read-only for WorkflowTemplate elements,
 * and inside a NodeDefinitionEditor for the edited definition or the node it wraps. focusLost
 * trims the text and rejects a blank mandatory name, or a node name already used by another node
 * in the editor's container, restoring the old name before anything reaches setName.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Used to display NamedElement in a generic way.
 */
public class WPNamedElementComposite implements FocusListener {
	private TabbedPropertySheetWidgetFactory widgetFactory = null;
	private Composite wrappedComposite = null;
	private Label nameLabel = null;
	private Text nameText = null;
	/**
	 * Element being edited, or null when the selection holds no named element; focusLost returns
	 * early in that case.
	 */
	private NamedElement namedElement = null;
	/**
	 * Used only to fetch the workbench part, which decides the read-only state and which container
	 * is searched for duplicate node names.
	 */
	private AbstractPropertySection parentPropertySection = null;

	/**
	 * Creates a new name composite.
	 * @param parent The owning property section.
	 * @param wrappedComposite The composite to wrap.
	 * @param widgetFactory The widget factory to use.
	 */
	public WPNamedElementComposite(AbstractPropertySection parent, Composite wrappedComposite, TabbedPropertySheetWidgetFactory widgetFactory) {
		parentPropertySection = parent;
		this.wrappedComposite = wrappedComposite;
		this.widgetFactory = widgetFactory;
		// Must run after the factory and composite fields are assigned, because it builds the
		// widgets from them.
		initialize();
	}
	
	private void initialize() {
		nameLabel = widgetFactory.createLabel(wrappedComposite, "Name");
		nameText = widgetFactory.createText(wrappedComposite, "");
		
		// Add the form data
		FormData data = null;
		
		data = new FormData();
		data.left = new FormAttachment(0,0);
		data.top = new FormAttachment(0,2);
		nameLabel.setLayoutData(data);
		
		data = new FormData();
		// The text starts 85 pixels from the left edge to leave room for the label, and has a
		// fixed width of 300.
		data.left = new FormAttachment(0,85);
		data.top = new FormAttachment(0,0);
		data.width = 300;
		nameText.setLayoutData(data);
	}
	
	/**
	 * Sets the named element.
	 * @param namedElement The named element.
	 */
	public void setNamedElement(NamedElement namedElement) {
		// refresh calls this method on every update, so removing the listener first keeps it
		// registered at most once.
		unhookListeners();
		// Resets the enabled state and text limit so a read-only element's settings never carry
		// over to the next element.
		clearControls();
		this.namedElement = namedElement;
		if (this.namedElement != null) {
			updateControls();
			hookListeners();
		}
	}

	private void hookListeners() {
		nameText.addFocusListener(this);
	}
	
	private void unhookListeners() {
		nameText.removeFocusListener(this);
	}
	
	private void clearControls() {
		// Name
		nameText.setText("");
		nameText.setEnabled(true);
		nameText.setTextLimit(Text.LIMIT);
	}
	
	private void updateControls() {
		// Name
		String name = namedElement.getName();
		nameText.setText(name == null ? "" : name);
		// Check for special condition.
		boolean enabled = true;
		int textLimit = Text.LIMIT;

		IWorkbenchPart part = parentPropertySection.getPart();
		// A WorkflowTemplate is checked before the editor type, so it stays read-only in any part.
		if (namedElement instanceof WorkflowTemplate) {
			// These are never editable
			enabled = false;
			textLimit = 50;
		} else if (part instanceof NodeDefinitionEditor) {
			// If this is the currently loaded node definition or we are
			// looking at a node definition and this named element is the node
			// within the definition the named element should be readonly.
			if (isReadOnlyNamedElement((NodeDefinitionEditor) part)) {
				enabled = false;
				textLimit = 50;
			}
		}
		
		nameText.setEnabled(enabled);
		nameText.setTextLimit(textLimit);			
	}
	
	private String getNameText() {
		String name = nameText.getText();
		// An empty field becomes null only for optional names; focusLost has already rejected
		// blank mandatory names.
		if (name.equals("") && !namedElement.isNameMandatory()) {
			name = null;
		}
		return name;
	}

	private boolean isReadOnlyNamedElement(NodeDefinitionEditor part) {
		NodeDefinition nodeDefinition = part.getNodeDefinition();
		if (nodeDefinition == null) {
			return false;
		}
		NodeDefinitionType type = nodeDefinition.getNodeType();
		
		// Both checks compare by identity, not by name.
		boolean isEditedDefinition = nodeDefinition == namedElement;
		// Only a SingleNode definition locks its wrapped node; nodes of other definition types
		// stay editable.
		boolean isWrappedNode = (type == NodeDefinitionType.SingleNode) && nodeDefinition.getNode() == namedElement;
		
		if (isEditedDefinition || isWrappedNode) {
			return true;
		}
		
		return false;
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		if (e.widget == nameText) {
			if (namedElement == null) return;
			// Trimming means "  a  " is stored as "a", and the field is updated to match below.
			String text = nameText.getText().trim();
			if (namedElement.isNameMandatory() && "".equals(text)) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "The name cannot be blank.");
				// Restores the element's current name, shown as empty if it is null.
				nameText.setText(namedElement.getName() == null ? "" : namedElement.getName());
				return;
			}
			else if (namedElement instanceof NodeElement) {
				NodeElementContainer container = null;
				IWorkbenchPart part = parentPropertySection.getPart();
				if (part instanceof WatchPointTemplateEditor) {
					container = ((WatchPointTemplateEditor) part).getProcessDefinition();
				}
				else if (part instanceof NodeDefinitionEditor) {
					container = ((NodeDefinitionEditor) part).getNodeDefinition();
				}
				// A match on the element itself is allowed, so leaving the field with an unchanged
				// name passes.
				NodeElement nodeElement = container.getNodeElementByName(text);
				if (nodeElement != null && nodeElement != namedElement) {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "There is already a node named " + text + ".");
					nameText.setText(namedElement.getName());
					return;
				}
			}
			// Writes the trimmed text back only when it differs, so getNameText reads the trimmed
			// value.
			if (!text.equals(nameText.getText())) {
				nameText.setText(text);
			}
			namedElement.setName(getNameText());
		}
	}
}
