package com.sysavio.watchpoint.studio.ui.editor;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.requests.CreationFactory;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.notation.NotationElementFactory;
import org.jbpm.gd.common.notation.NotationMapping;

/**
 * This is the creation factory called when the user wants to create a new node or edge.
 *
 */
public class NodeDefinitionCreationFactory implements CreationFactory 
{
	String elementId;
	SemanticElementFactory semanticElementFactory;
	NotationElementFactory notationElementFactory;
	
	/**
	 * Creates a new creation factory.
	 * 
	 * @param elementId unique element ID.
	 * @param semanticElementFactory the semantic element factory 
	 * handle.
	 * @param notationElementFactory the notation element factory 
	 * handle.
	 */
	public NodeDefinitionCreationFactory(
		String elementId, 
		SemanticElementFactory semanticElementFactory,
		NotationElementFactory notationElementFactory)
	{
		this.elementId = elementId;
		this.semanticElementFactory = semanticElementFactory;
		this.notationElementFactory = notationElementFactory;
	}
	
	/**
	 * This method is called when a new element is to be created. It is kind 
	 * of a generic construction method, given the unique element id.
	 *  
	 * @see org.eclipse.gef.requests.CreationFactory#getNewObject()
	 */
	public Object getNewObject()
	{
		// The notation element is always created from the fixed root id, not elementId. Only the
		// semantic element depends on the element type.
		NotationElement notationElement = notationElementFactory.create("org.jbpm.gd.jpdl.root");
		
		if (notationElement instanceof Node)
		{
			Dimension dimension = NotationMapping.getInitialDimension(elementId);
			
			// Without an initial dimension the node keeps its default size. The copy keeps later
			// resizing of this node from writing into the returned dimension.
			if (dimension != null)
				((Node)notationElement).getConstraint().setSize(new Dimension(dimension));
		}
		notationElement.setSemanticElement(
			semanticElementFactory.createById(elementId)
		);
		
		return notationElement;
	}
	
	/**
	 * Returns the element type.
	 * 
	 * @see org.eclipse.gef.requests.CreationFactory#getObjectType()
	 */
	public Object getObjectType()
	{
		// The type is the element id string, the same id used to create the semantic element.
		return elementId;
	}
}
