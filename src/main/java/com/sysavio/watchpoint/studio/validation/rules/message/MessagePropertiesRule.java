package com.sysavio.watchpoint.studio.validation.rules.message;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Validates the properties of a message: the resource type, name, uid, protocol and description.
 * When the uid is not generated, it must be 6 alphanumeric characters with an optional suffix.
 * The remaining rules are simple size restrictions.
 */
public class MessagePropertiesRule implements IValidationRule<Message>
{

	/**
	 * Six alphanumerics, then optionally a dot and one to three alphanumerics. For example
	 * "AB12CD" and "AB12CD.X1" match, but "AB12C" and "AB12CD.WXYZ" do not. \p{Alnum} matches
	 * ASCII letters and digits only.
	 */
	private static final String MESSAGE_UID_REGEX = "^(\\p{Alnum}{6})((\\.(\\p{Alnum}{1,3}))?)$";
	
	/**
	 * Validates the resource type, name, uid, protocol and description of the message.
	 */
	public List<ValidationMessage> validateRule(Message message) 
	{
		// Every check runs and adds its own errors, so one message can collect several. The result
		// is never null and is empty when the message is valid.
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		validateParentResourceType(message, messages);
		validateMessageName(message, messages);
		validateMessageUID(message, messages);
		validateMessageProtocol(message, messages);
		validateMessageDescription(message, messages);
		
		return messages;
	}

	/**
	 * Ensures that the resource type of the message is not null
	 * @param message message being validated
     * @param messages the list of validation messages to which to add any error messages
	 */
	private void validateParentResourceType( Message message, List<ValidationMessage> messages )
	{
		// this validates that there is a resource type.  It does not validate the state of the resource type.
		ResourceType resourceType = message.getResourceType();
		if ( resourceType == null )
			messages.add(new ValidationMessage(message, ValidationMessageType.Error, ValidationMessageCode.RESOURCE_TYPE_MESSAGE_RESOURCE_TYPE_NULL));
	}
	
	/**
	 * Ensures that the name of the message is not null, blank and not too long
	 * @param message message being validated
     * @param messages the list of validation messages to which to add any error messages
	 */
	private void validateMessageName( Message message, List<ValidationMessage> messages )
	{
		String name = message.getName();
		// A whitespace-only name counts as blank. The 50-character limit counts the untrimmed
		// name, so leading and trailing spaces count toward it.
		if ( name == null|| name.trim().length() == 0) {
			messages.add(new ValidationMessage(message, ValidationMessageType.Error, ValidationMessageCode.RESOURCE_TYPE_MESSAGE_NAME_BLANK));
		}
		// check for max length of name
		else if ( name.length() > 50 ){
			messages.add(new ValidationMessage(message, ValidationMessageType.Error, ValidationMessageCode.RESOURCE_TYPE_MESSAGE_NAME_TOO_LONG));
		}
	}
	
	/**
	 * Ensures that, when the uid is not generated,
	*   - The uid is 6 alphanumeric characters with an optional suffix
	*   - The uid has the correct source and destination
	 * @param message message being validated
     * @param messages the list of validation messages to which to add any error messages
	 */
	private void validateMessageUID( Message message, List<ValidationMessage> messages )
	{
		// The UID is not checked when it will be generated. It is also skipped when there is no
		// resource type, because validateParentResourceType already reports that and the source
		// and destination checks need its system id.
		if (message.isUIDGenerationRequired() || (message.getResourceType() == null))
			return;
		
		ResourceType resourceType = message.getResourceType();
		
		String uid = message.getUid();
		if ( uid == null|| uid.trim().length() == 0) {
			messages.add(new ValidationMessage(message, ValidationMessageType.Error, ValidationMessageCode.RESOURCE_TYPE_MESSAGE_UID_BLANK));
		}
		// check the uid field
		else if ( Pattern.matches( MESSAGE_UID_REGEX,  uid ) == false )
		{
			messages.add(new ValidationMessage(message, ValidationMessageType.Error, ValidationMessageCode.RESOURCE_TYPE_MESSAGE_UID_INVALID));
		}
		else
		{
			// check to see that the message has the correct source and destination
			ApplicationProperties props = ApplicationProperties.getInstance();
			
			// Matching MESSAGE_UID_REGEX guarantees at least six characters, so these substrings
			// cannot go out of range. For "AB12CD", the source is "AB" and the destination is
			// "12".
			String source = uid.substring(0, 2);
			String dest = uid.substring(2, 4);
				
			String resourceSystemId = resourceType.getSystemId();
			// If this property is absent, equals never matches it, so every check against the WFS
			// system id fails.
			String wfsSystemId = props.getProperty("WFS.ResourceType.SystemId");
			
			// Incoming message must have its source set to the Resource Type's System ID.
			// And The destination to be set to the WFS System ID.
			if (message.isIncoming() && !source.equals(resourceSystemId) )
				messages.add(new ValidationMessage(message, ValidationMessageType.Error, ValidationMessageCode.INCOMING_MESSAGE_UID_SOURCE_INVALID));
			// Incoming UIDs run from the resource type to WFS, and outgoing UIDs run the other
			// way. Source and destination are checked separately, so one UID can produce two
			// errors.
			if (message.isIncoming() && !dest.equals(wfsSystemId) )
				messages.add(new ValidationMessage(message, ValidationMessageType.Error, ValidationMessageCode.INCOMING_MESSAGE_UID_DESTINATION_INVALID));
			
			// Outgoing message must have the source set to the WFS System ID.
			// And the destination to be set to the Resource Type's System ID.
			if (!message.isIncoming() && !source.equals(wfsSystemId) )
				messages.add(new ValidationMessage(message, ValidationMessageType.Error, ValidationMessageCode.OUTGOING_MESSAGE_UID_SOURCE_INVALID));
			if (!message.isIncoming() && !dest.equals(resourceSystemId) )
				messages.add(new ValidationMessage(message, ValidationMessageType.Error, ValidationMessageCode.OUTGOING_MESSAGE_UID_DESTINATION_INVALID));
		}
	}

	/**
	 * Ensures that the protocol of the message does not go over a maximum size
	 * @param message message being validated
     * @param messages the list of validation messages to which to add any error messages
	 */
	private void validateMessageProtocol( Message message, List<ValidationMessage> messages )
	{
		String protocol = message.getProtocol();
		// A null protocol is accepted; only a protocol longer than 256 characters is rejected.
		if ( protocol != null ) {
			// just check the size of the protocol 
			if (protocol.length() > 256 ) {
				messages.add(new ValidationMessage(message, ValidationMessageType.Error, ValidationMessageCode.RESOURCE_TYPE_MESSAGE_PROTOCOL_TOO_LONG));
			}
		}
	}
	
	/**
	 * Ensures that the description of the message does not go over a maximum size
	 * @param message message being validated
     * @param messages the list of validation messages to which to add any error messages
	 */
	private void validateMessageDescription( Message message, List<ValidationMessage> messages )
	{
		// just check the size of the description 
		String description = message.getDescription();
		// A null description is accepted; only a description longer than 256 characters is
		// rejected.
		if ( description != null && description.length() > 256 ) {
			messages.add(new ValidationMessage(message, ValidationMessageType.Error, ValidationMessageCode.RESOURCE_TYPE_MESSAGE_DESCRIPTION_TOO_LONG));
		}
	}
}
