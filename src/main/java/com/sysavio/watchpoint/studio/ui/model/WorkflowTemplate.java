/*
 * Workflow process definition that also carries a numeric id, a version and a set of protection
 * keys; version and key changes are announced through firePropertyChange, while id changes are
 * not.
 */
package com.sysavio.watchpoint.studio.ui.model;

import java.util.HashSet;
import java.util.Set;

import org.jbpm.gd.jpdl.model.ProcessDefinition;

public class WorkflowTemplate extends ProcessDefinition implements IProtectionKeyElement {

	long id;

	int version;

	Set<ProtectionKey> protectionKeys = new HashSet<ProtectionKey>();

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		int oldVersion = this.version;
		this.version = version;
		firePropertyChange("version", oldVersion, version);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Set<ProtectionKey> getProtectionKeys() {
		return protectionKeys;
	}

	public void addProtectionKey(ProtectionKey protectionKey) {
		protectionKeys.add(protectionKey);
		// Fired even when the key was already present and the set is unchanged.
		firePropertyChange("pkAdd", null, protectionKey);
	}

	public void removeProtectionKey(ProtectionKey protectionKey) {
		protectionKeys.remove(protectionKey);
		firePropertyChange("pkRemove", protectionKey, null);
	}

}
