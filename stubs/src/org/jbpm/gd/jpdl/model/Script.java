/*
 * Stand-in for the process designer's jPDL model (script), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.AbstractSemanticElement;

public class Script extends AbstractSemanticElement implements ActionElement {

	private String script;

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		String old = this.script;
		this.script = script;
		firePropertyChange("script", old, script);
	}

}
