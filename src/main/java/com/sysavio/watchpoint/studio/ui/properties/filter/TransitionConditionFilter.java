package com.sysavio.watchpoint.studio.ui.properties.filter;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * This filter determines whether a condition tab on the
 * properties view should be displayed or not. A condition
 * is only necessary when a transition's source is a 
 * decision. 
 *
 */
public class TransitionConditionFilter extends WPPropertyFilter {
	
	/**
	 * Only transitions leaving a Decision get the condition tab. A transition from any other
	 * source, or with no source, gives false.
	 */
	protected boolean selectModelElement(SemanticElement modelElement) {
		
		if(!(modelElement instanceof Transition))
			return false;
		
		Transition transition = (Transition)modelElement;
		if(transition.getSource() instanceof Decision)
			return true;
		
		return false;
	}

}
