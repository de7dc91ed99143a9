package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.AdaptorScope;
import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The purpose of this class is to implement the required methods to export a ResourceType
 * WatchPoint DTO to an XML plugin file.
 */
public class ResourceTypeExporter extends WatchPointPluginExporter<ResourceType> {

	/** Constant between all Plugin ID's for Resource Types */
	private static final String PLUGIN_ID_PREFIX = "ResourceTypePlugin_";
	
	/** Constant between all extension ID's for Resource Types */
	private static final String EXTENSION_ID_PREFIX = "ResourceType_";
	
	/** Constant String representing generic format used within JPF documents */
	private static final String JPF_DATE_FORMAT = "yyyy-MM-dd";

	
	
	@Override
	protected String getPluginId(ResourceType resourceType, Map<String, Object> exportInputs) {
		// Example: a systemId of "X1" gives the plugin ID "ResourceTypePlugin_X1". The extension
		// ID uses the same systemId with the "ResourceType_" prefix.
		return new StringBuilder(PLUGIN_ID_PREFIX).append(resourceType.getSystemId()).toString();
	}

	@Override
	protected String getPluginVersion(ResourceType resourceType, Map<String, Object> exportInputs) {
		// The integer version is written as its decimal string, e.g. 3 becomes "3".
		return Integer.toString(resourceType.getVersion());
	}

	@Override
	protected void addPluginPointsAndExtensions(ResourceType resourceType, Map<String, Object> exportInputs, Document document, File pluginFolder) {
		addResourceTypeExtension(document, resourceType, exportInputs);
	}

	/**
	 * Add an extension to the provided XML document for the specified ResourceType
	 * 
	 * @param document JPF Plugin document
	 * @param resourceType The ResourceType for which to add an extension
	 * @param exportInputs Collection of generic inputs for the export operation
	 */
	private void addResourceTypeExtension(Document document, ResourceType resourceType, Map<String, Object> exportInputs) {
		
		// Create the extension element
		//
		String extensionId = new StringBuilder(EXTENSION_ID_PREFIX).append(resourceType.getSystemId()).toString();
		String extensionPointId = "resourcetype";
		String pluginNamePrefix = "com.sysavio.workflow";
		// The extension attaches to the "resourcetype" point of the com.sysavio.workflow
		// plugin, which is the same plugin the base class adds as the only dependency. Changing
		// one without the other leaves the extension pointing at a plugin that is not declared.
		Element extensionElement = JPFExportUtil.addExtension(document, extensionId, pluginNamePrefix, extensionPointId);
		
		// Add Extension parameters: (basic attributes, communication parameter, and management parameter)
		//
		addBasicParameters(extensionElement, resourceType, exportInputs);
		// Parameters are appended in call order, so basic attributes, then communication, then
		// management appear in that order in the document.
		addCommunicationParameter(extensionElement, resourceType, exportInputs);
		addManagementParameter(extensionElement, resourceType, exportInputs);
	}
	
	/**
	 * Add the basic attributes of the ResourceType as parameters to the extension element.
	 * 
	 * @param extensionElement JPF extension element for the resource type
	 * @param resourceType The ResourceType being exported
	 * @param exportInputs Collection of generic inputs for the export operation
	 */
	private void addBasicParameters(Element extensionElement, ResourceType resourceType, Map<String, Object> exportInputs) {
		
		// Add Extension parameters
		//
		JPFExportUtil.addParameter(extensionElement, "systemId", resourceType.getSystemId());
		JPFExportUtil.addParameter(extensionElement, "name", resourceType.getName());
		
		// Add the create date as a String in the JPF compliant format: "yyyy-MM-dd"
		//
		SimpleDateFormat dateFormat = new SimpleDateFormat(JPF_DATE_FORMAT);
		// A new formatter is made per call because SimpleDateFormat holds mutable state and is not
		// thread-safe. The date is formatted in the default time zone as a four-digit year,
		// two-digit month and two-digit day.
		String createDateString = dateFormat.format(resourceType.getCreateDate());
		JPFExportUtil.addParameter(extensionElement, "createDate", createDateString);

		// Add Description Parameter if necessary
		//
		String description = resourceType.getDescription();
		// Whitespace-only descriptions are treated as absent; a non-blank description is written
		// untrimmed.
		if (description != null && description.trim().length() > 0) {
			JPFExportUtil.addParameter(extensionElement, "description", description);
		}
	}
	
