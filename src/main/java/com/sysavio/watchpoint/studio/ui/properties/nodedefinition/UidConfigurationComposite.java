package com.sysavio.watchpoint.studio.ui.properties.nodedefinition;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.model.IMessageNodeContainer;
import com.sysavio.watchpoint.studio.ui.model.IResourceTypeElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Composite for the general properties configuration section. Allows the user to select the message (UID) for a given node.
 */
public class UidConfigurationComposite implements SelectionListener {
	private TabbedPropertySheetWidgetFactory widgetFactory;
	private Composite parent;

	// UI elements
	private CCombo uidCombo;
	private Label uidLabel;
	private IMessageNodeContainer messageContainerNode;
	private List<Message> messages;
	private AbstractPropertySection parentPropertySection;

	private UidConfigurationComposite() {

	}

	/**
	 * 
	 * @param section
	 * @param widgetFactory
	 * @param composite
	 * @return UIDConfigurationComposite
	 */
	public static UidConfigurationComposite create(AbstractPropertySection section, TabbedPropertySheetWidgetFactory widgetFactory, Composite composite) {
		UidConfigurationComposite uidConfigurationComposite = new UidConfigurationComposite();
		uidConfigurationComposite.parentPropertySection = section;
		uidConfigurationComposite.widgetFactory = widgetFactory;
		uidConfigurationComposite.parent = composite;
		uidConfigurationComposite.create();

		return uidConfigurationComposite;
	}

	/**
	 * Sets the semantic element containing uid
	 * 
	 * @param messageContainerNode
	 */
	public void setUidElement(IMessageNodeContainer messageContainerNode) {
		// The list is refilled only when updateControls enables the combo for this element.
		clearControls();
		this.messageContainerNode = messageContainerNode;
		if (messageContainerNode != null) {
			updateControls();
			if (uidCombo.isEnabled()) {
				fillUidCombo();
				updateControls();
			}
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// not used
	}

	/*
	 * Helper method to get resource type message corresponding to the given name.
	 */
	private String getUID(String name) {
		// The first message with a matching name wins. No match, such as empty combo text, returns
		// "".
		for (Message message : messages) {
			if (message.getName().equals(name)) {
				return message.getUid();
			}
		}

		return "";
	}

	/*
	 * Helper method to get the name of the resource type message corresponding to the given uid.
	 */
	private String getMessageName(String uid) {
		// A uid that is not in the current list returns "", which blanks the combo.
		for (Message message : messages) {
			if (message.getUid().equals(uid)) {
				return message.getName();
			}
		}

		return "";
	}


	public void widgetSelected(SelectionEvent e) {
		if (e.widget == uidCombo) {
			if (messageContainerNode != null) {

				// get the uid of the newly selected Message
				String newUid = getUID(uidCombo.getText());

				// determine if this is an incoming or outgoing message and check for a conflict with attachment.
				if (!Utility.isOutgoingMessage(newUid) && hasAttachment()) {
					// On rejection the combo reverts to the name of the node's current uid, and
					// the uid stays unchanged.
					MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", 
							"This is an incoming message and can not have an attachment. Please remove the attachment variable first before selecting this message.");
					uidCombo.setText(getMessageName(messageContainerNode.getUid()));
					return;
				}
				messageContainerNode.setUid(newUid);
			}
		}
	}

	// clears the UI components
	private void clearControls() {
		uidCombo.setText("");
	}

	// enables the combo and shows the selected message
	// this is done when a messageContainerNode is set
	private void updateControls() {
		NodeElementContainer elementContainer = Utility.getNodeElementContainer(parentPropertySection.getPart());
		if (elementContainer == null) {
			// Every editor showing this section must expose a node element container.
			throw new UIException("Current editor does not have a node element container associated with it.");
		}

		// Get reference to the selected node (step).
		NodeElementContainer selectedNode = (NodeElementContainer) messageContainerNode;

		// Only allow the user to modify this value if the selected node is the node definition of the current editor.

		// Do both nodes have the same element id, is the selected node named and is the editor's container a node definition?
		boolean nodesCompatible = selectedNode.getElementId().equals(elementContainer.getElementId()) &&
				selectedNode instanceof NamedElement &&
				elementContainer instanceof NodeDefinition;

		if (nodesCompatible) {
			// now compare the names from the two objects. If they are equal, then they represent the same node.
			nodesCompatible = NamedElement.class.cast(selectedNode).getName().equals(NamedElement.class.cast(elementContainer).getName());
		}

		uidCombo.setEnabled(nodesCompatible);

		// A null uid leaves the combo blank, as clearControls set it.
		if (messageContainerNode.getUid() != null) {
			// Display the selected message in the dropdown
			setUIDInCombo();
		}
	}

