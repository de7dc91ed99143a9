package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.wizard.Wizard;

/**
 * This wizard is created in order to allow the user to enter the necessary 
 * information for a Message.
 * 
 *
 */
public class MessageWizard extends Wizard {
    private long resourceTypeID;
	private IResourceTypeService rtService;
	private MessageWizardPage page;
	private Message message;

	/**
	 * Constructor for this wizard
	 * 
	 * @param parentRTID The parent resourcetype ID.
	 */
    public MessageWizard(long parentRTID) {
    	// The parent resource type id. It is attached to the built message and also scopes the
    	// name uniqueness check.
    	this.resourceTypeID = parentRTID;
		this.rtService = ServiceFactory.createFactory().createResourceTypeService();
		this.setWindowTitle("New Resource Type Message");
	}

	/**
	 * Return the message for this wizard.
	 * 
	 * @return The message object created by this wizard.
	 */
	public Message getMessage() {
		// null until performFinish succeeds. After that it holds the message returned by the
		// service.
		return message;
	}

	/**
	 * This is called when the Finish button on this wizard is pressed.
	 * It allows us to perfrom the necessary steps to create the message.
	 * 
	 * This also check for duplication of name, false if duplication occurs.
	 */
	@Override
	public boolean performFinish() {
		try {
			// check for duplicates
			if (rtService.isMessageNameUnique(resourceTypeID, page.getMessageName())) {
				message = rtService.createMessage(buildMessage());
				return true;
			}
			
			// The error keeps the wizard open. The page stays incomplete until the next edit runs
			// validation again.
			page.setErrorMessage("A Message with this name already exist for this Resource Type");
			return false;
		} catch (Exception e) {
			// Any failure is reported and the wizard stays open. message is left unset.
			Utility.reportError("Error while creating the Message.", e);
			return false;
		}
	}

	/**
	 * Add this wizards page to itself. This is MUST as this confirms to the 
	 * Wizard pattern as Eclipse expects.
	 */
	@Override
	public void addPages() {
		page = new MessageWizardPage();
		addPage(page);
	}

	/**
	 * Build the message object.
	 * 
	 * @return The built message object.
	 */
	private Message buildMessage() {
		Message msg = page.getMessageObject();
		ResourceType rt = new ResourceType();
		// Only the id is set on this ResourceType; it serves as a reference to the parent.
		rt.setId(resourceTypeID);
		msg.setResourceType(rt);
		return msg;
	}
}
