package com.sysavio.watchpoint.studio.ui.editor;

import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.Element;
import org.jbpm.gd.common.editor.AbstractContentProvider;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Provides content input/output support for both the node definition descriptor 
 * file (source view) and the GPD notation file.
 *
 */
public class NodeDefinitionContentProvider extends AbstractContentProvider 
{
	protected String getRootSemanticInfoElement()
	{
		return "<nodeDefinition>";
	}

	protected String getNotationInfoFileName(String fileName)
	{
		// Only the descriptor name is paired with "gpd.xml" here; any other file name falls
		// through to the default mapping.
		if ("nodedefinition.xml".equals(fileName))
			return "gpd.xml";
		
		return super.getNotationInfoFileName(fileName);
	}
	
	protected String getSemanticInfoFileName(String fileName)
	{
		// Inverse of the notation mapping, so "gpd.xml" and "nodedefinition.xml" always resolve to
		// each other.
		if ("gpd.xml".equals(fileName))
			return "nodedefinition.xml";
		
		return super.getSemanticInfoFileName(fileName);
	}

	/**
	 * This method is called when reading the semantic information from the 
	 * saved diagram to read the edges. It gets the transition of a node in the 
	 * input editor for the edge in the saved diagram at position [index].
	 *  
	 * @param node the node.
	 * @param edgeElement the edge element.
	 * @param index the index of the edge element.
	 * @return the transition corresponding to this edge element in the current 
	 * model.
	 */
	protected SemanticElement getEdgeSemanticElement(Node node, Element edgeElement, int index)
	{
		Transition[] transitions = 
			((NodeElement)node.getSemanticElement()).getTransitions();
			
		// Edges are matched to transitions by position, not by name. A saved diagram with more
		// edges than the node has transitions gets null for the extra ones.
		return index < transitions.length ? transitions[index] : null;
	}
	
	/**
	 * This method is called when reading the semantic information from the 
	 * saved diagram to read the nodes. It searches the descriptor for the child
	 * with the name specified in the "name" attribute of the saved node element.
	 *  
	 * @param container the container of the nodes.
	 * @param nodeElement the node element.
	 * @param index the index of the node element (position in sequence).
	 * @return the corresponding node in the current model. If the node is not 
	 * found in the current model, the method returns null.
	 */
	protected SemanticElement getNodeSemanticElement(NodeContainer container, Element nodeElement, int index)
	{
		String name = nodeElement.attributeValue("name");
		
		// Nodes are matched by name, so the saved order does not matter and index is ignored. A
		// name no longer in the descriptor yields null.
		return ((NodeElementContainer)container.getSemanticElement()).getNodeElementByName(name);
	}
	
	/**
	 * This method adds all edges in the saved diagram to the current.
	 *  
	 * @param source the source node.
	 * @param nodeElement element describing the source node.
	 */
	protected void addEdges(Node source, Element nodeElement)
	{
		List list = nodeElement.elements("edge");
						
		// The loop counter is the edge's position, so the i-th saved edge binds to the i-th
		// transition. The saved edge order must follow the transition order.
		for (int i = 0; i < list.size(); i++)
			super.addEdge(source, getEdgeSemanticElement(source, (Element)list.get(i), i), (Element)list.get(i));
	}
	
	/**
	 * This method adds all nodes in the saved diagram to the current. It searches 
	 * for the "node" elements of the saved diagram.
	 *  
	 * @param container the container of source node.
	 * @param nodeContainerElement the element describing the container of source
	 * node.
	 */
	protected void addNodes(NodeContainer container, Element nodeContainerElement)
	{
		List list = nodeContainerElement.elements("node");
					
		for(int i = 0; i < list.size(); i++)
			addNode(
				container, getNodeSemanticElement(container, (Element)list.get(i), i), (Element)list.get(i)
			);
	}
	
	/**
	 * This method looks for the target of a transition given the source node and 
	 * the target attribute name.
	 * 
	 * @param transition the transition to search.
	 * @param source the source node.
	 * @return the semantic element representing the target node. If not found, 
	 * the method returns null.
	 */
	protected SemanticElement findDestination(Edge transition, Node source) 
	{
		// find the container of the source node in the model
		
		NotationElement container = source.getContainer();
		
		String path = ((Transition)transition.getSemanticElement()).getTo();
			
		// walk up one container for each leading '../'
		
		while (path.length() > 3 && "../".equals(path.substring(0,3)) && container != null)
		{
			// Each container passed through here is treated as a Node. Climbing past the top
			// container leaves null.
			container = ((Node)container).getContainer();
			path = path.substring(3);
		}
			
		// the path went above the top of the container hierarchy

		if (container == null)
			return null;
			
		SemanticElement semanticElement = container.getSemanticElement();
		
		// find the child element
		
		StringTokenizer tokenizer = new StringTokenizer(path, "/");
		
		while(semanticElement != null && tokenizer.hasMoreTokens())
		{
			// Reaching a segment under a node that cannot hold children ends the lookup with no
			// match.
			if (!(semanticElement instanceof NodeElementContainer))
				return null;
			
			String name = tokenizer.nextToken();
			
			semanticElement = ((NodeElementContainer)semanticElement).getNodeElementByName(name);
		}
		// If no segments remain, this is the container's own semantic element. A segment with no
		// matching name gives null.
		return semanticElement;
	}
}