	/**
	 * Add a communication parameter containing the client Message parameters and
	 * the Adaptor parameter to the extension element.
	 * 
	 * @param extensionElement JPF extension element for the resource type
	 * @param resourceType The ResourceType being exported
	 * @param exportInputs Collection of generic inputs for the export operation
	 */
	private void addCommunicationParameter(Element extensionElement, ResourceType resourceType, Map<String, Object> exportInputs) {
		
		// If there are no Messages for the ResourceType, do not add the communication parameter
		//
		Set<Message> messages = resourceType.getMessages();
		// A null or empty message set skips the whole communication parameter, so no adaptor
		// parameter is written either, whatever the adaptor type.
		int messageCount = messages != null ? messages.size() : 0;
		if (messageCount == 0) {
			return;
		}
		
		// Add the communication parameter
		//
		Element communicationParameter = JPFExportUtil.addParameter(extensionElement, "communication");
		
		// Add the message parameters under the communication parameter
		//
		addMessagesParameter(communicationParameter, resourceType, exportInputs);
		
		// Add the adaptor parameter to the communication parameter
		//
		addAdaptorParameter(communicationParameter, resourceType, exportInputs);
	}
	
	/**
	 * Add a messages parameter containing a child message parameter for each message
	 * in the ResourceType into the communicationParameter element.
	 * 
	 * @param communicationParameter parameter which defines the client messages
	 * @param resourceType The ResourceType being exported
	 * @param exportInputs Collection of generic inputs for the export operation
	 */
	private void addMessagesParameter(Element communicationParameter, ResourceType resourceType, Map<String, Object> exportInputs) {

		// Add the messages parameter
		//
		Element messagesParameter = JPFExportUtil.addParameter(communicationParameter, "messages");
		
		// Add the default protocol
		//
		String defaultProtocol = resourceType.getDefaultProtocol();
		// A null default protocol is written as an empty value, so the defaultProtocol parameter
		// is always present under messages.
		if (defaultProtocol == null) {
			defaultProtocol = "";
		}
		JPFExportUtil.addParameter(messagesParameter, "defaultProtocol", defaultProtocol);
		
		// Sort the Messages by UID to ensure consistent ordering in the output document
		//
		List<Message> messages = new ArrayList<Message>(resourceType.getMessages());
		// Sorting a copy by UID makes the output independent of the Set's iteration order, so
		// repeated exports of the same ResourceType give identical documents. A null Message sorts
		// as if its UID were empty, ahead of every non-empty UID. The comparison is case-sensitive
		// String order, so "B" comes before "a".
		Collections.sort(messages,
			new Comparator<Message>() {
				public int compare(Message m1, Message m2) {
					
					// Get UID for Message 1
					//
					String uid1 = m1 != null ? m1.getUid() : "";

					// Get UID for Message 2
					//
					String uid2 = m2 != null ? m2.getUid() : "";
				
					// Compare UID's to determine sort order
					//
					return uid1.compareTo(uid2);
				}
			});
		
		// Add each Message parameter to the messages parameter in sorted order
		//
		for (Message message : messages) {
			addMessageParameter(messagesParameter, message, defaultProtocol, exportInputs);
		}
	}

	/**
	 * Add a message parameter for the provided Message to the parent messagesParameter.
	 * 
	 * @param messagesParameter Parent Message Parameter
	 * @param message Message to add to the Parent
	 * @param defaultProtocol Default communication protocol
	 * @param exportInputs Collection of generic inputs for the export operation
	 */
	private void addMessageParameter(Element messagesParameter, Message message, String defaultProtocol, Map<String, Object> exportInputs) {
		
		// Add the message parameter and its required attributes
		//
		Element messageParameter = JPFExportUtil.addParameter(messagesParameter, "message");
		JPFExportUtil.addParameter(messageParameter, "name", message.getName());
		JPFExportUtil.addParameter(messageParameter, "uid", message.getUid());
		
		// Add Description Parameter if necessary
		//
		String description = message.getDescription();
		if (description != null && description.trim().length() > 0) {
			JPFExportUtil.addParameter(messageParameter, "description", description);
		}
		
		// Add Protocol Parameter if necessary
		//
		String protocol = message.getProtocol();
		// The comparison with the default is exact. A protocol equal to the default is left out,
		// but one differing only by case or surrounding spaces is written. Because a null default
		// becomes an empty string above, any non-blank protocol is written in that case.
		if (protocol != null && protocol.trim().length() > 0 && !protocol.equals(defaultProtocol)) {
			JPFExportUtil.addParameter(messageParameter, "protocol", protocol);
		}
	}
	
