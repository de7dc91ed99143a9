/*
 * Stand-in for the process designer's jPDL XML adapter for script (its text), written from the project's callers.
 */
package org.jbpm.gd.jpdl.xml;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.jpdl.model.Script;

public class ScriptDomAdapter extends JpdlElementDomAdapter {

	protected void readNode() {
		((Script) getSemanticElement()).setScript(getTextContent());
	}

	protected void initialize() {
		super.initialize();
		Script script = (Script) getSemanticElement();
		if (script != null) {
			setTextContent(script.getScript());
		}
	}

	protected void doModelUpdate(String name, String value) {
		if ("#text".equals(name) || "#cdata-section".equals(name)) {
			((Script) getSemanticElement()).setScript(getTextContent());
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("script".equals(event.getPropertyName())) {
			setTextContent((String) event.getNewValue());
		}
	}
}
