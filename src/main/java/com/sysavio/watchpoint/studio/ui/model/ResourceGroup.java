/*
 * Resource groups compare equal by name, and hashCode uses the same name (zero for a null name),
 * so equal groups hash alike in sets and maps.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.common.model.AbstractNamedElement;

public class ResourceGroup extends AbstractNamedElement {
	public boolean equals(Object obj) {
		if (obj instanceof ResourceGroup) {
			ResourceGroup rg = (ResourceGroup) obj;
			if (rg.getName().equals(this.getName())) {
				return true;
			}
		}
		return false;
	}

	public int hashCode() {
		return getName() == null ? 0 : getName().hashCode();
	}
}