	// Create the combo box that will hold the drop down values.
	private void create() {
		// Set composite layout.
		Composite flatFormComposite = widgetFactory.createFlatFormComposite(parent);

		// Add UI elements.
		uidLabel = new Label(flatFormComposite, SWT.NONE);
		uidLabel.setLayoutData(createUidpLabelLayoutData());
		uidLabel.setText("Message Name");
		uidLabel.pack();

		// READ_ONLY means the text comes only from the list entries or from setText.
		uidCombo = widgetFactory.createCCombo(flatFormComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		uidCombo.setLayoutData(createUidComboLayoutData());
		uidCombo.addSelectionListener(this);
		uidCombo.pack();
	}

	// Set data for the label.
	private FormData createUidpLabelLayoutData() {
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		return formData;
	}

	// Set data for the drop down box.
	private FormData createUidComboLayoutData() {
		FormData formData = new FormData();
		formData.left = new FormAttachment(uidLabel, 95);
		formData.top = new FormAttachment(0, 0);
		formData.width = 150;
		return formData;
	}

	// Get a list of Messages from the resource type service and add them to the UI.
	// Only messages that are valid for the current node and are not currently in use by another node will be shown.
	private void fillUidCombo() {
		uidCombo.removeAll(); // Make sure the combo does not hold old (cached) values.
		IResourceTypeService messageService = ServiceFactory.createFactory().createResourceTypeService();
		// The message container must also be an IResourceTypeElement.
		long resourceType = ((IResourceTypeElement)messageContainerNode).getResourceType();

		// If this is a new node, then there is no value for the id!
		long nodeDefinitionId = this.getNodeDefinitionId();
		// 0 also results when the part is not a NodeDefinitionEditor. A non-zero id keeps this
		// node's own message in the list.
		if (nodeDefinitionId == 0) {
			// Get a list of all messages that match the const value for resource type, but are not currently in use by any nodes.
			messages = messageService.getUnusedResourceTypeMessages(resourceType);
		} else {
			// get list of messages that match the const value for resource type, but are not currently in use by any nodes, except by the current node.
			messages = messageService.getUnusedResourceTypeMessages(resourceType, nodeDefinitionId);
		}

		// A null result is replaced by an empty list.
		if (messages == null) {
			messages = new ArrayList<Message>();
		}

		// The sort is by name, ignoring case, with null names first. For example, "Beta", null,
		// "alpha" becomes null, "alpha", "Beta". Combo entries follow this order.
		Collections.sort(messages, new Comparator<Message>()
		{
			public int compare(Message o1, Message o2) {
				if (o1.getName() == null && o2.getName() == null) {
					return 0;
				} else if (o1.getName() == null) {
					return -1;
				} else if (o2.getName() == null) {
					return 1;
				}
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		});

		for (Message message : messages) {
			uidCombo.add(message.getName());
		}
	}

	/*
	 * setUIDInCombo
	 */
	private void setUIDInCombo() {
		if (messageContainerNode != null && (messageContainerNode.getUid() != null)) {
			IResourceTypeService messageService = ServiceFactory.createFactory().createResourceTypeService();
			// The lookup goes to the service by uid, not to the filtered list, so the name shows
			// even when the list is empty.
			Message message = messageService.findMessageByUID(((NodeDefinition)messageContainerNode).getUid());
			uidCombo.setText(message.getName());
		}
	}

	/*
	 * getNodeDefinitionId
	 */
	private long getNodeDefinitionId() {
		// 0 unless the part is a NodeDefinitionEditor.
		long nodeDefinitionId = 0L;

		if (parentPropertySection.getPart() instanceof NodeDefinitionEditor) {
			nodeDefinitionId = ((NodeDefinitionEditor) parentPropertySection.getPart()).getNodeDefinitionDTOId();
		}

		return nodeDefinitionId;
	}

	/*
	 * Determine if the current node has an attachment variable.  An attachment variable is only allowed on outgoing messages.
	 */
	private boolean hasAttachment() {
		// Default to false.
		boolean hasAttachment = false;

		// Only outgoing variables are checked, and each must be a WPVariable.
		for (Object variable : messageContainerNode.getOutgoingVariables()) {
			if (((WPVariable) variable).isAttachment()) {
				hasAttachment = true;
				break;
			}
		}

		return hasAttachment;
	}
}
