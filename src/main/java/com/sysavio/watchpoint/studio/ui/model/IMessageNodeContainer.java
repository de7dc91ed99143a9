/*
 * Message contract for nodes that also carry a resource type and their own variable list. Unlike
 * IMessageContainer, constants come back as a list of name-value pairs rather than a map.
 */
package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.ui.util.NameValuePair;

import java.util.List;
import java.util.Map;

public interface IMessageNodeContainer extends IResourceTypeElement, IWPVariableContainer {
	public void setUid(String value);
	public String getUid();
	
	public List<WPVariable> getOutgoingVariables();
	public List<WPVariable> getIncomingVariables();
	
	public void setConstantValue(String name, String value);
	public List<NameValuePair> getConstants();

	/**
	 * Keys of the map are message variable names and values are their composite keys.
	 */
	public Map<String, String> getCompositeKeys();
	public void setCompositeKey(String messageVariableName, String compositeKey);
	public String getCompositeKey(String messageVariableName);
}
