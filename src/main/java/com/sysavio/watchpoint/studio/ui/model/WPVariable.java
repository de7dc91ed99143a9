/*
 * Variable with a type property and flag checks read from its access string.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.Variable;

public class WPVariable extends Variable {

    String type;

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        String oldType = this.type;
        this.type = type;
        // Fires a "type" property change carrying the old and new values.
        firePropertyChange("type", oldType, type);
    }

	public boolean isWOKey() {		
		// A null access string means no flag is set.
		if (getAccess() == null) {
			return false;
		}
		String access = getAccess();
		// This is a containment check, not a token split: access "read,write,woKey" contains
		// "woKey", so the result is true.
		if (access.indexOf(VariableAccessConstant.WOKEY_ACCESS) == -1) {
			return false;
		} else {
			return true;
		}
	}	

	public boolean isUIVariable() {
		if (getAccess() == null) {
			return false;
		}
		String access = getAccess();
		// Same substring test as isWOKey, looking for "showInUI".
		if (access.indexOf(VariableAccessConstant.SHOWINUI_ACCESS) == -1) {
			return false;
		} else {
			return true;
		}
	}	

	public boolean hasReportingRole() {
		if (getAccess() == null) {
			return false;
		}
		String access = getAccess();
		// Same substring test, looking for "reportingRole".
		if (access.indexOf(VariableAccessConstant.REPORTINGROLE_ACCESS) == -1) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isAttachment() {
		if (getAccess() == null) {
			return false;
		}
		String access = getAccess();
		// Same substring test, looking for "attachment".
		if (access.indexOf(VariableAccessConstant.ATTACHMENT_ACCESS) == -1) {
			return false;
		} else {
			return true;
		}
	}
}
