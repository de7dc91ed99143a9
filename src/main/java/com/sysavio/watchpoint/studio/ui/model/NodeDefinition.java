/*
 * Wraps one inner node and forwards most reads and writes to it, choosing behaviour by the node's
 * kind. A NodeElementContainer counts as a super-state, and child-element calls act only when it
 * is a NodeGroup. Any other node is treated as an IMessageContainer for variables, constants and
 * composite keys. Setters fire property-change events named after the property so listeners see
 * each edit, and variables added directly are kept in a local list used only for super-states.
 * Resource-group, duration and due-date setters cast the inner node, so setNode must come first.
 */
package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.util.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class NodeDefinition extends AbstractNode 
    implements IResourceGroupElement, IMessageNodeContainer, IDurationElement, IDueDateElement, NodeElementContainer {

    private long id;

    /**
     * The wrapped node, null until setNode is called; most getters return empty results while it
     * is null.
     */
    private AbstractNode node;
    private String definitionName;
    private long resourceType;
    private NodeDefinitionType nodeType;
    /**
     * Own variables, used only for super-states; single nodes report variables from their message
     * container instead.
     */
    private List<WPVariable> variables = new ArrayList<WPVariable>();

    public long getId() {
    	return id;
    }

    public void setId(long newId) {
    	long oldId = id;
    	id = newId;
    	firePropertyChange("id", oldId, newId);
    }

    public void setName(String name) {
        // The inner node is renamed too, so both names stay equal.
        super.setName(name);
        if (node != null) {
        	node.setName(name);
        }
    }

    public AbstractNode getNode() {
    	return node;
    }

    public void setNode(AbstractNode node) {
    	AbstractNode oldNode = this.node;
    	this.node = node;
    	// The event name tells listeners which kind of node was set: "auto-task" for an
    	// AutomaticTaskNode, "super-state" for anything else, including null.
    	if (node instanceof AutomaticTaskNode) {
    		firePropertyChange("auto-task", oldNode, node);
    	} else {
    		firePropertyChange("super-state", oldNode, node);    	
    	}
    }

    public String getDefinitionName() {
    	return definitionName;
    }

    public void setDefinitionName(String newName) {
    	String oldName = definitionName;
    	definitionName = newName;
    	firePropertyChange("definitionName", oldName, newName);
    }

    public NodeDefinitionType getNodeType() {
        // An explicitly set type wins; otherwise the type is derived from the inner node, and a
        // null node gives SingleNode.
        if (nodeType != null) {
          return nodeType;
        }
        if (node instanceof NodeElementContainer) {
          return NodeDefinitionType.SuperState;
        }
        return NodeDefinitionType.SingleNode;
    }

	public void setNodeType(NodeDefinitionType nodeType) {
		this.nodeType = nodeType;
	}

	public long getResourceType() {
    	return resourceType;
    }

    public void setResourceType(long newType) {
    	long oldType = resourceType;
    	resourceType = newType;
    	firePropertyChange("resourceType", oldType, newType);
    }

	public ResourceGroup getResourceGroup() {
		if (this.node == null) {
			return null;
		}
		// Casts the inner node, so it must implement IResourceGroupElement.
		return ((IResourceGroupElement) this.node).getResourceGroup(); 
	}

	public void setResourceGroup(ResourceGroup g) {
		((IResourceGroupElement) this.node).setResourceGroup(g);
	}

	public String getUid() {
		if (node instanceof IMessageContainer) {
			return ((IMessageContainer) node).getUid();
		}
		return null;
	}

	public void setUid(String uid) {
		if (node instanceof IMessageContainer) {
			((IMessageContainer) node).setUid(uid);	
		}
	}

	/**
	 * For a super-state, returns the variables directly associated with this
	 * node definition; otherwise returns the incoming, outgoing and composite
	 * key variables of the node.
	 */
	public List<WPVariable> getVariables() {
		if (this.node instanceof NodeElementContainer) {
		   return this.variables;
		}
		if (this.node == null) {
			return new ArrayList<WPVariable>();
		}
		// Incoming, then outgoing, then composite-key variables are combined in that order into
		// the list returned by getIncomingVariables.
		IMessageContainer msgNode = (IMessageContainer) this.node;
		List<WPVariable> nodeVars = msgNode.getIncomingVariables(); 
		nodeVars.addAll(msgNode.getOutgoingVariables());
		nodeVars.addAll(getNodeCompositeKeys());
		return nodeVars;
	}

	public void addVariable(WPVariable v) {
		// Single nodes ignore the call and fire no event.
		if (! (this.node instanceof NodeElementContainer)) {
			return;
		}
    	this.variables.add(v);
    	this.firePropertyChange("variableAdd", null, v);
	}

	public WPVariable removeVariable(String name) {
    	WPVariable wpVar = null;
    	if (! (this.node instanceof NodeElementContainer) ) {
    		return wpVar;
    	}
    	Iterator<WPVariable> itVars = this.variables.iterator();
    	while (itVars.hasNext()) {
    		WPVariable v = itVars.next();
    		// Matches on mapped name, not name; only the first match is removed and has its
    		// removal event fired.
    		if (v.getMappedName().equals(name) == true) {
    			wpVar = this.variables.remove(this.variables.indexOf(v));
    			this.firePropertyChange("variableRemove", v, null);
    			return wpVar;
    		}
    	}
    	return wpVar;
	}
	
	public List<NameValuePair> getConstants() {
		List<NameValuePair> constants = new ArrayList<NameValuePair>();
		if (this.node == null) {
			return constants;
		}
		// For a super-state, constants come from each direct child that is an
		// IMessageNodeContainer, so nested NodeDefinitions contribute their own constants; other
		// children add nothing.
		if (this.node instanceof NodeElementContainer) {
			NodeElementContainer nec = (NodeElementContainer) this.node;
			NodeElement[] childEntries = nec.getNodeElements();
			for (NodeElement ne : childEntries) {
				if (ne instanceof IMessageNodeContainer) {
					IMessageNodeContainer msgNode = (IMessageNodeContainer) ne;
					constants.addAll(msgNode.getConstants());
				}
			}
			return constants;
		}
		IMessageContainer msgContainer = (IMessageContainer) this.node;
		Map<String, String> values = msgContainer.getConstants();
		// Each map entry becomes one NameValuePair, in the map's iteration order.
		Iterator<String> itValues = values.keySet().iterator();
		while (itValues.hasNext()) {
			String name = itValues.next();
			String value = values.get(name);
			constants.add(new NameValuePair(name, value));
		}
		return constants;
	}

	public void setConstantValue(String name, String value) {
		// Constants can only be set on single nodes, which store them in their message container.
		if (this.node instanceof NodeElementContainer) {
			throw new StudioRuntimeException("Can not set constant values for super-states.");
		}
		IMessageContainer msgContainer = (IMessageContainer) this.node;
		msgContainer.setConstantValue(name, value);
	}

	public String getCompositeKey(String partName) {
		if (this.node instanceof NodeElementContainer) {
			return null;
		}
		return ((IMessageContainer) this.node).getCompositeKey(partName);
	}

	public void setCompositeKey(String partName, String value) {
		if (this.node instanceof NodeElementContainer) {
			throw new StudioRuntimeException("Can not set composite key for a super-state.");
		}
		((IMessageContainer) this.node).setCompositeKey(partName, value);
	}

	public Map<String, String> getCompositeKeys() {
		// A new map is filled and returned, so callers changing it do not alter the node's keys; a
		// null or container node yields it empty.
		Map<String, String> parts = new HashMap<String, String>();
		if (this.node == null) {
			return parts;
		} else if (this.node instanceof NodeElementContainer) {
			return parts;
		}
		parts.putAll(((IMessageContainer) this.node).getCompositeKeys());
		return parts;
	}

	public List<WPVariable> getIncomingVariables() {
		ArrayList<WPVariable> entries = new ArrayList<WPVariable>();
		if (this.node instanceof NodeElementContainer) {
			return entries;
		}
		IMessageContainer msgNode = (IMessageContainer) this.node;
		// The helper skips a null container, in which case entries stays empty.
		addIncomingVariablesFromNode(entries, msgNode);		
		return entries;		
	}

	public List<WPVariable> getOutgoingVariables() {
		ArrayList<WPVariable> entries = new ArrayList<WPVariable>();
		if (this.node instanceof NodeElementContainer) {
			return entries;
		}	
		IMessageContainer msgNode = (IMessageContainer) this.node;
		addOutgoingVariablesFromNode(entries, msgNode);
		return entries;		
	}

	public String getDuration() {
		if (this.node == null) {
			// A null node reads as an empty string rather than null.
			return "";
		}
		return ((IDurationElement) this.node).getDuration();
	}

	public String getTaskDuration() {
		if (this.node == null) {
			return "";
		}
		return ((IDurationElement) this.node).getTaskDuration();
	}

	public void setDuration(String newValue) {
		((IDurationElement) this.node).setDuration(newValue);
	}
		
	public void setTaskDuration(String newValue) {
		((IDurationElement) this.node).setTaskDuration(newValue);		
	}	

	public String getDueDate() {
		if (this.node == null) {
			return "";
		}
		return ((IDueDateElement) node).getDueDate();
	}
	
	public void setDueDate(String newValue) {
		if (node == null) {
			return;
		}
		((IDueDateElement) node).setDueDate(newValue);
	}

	public void addNodeElement(NodeElement element) {
		// Child operations act only when the inner node is a NodeGroup; otherwise nothing is added
		// and no event fires.
		if (node instanceof NodeGroup) {
			((NodeGroup) node).addNodeElement(element);
			firePropertyChange("nodeElementAdd", null, element);
		}		
	}

	public boolean canAdd(NodeElement element) {
		if (node instanceof NodeGroup) {
			// The element decides: WPEndState, for example, accepts a NodeDefinition only while
			// getNodeElements holds no EndState, so a second end state is refused.
			return (element.isPossibleChildOf(this));	
		}
		return false;
	}

	public NodeElement getNodeElementByName(String name) {
		if (node instanceof NodeGroup) {
			return ((NodeGroup) node).getNodeElementByName(name);
		} else {
			// For a single node, the inner node itself is the only element that can match the
			// name.
			if (node.getName().equals(name)) {
				return node;
			}
			return null;
		}
	}

	public NodeElement[] getNodeElements() {
		if (node instanceof NodeGroup) {
			return ((NodeGroup) node).getNodeElements();
		}
		// A single node is presented as a one-element array holding the inner node.
		return new NodeElement[] {node};		
	}

	public void removeNodeElement(NodeElement element) {
		if (node instanceof NodeGroup) {
			((NodeGroup) node).removeNodeElement(element);			
			firePropertyChange("nodeElementRemove", element, null);
		}		
	}
	
	private void addIncomingVariablesFromNode(List<WPVariable> entries, IMessageContainer msgNode) {
    	if (msgNode == null) {
    		return;
    	}
    	entries.addAll(msgNode.getIncomingVariables());
	}

	private void addOutgoingVariablesFromNode(List<WPVariable> entries, IMessageContainer msgNode) {
    	if (msgNode == null) {
    		return;
    	}
    	entries.addAll(msgNode.getOutgoingVariables());		
	}

	/**
	 * Turns each composite key entry into a variable, with the key as its mapped name and the
	 * value as its name; for example, the entry "part" -> "order" gives a variable with mapped
	 * name "part" and name "order".
	 */
	private List<WPVariable> getNodeCompositeKeys() {
		List<WPVariable> entries = new ArrayList<WPVariable>();
		if (this.node == null) {
			return entries;
		}
		if (this.node instanceof NodeElementContainer) {
			return entries;
		}
		IMessageContainer msgNode = (IMessageContainer) this.node;
		Iterator<String> keys = msgNode.getCompositeKeys().keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			WPVariable wpVar = createWPVariable();
			wpVar.setMappedName(key);
			wpVar.setName(msgNode.getCompositeKeys().get(key));
			entries.add(wpVar);
		}
		return entries;
	}

	private WPVariable createWPVariable() {
		// New variables come from the element factory by VARIABLE_SEID and are cast to WPVariable.
		Object variable = getFactory().createById(SemanticElementConstants.VARIABLE_SEID);
		return (WPVariable) variable;
	}	
}
