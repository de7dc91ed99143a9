package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.IFilter;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.notation.JpdlNode;
import org.jbpm.gd.jpdl.notation.JpdlRootContainer;

/**
 * Abstract <code>IFilter</code> implementation used when
 * registering the properties view constraints for property sections.
 * It retrieves the model element that exists in a specified
 * diagram and passes it to the implementer
 * for one of the following reasons:
 * 
 * <pre>
 * 1. Allows a filter to give weight to specific
 *    semantic elements before activating a particular
 *    properties tab.
 * 2. Permits derivatives of the interface to expose
 *    the selected semantic element's containment hierarchy
 *    and return pertinent properties accordingly.
 * </pre>
 *
 */
public abstract class WPPropertyFilter implements IFilter {
	/**
	 * Set by select and read by subclasses. It is reset on each call and set only when a container
	 * is found. A selection without one leaves it <code>null</code>.
	 */
	protected NodeElementContainer container;
	
	public boolean select(Object toTest){	
		container = null;
		if(toTest instanceof EditPart) {	
			SemanticElement containerElem = null;
			
			Object model = ((EditPart)toTest).getModel();
			
			// A node's container comes from its parent notation element. The root container
			// supplies its own semantic element.
			if(model instanceof JpdlNode)
				containerElem = ((JpdlNode)model).getContainer().getSemanticElement();
			else if(model instanceof JpdlRootContainer)
				containerElem = ((JpdlRootContainer)model).getSemanticElement();

			// do we have a container element here
			if(containerElem != null && containerElem instanceof NodeElementContainer) {
					container = (NodeElementContainer)containerElem;
			}
		}
		
		// obtain the direct model element
		return selectModelElement(getModelElement(toTest));	
	}
	
	/**
	 * Determines whether the section defined in the plugin.xml
	 * file is to be returned.
	 */
	protected abstract boolean selectModelElement(SemanticElement modelElement);
	
	/**
	 * Returns the direct model element of 
	 * the selected element. Most filters can
	 * simply filter on the semantic element's
	 * type and return whether it belongs within the
	 * tab.
	 * 
	 * @return direct semantic element or <code>null</code>
	 * 		if the select element is not contained within a 
	 * 		diagram
	 */
	protected SemanticElement getModelElement(Object selected) {
		if(selected instanceof EditPart)
			return Utility.getContainedSemanticElement((EditPart)selected);
		
		// A selection that is not an EditPart gives null, which every filter here treats as no
		// match.
		return null;
	}
}
