package com.sysavio.watchpoint.studio.ui.editor;

import java.util.List;

import org.dom4j.Element;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.jpdl.editor.JpdlContentProvider;

/**
 * Client content provider which overrides addNodes to add node notation
 * elements directly from the "node" children of the parent element.
 *
 */
public class WPContentProvider extends JpdlContentProvider {

	/* (non-Javadoc)
	 * @see org.jbpm.gd.common.IContentProvider#addNodes(org.jbpm.gd.common.notation.NodeContainer, org.jbpm.gd.common.model.SemanticElement[], org.dom4j.Element)
	 */
    protected void addNodes(NodeContainer container, SemanticElement[] children, Element parentElement) {
    	// bypass superclass add nodes and go directly to notation
        addNotationNodes(container, parentElement);
    }
	
    /**
     * Adds Node notation elements to the container. 
     * @param container
     */
    private void addNotationNodes(NodeContainer container, Element parentElement) {
        // Only direct children named "node" are read; other child elements of the parent get no
        // notation from this method.
        List nodeElements = parentElement.elements("node");
        for (int i=0; i<nodeElements.size(); i++) {
            // Each "node" element's position among its siblings is passed along with the element,
            // so lookups follow document order.
            addNode(container, getNodeSemanticElement(container, (Element) nodeElements.get(i), i), (Element) nodeElements.get(i));
        }
    }
}