	/**
	 * Add an adaptor parameter for the provided ResourceType to the parent parameter. (Type
	 * specific information for the adaptor such as the default adaptor message identifier
	 * class, or the custom adaptor class, scope and initialization parameters, is located
	 * below this generic adaptor parameter element.)
	 * 
	 * @param parentParameter Parent parameter to which the adaptor parameter will be added
	 * @param resourceType The ResourceType being exported 
	 * @param exportInputs Collection of generic inputs for the export operation
	 */
	private void addAdaptorParameter(Element parentParameter, ResourceType resourceType, Map<String, Object> exportInputs) {
		
		// Add the adaptor parameter
		//
		Element adaptorParameter = JPFExportUtil.addParameter(parentParameter, "adaptor");
		
		// Call the appropriate adaptor export method depending on the
		// Adaptor Type for the ResourceType being exported.
		//
		// If the Adaptor Type is other than Default or Custom, do not add any additional
		// information for the adaptor.
		//
		AdaptorType adaptorType = resourceType.getAdaptorType();
		// Any other adaptor type, including null, leaves the adaptor parameter with no children.
		if (adaptorType == AdaptorType.DEFAULT) {
			addDefaultAdaptorParameter(adaptorParameter, resourceType, exportInputs);
		} else if (adaptorType == AdaptorType.CUSTOM) {
			addCustomAdaptorParameter(adaptorParameter, resourceType, exportInputs);
		}
	}
	
	/**
	 * Add the default adaptor message identification class name parameter
	 * to the adaptorParameter.
	 * 
	 * @param adaptorParameter Adaptor Parameter to which additional information will be added
	 * @param resourceType The ResourceType being exported
	 * @param exportInputs Collection of generic inputs for the export operation
	 */
	private void addDefaultAdaptorParameter(Element adaptorParameter, ResourceType resourceType, Map<String, Object> exportInputs) {
		
		// Add the default adaptor parameter
		//
		Element defaultAdaptorParameter = JPFExportUtil.addParameter(adaptorParameter, "default");
		
		// Add the name of the message identification class as a child parameter if necessary
		//
		String messageIdentificationClass = resourceType.getMessageIdentificationClassName();
		// A blank class name leaves the default element with no children.
		if (messageIdentificationClass != null && messageIdentificationClass.trim().length() > 0) {
			JPFExportUtil.addParameter(defaultAdaptorParameter, "messageIdentifierClass", messageIdentificationClass);
		}
	}
	
	/**
	 * Add the custom adaptor information as child parameters of the adaptorParameter.
	 * (This include the class name of the custom adaptor and parameters providing
	 * the optional scope and initialization parameters for the adaptor.)
	 * 
	 * @param adaptorParameter Adaptor Parameter to which additional information will be added
	 * @param resourceType The ResourceType being exported
	 * @param exportInputs Collection of generic inputs for the export operation
	 */
	private void addCustomAdaptorParameter(Element adaptorParameter, ResourceType resourceType, Map<String, Object> exportInputs) {
		
		// Add the custom adaptor parameter
		//
		Element customAdaptorParameter = JPFExportUtil.addParameter(adaptorParameter, "custom");
		
		// Add the adaptor class
		//
		JPFExportUtil.addParameter(customAdaptorParameter, "class", resourceType.getAdaptorClassName());
		
		// Add the adaptor scope if necessary
		//
		String adaptorScope = getScopeValue(resourceType.getAdaptorScope());
		// The scope is left out when the AdaptorScope is null or has no mapping in getScopeValue.
		if (adaptorScope != null) {
			JPFExportUtil.addParameter(customAdaptorParameter, "scope", adaptorScope);
		}

		// Add the adaptor initialization parameters
		//
		addResourceTypeParameters(customAdaptorParameter, resourceType.getAdaptorParameters(), "init-params", "parameter", "key", "value");
	}
	
	/**
	 * Add a management parameter to the extension element. This includes the management
	 * connection type and the parameters controlling initialization and heartbeat of a
	 * ResourceType instance.
	 * 
	 * @param extensionElement Document element defining the Resource Type
	 * @param resourceType The ResourceType being exported
	 * @param exportInputs Collection of generic inputs for the export operation
	 */
	private void addManagementParameter(Element extensionElement, ResourceType resourceType, Map<String, Object> exportInputs) {
		
		// Add the management parameter
		//
		Element managementParameter = JPFExportUtil.addParameter(extensionElement, "management");

		// Add the management connection type
		//
		String managementConnectionType = resourceType.getConnectionType().getName();
		JPFExportUtil.addParameter(managementParameter, "connectionType", managementConnectionType);
		
		// Add the initialization parameters
		//
		addInitializationParameters(managementParameter, resourceType, exportInputs);
		
		// Add the heartbeat parameters
		//
		addHeartbeatParameters(managementParameter, resourceType, exportInputs);
	}
	
