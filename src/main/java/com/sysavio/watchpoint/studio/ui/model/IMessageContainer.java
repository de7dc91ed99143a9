/*
 * Contract for nodes that hold a message uid, the variables mapped to it, and its constants and
 * composite keys. The implementation in AutomaticTaskNode stores all of these in its action and
 * task controller. It refreshes the action's handler class through updateActionHandler.
 */
package com.sysavio.watchpoint.studio.ui.model;

import java.util.List;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElement;

public interface IMessageContainer extends SemanticElement {
	/**
	 * In AutomaticTaskNode the uid's characters at index 2 and 3 decide between outgoing and
	 * incoming.
	 */
	public void setUid(String value);
	public String getUid();
	
	public List<WPVariable> getOutgoingVariables();
	public List<WPVariable> getIncomingVariables();
	public void addVariable(WPVariable variable);
	public WPVariable removeVariable(String mappedName);
	
	/**
	 * In AutomaticTaskNode a null value removes the constant.
	 */
	public void setConstantValue(String name, String value);
	public String getConstantValue(String name);
	public Map<String, String> getConstants();

	public Map<String, String> getCompositeKeys();
	/**
	 * Maps a message variable to its composite key; in AutomaticTaskNode a null key removes the
	 * mapping.
	 */
	public void setCompositeKey(String messageVariableName, String compositeKey);
	public String getCompositeKey(String messageVariableName);

	public void updateActionHandler();
	public boolean hasAttachment();
}
