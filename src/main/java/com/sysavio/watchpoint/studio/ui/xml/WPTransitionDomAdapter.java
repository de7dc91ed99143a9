/*
 * After the base setup, adds the Transition's condition as a child element when a Transition is
 * attached.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import org.jbpm.gd.jpdl.model.Transition;
import org.jbpm.gd.jpdl.xml.TransitionDomAdapter;

public class WPTransitionDomAdapter extends TransitionDomAdapter {

	protected void initialize() {
		super.initialize();
		Transition transition = (Transition) getSemanticElement();
		if (transition != null) {
			addElement(transition.getCondition());
		}
	}

}
