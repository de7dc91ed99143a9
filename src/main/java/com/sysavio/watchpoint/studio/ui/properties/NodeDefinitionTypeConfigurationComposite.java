package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.xml.NodeDefinitionDomAdapter;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Property-sheet control with a "Type" label and a read-only combo for choosing which stored node
 * definition a NodeDefinition is based on. Once a type is applied, or the element already names a
 * type in the list, the combo is disabled so the choice stays fixed.
 */
public class NodeDefinitionTypeConfigurationComposite implements
		SelectionListener {

	private TabbedPropertySheetWidgetFactory widgetFactory;
	private Composite parent;
	private CCombo nodeDefinitionTypeCombo;
	private Label nodeDefinitionTypeLabel;
	private NodeDefinition nodeDefinition;
	private List<NodeDefinitionDTO> definitions;
	private AbstractPropertySection parentPropertySection;

	private NodeDefinitionTypeConfigurationComposite() {
		super();
	}

	/**
	 * Creates NodeDefinitionTypeConfigurationComposite control
	 * 
	 * @param parentPropertySection
	 *            owning property section
	 * @param widgetFactory
	 *            widgetFactory
	 * @param parent
	 *            parent control
	 * @return NodeDefinitionTypeConfigurationComposite
	 */
	public static NodeDefinitionTypeConfigurationComposite create(
			AbstractPropertySection parentPropertySection,
			TabbedPropertySheetWidgetFactory widgetFactory, Composite parent) {
		// The fields must be set before create(), which reads widgetFactory and parent to build
		// the widgets.
		NodeDefinitionTypeConfigurationComposite composite = new NodeDefinitionTypeConfigurationComposite();
		composite.parentPropertySection = parentPropertySection;
		composite.widgetFactory = widgetFactory;
		composite.parent = parent;
		composite.create();
		return composite;
	}

	/**
	 * Updates Property Dialog with new node definition information.
	 * 
	 * @param nodeDefinition
	 *            NodeDefinition
	 */
	public void setResourceGroupElement(NodeDefinition nodeDefinition) {
		// The same element, compared by identity, leaves the combo, its list and its enabled state
		// untouched.
		if (this.nodeDefinition == nodeDefinition) {
			return;
		}
		// The listener is detached before the reset and reattached only for a non-null element, so
		// a null element leaves the combo disabled and inert.
		unhookSelectionListener();
		clearControls();
		this.nodeDefinition = nodeDefinition;
		if (nodeDefinition != null) {
			// Order matters: the combo is enabled before fillNodeDefinitionTypeCombo, which
			// reloads the list only while the combo is enabled.
			updateControls();
			hookSelectionListener();
			fillNodeDefinitionTypeCombo();
			// A stored definition name that appears in the loaded list is shown and locks the
			// combo. A name missing from the list leaves the combo enabled with nothing selected.
			if (this.nodeDefinition.getDefinitionName() != null
					&& this.nodeDefinitionTypeCombo.indexOf(this.nodeDefinition
							.getDefinitionName()) != -1) {
				this.nodeDefinitionTypeCombo.setText(this.nodeDefinition
						.getDefinitionName());
				this.nodeDefinitionTypeCombo.setEnabled(false);
			}
		}
	}

	/**
	 * Method from SelectionListener
	 * 
	 * @param event
	 *            SelectionEvent
	 */
	public void widgetDefaultSelected(SelectionEvent event) {
	}

	/**
	 * 
	 * Method from SelectionListener
	 * 
	 * @param event
	 *            SelectionEvent
	 */
	public void widgetSelected(SelectionEvent event) {
		if (event.widget == nodeDefinitionTypeCombo) {
			// The selection index maps straight into definitions, so the combo items must stay in
			// the same order as that list.
			long id = definitions.get(nodeDefinitionTypeCombo
					.getSelectionIndex()).getId();
			NodeDefinitionDTO dto = ServiceFactory
					.createFactory().createNodeDefinitionService()
					.getNodeDefinitionForView(id);
			// here is a hack, unfortunately, only NodeDefinitionDomAdapter can
			// get its private properties from DOM,
			// we have to call its initialize method, however, this
			// initialization would dirty and
			// change the PropertyChangeListener of nodeDefinition, so first
			// create a new NodeDefinition which is mock,
			// then remove any listeners, then initialize a new
			// NodeDefinitionDomAdapter using mock nodeDefinition,
			// get private properties from DOM, then copy those properties into
			// the real nodeDefinition
			NodeDefinition newNd = new NodeDefinition();
			newNd.setNodeType(dto.getType());
			NodeDefinitionDomAdapter adapter = (NodeDefinitionDomAdapter) Utility
					.getAdapterFromString(dto.getXml(),
							nodeDefinition.getFactory());
			adapter.initialize(newNd);
			// An invalid definition only raises an error and clears the selection. The adapter is
			// detached from the throwaway copy and the real nodeDefinition is not modified.
			if (!this.isNodeDefinitionValid(newNd)) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(),
						"Error", "Node Definition "
								+ nodeDefinitionTypeCombo.getText()
								+ " is not valid.");
				newNd.removePropertyChangeListener(adapter);
				nodeDefinitionTypeCombo.select(-1);
				return;
			}
			newNd.removePropertyChangeListener(adapter);

			// Only after validation passes does the real element take the type, id and resource
			// type from the DTO, and then the DOM properties through the adapter.
			this.nodeDefinition.setNodeType(dto.getType());
			this.nodeDefinition.setId(dto.getId());
			this.nodeDefinition.setResourceType(dto.getResourceType().getId());
			// The element's own name is saved before initialize and restored after it, so applying
			// a type keeps the name the element already had.
			String name = this.nodeDefinition.getName();
			adapter.initialize(this.nodeDefinition);
			// The adapter is detached right after initialize, as with the throwaway copy, so it
			// does not keep listening to the element.
			this.nodeDefinition.removePropertyChangeListener(adapter);
			this.nodeDefinition.setName(name);
			this.nodeDefinition.setDefinitionName(nodeDefinitionTypeCombo
					.getItem(nodeDefinitionTypeCombo.getSelectionIndex()));
			// Due date, duration and task duration are cleared only when the part being edited is
			// a NodeDefinitionEditor.
			if (this.parentPropertySection.getPart() instanceof NodeDefinitionEditor) {
				clearSingleNodeNodeDefinition(this.nodeDefinition);
			}
			// A successfully applied type locks the combo.
			nodeDefinitionTypeCombo.setEnabled(false);
		}
	}

	/**
	 * Use this method to add listeners on widgets.
	 */
	private void hookSelectionListener() {
		nodeDefinitionTypeCombo.addSelectionListener(this);
	}

	/**
	 * Use this method to remove listeners on widgets.
	 */
	private void unhookSelectionListener() {
		nodeDefinitionTypeCombo.removeSelectionListener(this);
	}

	/**
	 * Clear all controls
	 */
	private void clearControls() {
		// Only disables the combo. Items and text stay until the combo is refilled.
		nodeDefinitionTypeCombo.setEnabled(false);
	}

	/**
	 * Updates all controls.
	 */
	private void updateControls() {

		nodeDefinitionTypeCombo.setEnabled(true);
	}

	/**
	 * Creates the label and the type combo.
	 */
	private void create() {

		Composite c = widgetFactory.createFlatFormComposite(parent);
		nodeDefinitionTypeLabel = new Label(c, SWT.NONE);
		nodeDefinitionTypeLabel.setText("Type");
		nodeDefinitionTypeLabel.setLayoutData(createNodeDefinitionTypeLabelLayoutData());
		nodeDefinitionTypeLabel.setBackground(ColorConstants.white);
		nodeDefinitionTypeLabel.pack();

		// Read-only, so the user can only pick one of the listed definition names.
		nodeDefinitionTypeCombo = widgetFactory.createCCombo(c, SWT.READ_ONLY
				| SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		nodeDefinitionTypeCombo.setLayoutData(createNodeDefinitionTypeComboLayoutData());
		nodeDefinitionTypeCombo.pack();
	}

	/**
	 * 
	 * @return FormData
	 */
	private FormData createNodeDefinitionTypeLabelLayoutData() {

		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 2);
		return data;
	}

	/**
	 * 
	 * @return FormData
	 */
	private FormData createNodeDefinitionTypeComboLayoutData() {

		FormData data = new FormData();
		// The combo starts 85 px from the left edge, to the right of the label, which sits 2 px
		// lower.
		data.left = new FormAttachment(0, 85);
		data.top = new FormAttachment(0, 0);
		return data;
	}

	/**
	 * Fills the combo with the node definitions available for the current
	 * container.
	 */
	private void fillNodeDefinitionTypeCombo() {
		// A disabled combo just shows the stored definition name, without querying the service.
		if (!nodeDefinitionTypeCombo.isEnabled()) {
			nodeDefinitionTypeCombo.setText(nodeDefinition.getDefinitionName());
			return;
		}

		nodeDefinitionTypeCombo.removeAll();

		NodeElementContainer container = Utility
				.getNodeElementContainer(parentPropertySection.getPart());
		// Inside a NodeDefinition container, only single-node definitions of the parent's resource
		// type are offered. Everywhere else, all definitions are offered.
		if (container instanceof NodeDefinition) {
			NodeDefinition parent = (NodeDefinition) container;
			definitions = ServiceFactory.createFactory()
					.createNodeDefinitionService()
					.getSingleNodeDefinitionsByResourceType(
							parent.getResourceType());
		} else {
			definitions = ServiceFactory.createFactory()
					.createNodeDefinitionService().getAllNodeDefinitions();
		}

		// Items are added in the order of definitions, which widgetSelected relies on to map an
		// index to an id.
		for (NodeDefinitionDTO dto : definitions) {
			nodeDefinitionTypeCombo.add(dto.getName());
		}
	}

	private boolean isNodeDefinitionValid(NodeDefinition nd) {
		// Valid means the validation service returned an empty message list.
		if (ValidationServiceFactory
				.createFactory().createValidationService()
				.validateNodeDefinition(nd).size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * After selecting valid nodedefinition type, clear due date, duration and
	 * task duration
	 * 
	 * @param nodeDefinition
	 *            NodeDefition object
	 */
	private void clearSingleNodeNodeDefinition(NodeDefinition nodeDefinition) {
		// These are the fields cleared after a type is applied inside a NodeDefinitionEditor.
		this.nodeDefinition.setDueDate(null);
		this.nodeDefinition.setDuration(null);
		this.nodeDefinition.setTaskDuration(null);
	}
}