	/**
	 * Add an initialization parameter containing the initialization strategy class
	 * and strategy parameters, if necessary, to the provided managementParameter.
	 * 
	 * @param managementParameter Parent parameter to which the initialization parameter will be added
	 * @param resourceType The ResourceType being exported
	 * @param exportInputs Collection of generic inputs for the export operation
	 */
	private void addInitializationParameters(Element managementParameter, ResourceType resourceType, Map<String, Object> exportInputs) {
	
		// If no Initialization is required, do not add the initialization parameter
		//
		if (!resourceType.isInitializationRequired()) {
			return;
		}
		
		// Add the initialization parameter
		//
		Element initializationParameter = JPFExportUtil.addParameter(managementParameter, "initialization");
		
		// Add the initialization strategy class
		//
		String strategyClass = resourceType.getInitializationStrategyClass();
		// The strategy class is written as given, without the blank check applied to optional
		// values. It is expected whenever initialization is required.
		JPFExportUtil.addParameter(initializationParameter, "strategyClass", strategyClass);
		
		// Add the initialization parameters under the initialization parameter
		//
		addResourceTypeParameters(initializationParameter, resourceType.getInitializationParameters(), "init-params", "parameter", "key", "value");
	}

	/**
	 * Add an heartbeat parameter containing the heartbeat connection type,
	 * strategy class, and strategy parameters to the managementParameter.
	 * 
	 * @param managementParameter Parent parameter to which the heartbeat parameters are added
	 * @param resourceType The ResourceType being exported
	 * @param exportInputs Collection of generic inputs for the export operation
	 */
	private void addHeartbeatParameters(Element managementParameter, ResourceType resourceType, Map<String, Object> exportInputs) {
		
		// If no Heartbeat is required, do not add the heartbeat parameter
		//
		if (!resourceType.isHeartbeatRequired()) {
			return;
		}
		
		// Add the heartbeat parameter
		//
		Element heartbeatParameter = JPFExportUtil.addParameter(managementParameter, "heartbeat");

		// Add the heartbeat connection type
		//
		String heartbeatConnectionType = resourceType.getHeartbeatConnectionType().getName();
		JPFExportUtil.addParameter(heartbeatParameter, "connectionType", heartbeatConnectionType);
		
		// Add the heartbeat strategy class
		//
		String strategyClass = resourceType.getHeartbeatStrategyClass();
		JPFExportUtil.addParameter(heartbeatParameter, "strategyClass", strategyClass);
		
		// Add the heartbeat parameters under the heartbeat parameter
		//
		addResourceTypeParameters(heartbeatParameter, resourceType.getHeartbeatParameters(), "init-params", "parameter", "key", "value");
	}

	/**
	 * Add the name/value pair parameters contained in the Map argument to the parent element.
	 * 
	 * @param parent Parent Element
	 * @param parameters Name/value Map
	 * @param parentTag Name of the parent tag; containing the parameters within the JPF document
	 * @param childTag Name of the parameter tag providing the name/value pair
	 * @param nameAttributeName Name of the attribute providing the parameter name
	 * @param valueAttributeName Name of the attribute providing the parameter value
	 */
	private void addResourceTypeParameters(Element parent, Map<String, String> parameters, String parentTag, String childTag, String nameAttributeName, String valueAttributeName) {
		
		// If there are no ResourceType parameters, do not add anything to the tree
		//
		if (parameters == null || parameters.size() == 0) {
			// A null or empty map adds nothing, not even the wrapper element.
			return;
		}
		
		// Add the parent tag
		//
		Element parameterParent = JPFExportUtil.addParameter(parent, parentTag);
		
		// Sort the keys of the Map to ensure consistent ordering
		//
		List<String> keys = new ArrayList<String>(parameters.keySet());
		// Keys are sorted in natural String order so the output does not depend on the Map's
		// iteration order. Example: keys "b", "A", "a" are written as "A", "a", "b".
		Collections.sort(keys);
		
		// Add each parameter in sorted order
		//
		for (String name : keys) {
			// A null value is passed on as is; no entry is dropped because of it.
			String value = parameters.get(name);
			Element parameter = JPFExportUtil.addParameter(parameterParent, childTag);
			JPFExportUtil.addParameter(parameter, nameAttributeName, name);
			JPFExportUtil.addParameter(parameter, valueAttributeName, value);
		}
	}
	
	/**
	 * Get the scope string value for the AdaptorScope argument.
	 * 
	 * @param adaptorScope AdaptorScope to translate to String value for use in the JPF document
	 * @return String to use in the JPF document, or null if there is none
	 */
	private String getScopeValue(AdaptorScope adaptorScope) {
		
		String scopeValue = null;
		
		// If the provided AdaptorScope is null, just return null
		//
		if (adaptorScope == null) {
			return scopeValue;
		}
		
		// Based on the specific adaptor scope, determine the value to use in the JPF document
		//
		switch (adaptorScope) {
		case APPLICATION:
			scopeValue = "application";
			break;
		case MESSAGE:
			scopeValue = "message";
			break;
		// Any other scope maps to null, so no scope parameter is written for it.
		default:
			break;
		}
		
		return scopeValue;
	}
}
