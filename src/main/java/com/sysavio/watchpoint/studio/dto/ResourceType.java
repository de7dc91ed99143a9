/*
 * Describes a kind of resource as persisted data: its identity and naming, adaptor settings,
 * optional initialization and heartbeat strategies with their connection types, its messages, and
 * a flat set of typed parameters. The adaptor, heartbeat and initialization parameters share one
 * set and are told apart by ParameterType. The typed public accessors hand off to protected
 * helpers that filter, replace or remove entries by type and name. Added messages are linked back
 * to this object. Equality follows the id once it differs from DEFAULT_ID, and clone gives the
 * copy its own collections and connection types.
 */
package com.sysavio.watchpoint.studio.dto;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ResourceType
	implements IWatchPointDTO, IVersionable, IPersistable
{
	private static final long serialVersionUID = -1762516537061906221L;
	
	/**
	 * Starts at DEFAULT_ID, which equals and hashCode treat as not yet assigned: such objects
	 * compare by instance, all others by id alone.
	 */
	private long							id							= DEFAULT_ID;
	private String							systemId;
	private String							name;
	private String							description;	
	private Date							createDate;

	private int								messageSequenceNumber		= 0;

	private AdaptorType 					adaptorType;
	private String							adaptorClassName;
	private AdaptorScope					adaptorScope;

	private String							messageIdentificationClassName;
	private boolean							initializationRequired		= false;
	private String							initializationStrategyClass;
	private ConnectionType					connectionType;			

	private boolean							heartbeatRequired			= false;
	private String							heartbeatStrategyClass;
	private ConnectionType  				heartbeatConnectionType;
	
	
	/**
	 * Holds the adaptor, heartbeat and initialization parameters together, each tagged with its
	 * ParameterType; null until the first parameter is added or a set is assigned.
	 */
	private Set<ResourceTypeParameter> 		parameters;

	private String							defaultProtocol;

	private Set<Message>					messages;
	
	private int version;
	private boolean dirty;
	private boolean outOfTheBox;

	public ResourceType()
	{
	}

	public ResourceType(long id)
	{
		setId(id);
	}

	public ResourceType(long id, String name, String systemId, String description, Date createDate, int version, boolean dirty, boolean outOfTheBox)
	{
		setId(id);
		setName(name);
		setSystemId(systemId);
		setDescription(description);
		setConnectionType(connectionType);
		setCreateDate(createDate);
		setVersion(version);
		setDirty(dirty);
		setOutOfTheBox(outOfTheBox);
	}

	public Long getKey()
	{
		return id;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getSystemId()
	{
		return systemId;
	}

	public void setSystemId(String systemId)
	{
		this.systemId = systemId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Date getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(ConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	public int getMessageSequenceNumber()
	{
		return messageSequenceNumber;
	}

	public void setMessageSequenceNumber(int messageSequenceNumber)
	{
		this.messageSequenceNumber = messageSequenceNumber;
	}

	/**
	 * Replaces a null adaptor type with AdaptorType.NONE and stores it, so this getter never
	 * returns null and its first call can change the object's state.
	 */
	public AdaptorType getAdaptorType()
	{
		if(null == adaptorType) {
			adaptorType = AdaptorType.NONE;
		}
		return adaptorType;
	}

	public void setAdaptorType(AdaptorType adaptorType)
	{
		this.adaptorType = adaptorType;
	}

	public String getAdaptorClassName()
	{
		return adaptorClassName;
	}

	public void setAdaptorClassName(String adaptorClassName)
	{
		this.adaptorClassName = adaptorClassName;
	}

	/**
	 * Returns a new set, empty when none exist, so callers can change it without touching this
	 * object; the parameter objects themselves are shared.
	 */
	public Set<ResourceTypeParameter> getAllParameters()
	{
		Set<ResourceTypeParameter> parameters = new HashSet<ResourceTypeParameter>();
		if(null != this.parameters) {
			parameters.addAll(this.parameters);
		}
	
		return parameters;
	}

	/**
	 * Returns the live set, which may be null; changes to it change this object.
	 */
	public Set<ResourceTypeParameter> getParameters()
	{
		return parameters;
	}

	protected void setParameters(Set<ResourceTypeParameter> parameters)
	{
		this.parameters = parameters;
	}

	public AdaptorScope getAdaptorScope()
	{
		return adaptorScope;
	}

	public void setAdaptorScope(AdaptorScope adaptorScope)
	{
		this.adaptorScope = adaptorScope;
	}

	public String getMessageIdentificationClassName()
	{
		return messageIdentificationClassName;
	}

	public void setMessageIdentificationClassName(String messageIdentificationClassName)
	{
		this.messageIdentificationClassName = messageIdentificationClassName;
	}

	public ConnectionType getHeartbeatConnectionType()
	{
		return heartbeatConnectionType;
	}

	public void setHeartbeatConnectionType(ConnectionType heartbeatConnectionType)
	{
		this.heartbeatConnectionType = heartbeatConnectionType;
	}

	public String getHeartbeatStrategyClass()
	{
		return heartbeatStrategyClass;
	}

	public void setHeartbeatStrategyClass(String heartbeatStrategyClass)
	{
		this.heartbeatStrategyClass = heartbeatStrategyClass;
	}

	public String getInitializationStrategyClass()
	{
		return initializationStrategyClass;
	}

	public void setInitializationStrategyClass(String initializationStrategyClass)
	{
		this.initializationStrategyClass = initializationStrategyClass;
	}

	public boolean isHeartbeatRequired()
	{
		return heartbeatRequired;
	}

	public void setHeartbeatRequired(boolean heartbeatRequired)
	{
		this.heartbeatRequired = heartbeatRequired;
	}

	public boolean isInitializationRequired()
	{
		return initializationRequired;
	}

	public void setInitializationRequired(boolean initializationRequired)
	{
		this.initializationRequired = initializationRequired;
	}

	public String getDefaultProtocol()
	{
		return defaultProtocol;
	}

	public void setDefaultProtocol(String defaultProtocol)
	{
		this.defaultProtocol = defaultProtocol;
	}

	public Set<Message> getMessages()
	{
		return messages;
	}

	public void setMessages(Set<Message> messages)
	{
		this.messages = messages;
	}
	
	public int getVersion()
	{
		return this.version;
	}
	
	public void setVersion(int version)
	{
		this.version = version;
	}
	
	public boolean isDirty()
	{
		return this.dirty;
	}
	
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}
	
	/**
	 * Sets the message's back-reference to this object before adding it, and creates the set on
	 * first use.
	 */
	public void addMessage(Message message)
	{
		message.setResourceType(this);
		if(null == messages) {
			messages = new HashSet<Message>();
		}

		messages.add(message);
	}

	/**
	 * Does nothing when no set exists; the removed message keeps its reference to this object.
	 */
	public void removeMessage(Message message)
	{
		if(null == messages) {
			return;
		}
		messages.remove(message);
	}

	public boolean isOutOfTheBox()
	{
		return outOfTheBox;
	}

	public void setOutOfTheBox(boolean outOfTheBox)
	{
		this.outOfTheBox = outOfTheBox;
	}
	
	/**
	 * Builds a new name-to-value map from the ADAPTOR entries; writing to that map does not change
	 * this object.
	 */
	public Map<String,String> getAdaptorParameters()
	{
		return getParameters(ParameterType.ADAPTOR);
	}
	public void setAdaptorParameters(Map<String, String> parameterMap)
	{
		setParameters(ParameterType.ADAPTOR, parameterMap);
	}
	public void addAdaptorParameter(String key, String value)
	{
		addParameter(ParameterType.ADAPTOR, key, value);
	}

	public String removeAdaptorParameter(String key)
	{
		return removeParameter(ParameterType.ADAPTOR, key);
	}
	
	public void removeAdaptorParameters()
	{
		removeParameters(ParameterType.ADAPTOR);
	}

	public Map<String,String> getHeartbeatParameters()
	{
		return getParameters(ParameterType.HEARTBEAT);
	}
	public void setHeartbeatParameters(Map<String, String> parameterMap)
	{
		setParameters(ParameterType.HEARTBEAT, parameterMap);
	}
	public void addHeartbeatParameter(String key, String value)
	{
		addParameter(ParameterType.HEARTBEAT, key, value);
	}

	public String removeHearbeatParameter(String key)
	{
		return removeParameter(ParameterType.HEARTBEAT, key);
	}
	
	public void removeHeartbeatParameters()
	{
		removeParameters(ParameterType.HEARTBEAT);
	}

	public Map<String,String> getInitializationParameters()
	{
		return getParameters(ParameterType.INITIALIZATION);
	}
	public void setInitializationParameters(Map<String, String> parameterMap)
	{
		setParameters(ParameterType.INITIALIZATION, parameterMap);
	}
	public void addInitializationParameter(String key, String value)
	{
		addParameter(ParameterType.INITIALIZATION, key, value);
	}

	/**
	 * Unlike the adaptor and heartbeat variants, the removed value is dropped rather than
	 * returned.
	 */
	public void removeInitializationParameter(String key)
	{
		removeParameter(ParameterType.INITIALIZATION, key);
	}

	public void removeInitializationParameters()
	{
		removeParameters(ParameterType.INITIALIZATION);
	}

	/**
	 * Copies the name and value of each stored parameter whose type matches into a new map; with
	 * no set the map is empty, and of two entries sharing a name the later one in iteration order
	 * wins.
	 */
	protected Map<String,String> getParameters(ParameterType type)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		if(null == this.parameters) {
			return parameters;
		}

		for(ResourceTypeParameter parameter : this.parameters) {
			if(parameter.getType() == type) {
				parameters.put(parameter.getName(), parameter.getValue());
			}
		}

		return parameters;
	}

	protected void setParameters(ParameterType type, Map<String, String> parameterMap)
	{
		// Clears every entry of this type first, so a null or empty map leaves the type with no
		// parameters, while entries of other types stay.
		removeParameters(type);

		if(null == parameterMap) {
			return;
		}
		
		// A null key or value makes addParameter throw here, after the old entries are gone and
		// with the earlier keys of the map already added.
		for (String key : parameterMap.keySet()) {
			addParameter(type, key, parameterMap.get(key));
		}
	}

	protected void removeParameters(ParameterType type)
	{
		if(null == parameters) {
			return;
		}
		Iterator<ResourceTypeParameter> parametersIter = parameters.iterator();
		while(parametersIter.hasNext()) {
			ResourceTypeParameter parameter = parametersIter.next();
			if(parameter.getType() == type) {
				parametersIter.remove();
			}
		}
	}

	protected void addParameter(ParameterType type, String key, String value)
	{
		// The set is created before the arguments are checked, so a rejected call still leaves an
		// empty set behind.
		if(null == parameters) {
			parameters = new HashSet<ResourceTypeParameter>();
		}

		if(null == key || null == type || null == value) {
			throw new IllegalArgumentException("ResourceType Parameter type, name and value must all be not null.");
		}

		// An entry with the same type and name gets the new value in place; e.g. adding ADAPTOR
		// host=a then host=b leaves one entry holding b, while a HEARTBEAT host stays a separate
		// entry.
		for(ResourceTypeParameter parameter : parameters) {
			if(isMatchingParameter(parameter, type, key)){
				parameter.setValue(value);
				return;
			}

		}

		parameters.add(new ResourceTypeParameter(this, type, key, value));
	}

	/**
	 * Returns the value of the removed entry, or null when there is no set or no entry of that
	 * type and name.
	 */
	protected String removeParameter(ParameterType type, String key)
	{
		String value = null;

		if(null == parameters) {
			return value;
		}

		Iterator<ResourceTypeParameter> parametersIter = parameters.iterator();
		while(parametersIter.hasNext()) {
			ResourceTypeParameter parameter = parametersIter.next();
			if(isMatchingParameter(parameter, type, key)) {
				parametersIter.remove();
				value = parameter.getValue();
				// Stops at the first match, since entries added through addParameter are unique
				// per type and name.
				break;
			}
		}

		return value;
	}

	protected String getParameterValue(ParameterType type, String key)
	{
		String value = null;

		if(null == parameters) {
			return value;
		}

		for(ResourceTypeParameter parameter : parameters) {
			if(isMatchingParameter(parameter, type, key)) {
				value = parameter.getValue();
				break;
			}
		}

		return value;
	}

	/**
	 * Matches on the same enum constant and an equal name, so a null key never matches.
	 */
	private boolean isMatchingParameter(ResourceTypeParameter currentParameter, ParameterType type, String key)
	{
		String name = currentParameter.getName();
		if(currentParameter.getType() == type && name.equals(key)) {
			return true;
		}

		return false;
	}

	/**
	 * Before an id is assigned the hash is the instance's own; afterwards it comes from the id,
	 * e.g. id 5 gives 5 * 3 + 484 = 499, so assigning the id changes the hash.
	 */
	@Override
	public int hashCode()
	{
		return (id == DEFAULT_ID) ? super.hashCode() : new Long(id).hashCode() * 3 + 484;
	}

	/**
	 * Two objects both at DEFAULT_ID are equal only when they are the same instance; otherwise
	 * equal ids decide.
	 */
	@Override
	public boolean equals(Object object)
	{
		if(!(object instanceof ResourceType)) {
			return false;
		}
		ResourceType other = (ResourceType) object;

		if(id == DEFAULT_ID && other.id == DEFAULT_ID) {
			return super.equals(other);
		} else if(id == other.id) {
			return true;
		}
		return false;
	}

	/**
	 * Starts from a field-by-field copy, then replaces the shared collections and connection types
	 * with clones; returns null if super.clone throws CloneNotSupportedException.
	 */
	@Override
	public ResourceType clone()
	{
		ResourceType newResourceType = null;
		try {
			newResourceType = (ResourceType)super.clone();

			if(null != parameters) {
				// Without a fresh set the copy would keep the set object that super.clone copied
				// from the original.
				newResourceType.parameters = new HashSet<ResourceTypeParameter>();
				for(ResourceTypeParameter parameter : parameters) {
					newResourceType.parameters.add(parameter.clone());
				}
			}

			if(null != messages) {
				newResourceType.messages = new HashSet<Message>();
				for(Message message : messages) {
					// Going through addMessage points each cloned message back at the copy instead
					// of the original.
					newResourceType.addMessage(message.clone());
				}
			}
			
			if(null != connectionType) {
				newResourceType.connectionType = connectionType.clone();
			}
			
			if(null != heartbeatConnectionType) {
				newResourceType.heartbeatConnectionType = heartbeatConnectionType.clone();
			}
		} catch (CloneNotSupportedException e) {
			// This should never happen
		}
		return newResourceType;
	}

	@Override
	public String toString() {
		return getName();
	}
}
