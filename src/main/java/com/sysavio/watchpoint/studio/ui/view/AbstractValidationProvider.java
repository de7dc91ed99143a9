package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Superclass for validation providers, splits messages into error, warning
 * and notification lists.
 *
 * 
 */
public class AbstractValidationProvider {

	protected List<ValidationMessage> validationErrors = new ArrayList<ValidationMessage>();
    protected List<ValidationMessage> validationWarnings = new ArrayList<ValidationMessage>();
    protected List<ValidationMessage> validationNotifications = new ArrayList<ValidationMessage>();
	
    protected String errorString;
    protected String warningString;
    protected String notificationString;
    
	/**
	 * @param root The validation messages.
	 * @param errorString Name of group to display for errors.
	 * @param warningString Name of group to display for warnings.
	 * @param notificationString Name of group to display for notifications.
	 */
	public AbstractValidationProvider(List<ValidationMessage> root, String errorString, String warningString, String notificationString) {

		this.errorString = errorString;
		this.warningString = warningString;
		this.notificationString = notificationString;
		setInput(root);
	}
	

	/**
	 * Process the validation message input, splitting them out into error, 
	 * warning, and notification message lists.
	 */
	protected void setInput(List<ValidationMessage> messages) {
		
		validationErrors.clear();
		validationWarnings.clear();
		validationNotifications.clear();

		for (ValidationMessage message : messages) {
			
			if (message.getType() == ValidationMessageType.Error) {
				validationErrors.add(message);				
			} else if (message.getType() == ValidationMessageType.Warning) {
				validationWarnings.add(message);				
			} else if (message.getType() == ValidationMessageType.Notification) {
				validationNotifications.add(message);				
			}	
		}
	}
	

	/**
	 * @param groupName
	 * @return The count of messages in the given group.
	 */
	protected int getListCount(String groupName) {

		int listCount = 0;

		if (groupName.equals(errorString)) {
			listCount = validationErrors.size();
			
		} else if (groupName.equals(warningString)) {
			listCount =  validationWarnings.size();
			
		} else if (groupName.equals(notificationString)) {
			listCount =  validationNotifications.size();
		}
		
		return listCount;
	}
}
