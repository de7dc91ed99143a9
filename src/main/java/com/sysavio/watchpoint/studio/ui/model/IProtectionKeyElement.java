/*
 * Contract for elements holding a set of protection keys that can be added and removed one at a
 * time.
 */
package com.sysavio.watchpoint.studio.ui.model;

import java.util.Set;

import org.jbpm.gd.common.model.SemanticElement;

public interface IProtectionKeyElement extends SemanticElement {
	public void addProtectionKey(ProtectionKey key);
	public void removeProtectionKey(ProtectionKey key);
	public Set<ProtectionKey> getProtectionKeys();
}
