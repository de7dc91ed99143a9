/*
 * Stand-in for the process designer's jPDL model (variable), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.AbstractNamedElement;

/**
 * A variable. Its access is a comma list of words such as "read,write,required".
 */
public class Variable extends AbstractNamedElement {

	private String mappedName;
	private String access;

	public String getMappedName() {
		return mappedName;
	}

	public void setMappedName(String mappedName) {
		String old = this.mappedName;
		this.mappedName = mappedName;
		firePropertyChange("mappedName", old, mappedName);
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		String old = this.access;
		this.access = access;
		firePropertyChange("access", old, access);
	}

	public boolean isReadable() {
		return hasAccess("read");
	}

	public boolean isWritable() {
		return hasAccess("write");
	}

	public boolean isRequired() {
		return hasAccess("required");
	}

	private boolean hasAccess(String word) {
		return access != null && access.contains(word);
	}
}
