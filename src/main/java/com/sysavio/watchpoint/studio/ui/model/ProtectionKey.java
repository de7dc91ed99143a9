/*
 * Protection keys compare equal when their names are equal by String.equals; any other kind of
 * object is never equal.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.common.model.AbstractNamedElement;

public class ProtectionKey extends AbstractNamedElement {	
	public boolean equals(Object obj) {		
		if (obj instanceof ProtectionKey) {
			ProtectionKey key = (ProtectionKey) obj;
			if (key.getName().equals(this.getName())) {
				return true;
			}
		}		
		return false;
	}
}
