/*
 * Stand-in for the process designer's XML adapter, written from the project's callers. An adapter
 * binds one DOM element to one semantic element:
 * - initialize(element) reads the DOM into the element: readNode() takes the element's own
 *   attributes and text, then every child element goes to doModelAdd with its own adapter;
 * - initialize() writes a newly bound element into its (new) DOM element;
 * - propertyChange turns model changes into DOM changes (subclasses listen to their element);
 * - notifyChanged turns DOM changes into model changes (doModelAdd, doModelRemove, doModelUpdate).
 * While the DOM's changes are handed to the adapters (NodeAdapters.isApplyingChanges), the model
 * changes they cause are not written back: the DOM holds them already.
 */
package org.jbpm.gd.common.xml;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.NodeAdapters;
import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.registry.ElementRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlAdapter implements PropertyChangeListener, INodeAdapter {

	private static final String INDENT = "\t";

	private Node node;
	private XmlAdapterFactory factory;
	private SemanticElement semanticElement;

	public XmlAdapter() {
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public XmlAdapterFactory getFactory() {
		return factory;
	}

	public void setFactory(XmlAdapterFactory factory) {
		this.factory = factory;
	}

	public SemanticElement getSemanticElement() {
		return semanticElement;
	}

	public void setSemanticElement(SemanticElement semanticElement) {
		this.semanticElement = semanticElement;
	}

	/** The factory of the adapter factory, which need not be the element's own. */
	public SemanticElementFactory getSemanticElementFactory() {
		return factory == null ? null : factory.getSemanticElementFactory();
	}

	/** The tag of the DOM element, such as "auto-task". */
	public String getElementType() {
		return node == null ? null : node.getNodeName();
	}

	/**
	 * Binds the element and reads the DOM into it. It may be called again, with the same or
	 * another element.
	 */
	public void initialize(SemanticElement semanticElement) {
		if (semanticElement == null) {
			return;
		}
		setSemanticElement(semanticElement);
		readNode();
		for (Node child : getChildElements()) {
			XmlAdapter childAdapter = getAdapter(child);
			if (childAdapter != null) {
				doModelAdd(childAdapter);
			}
		}
		register();
	}

	/** Reads the element's own attributes and text into the bound element. */
	protected void readNode() {
	}

	/** Writes the bound element into the DOM element; subclasses call it first. */
	protected void initialize() {
	}

	/** Makes this the adapter the factory gives for the node, and the one told of its changes. */
	protected void register() {
		if (factory != null) {
			factory.register(node, this);
		}
		NodeAdapters.addAdapter(node, this);
	}

	/** Whether the DOM already holds the change being made (see the class comment). */
	private boolean isApplyingDomChanges() {
		return NodeAdapters.isApplyingChanges(node.getOwnerDocument());
	}

	/** Whether child elements are generic elements whatever their tag. */
	protected boolean holdsGenericElements() {
		return false;
	}

	/** @return the attribute's value, or null when the element has no such attribute */
	public String getAttribute(String name) {
		Element element = (Element) node;
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/** A null value removes the attribute. */
	public void setAttribute(String name, String value) {
		if (isApplyingDomChanges()) {
			return;
		}
		Element element = (Element) node;
		if (value == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
	}

	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue,
			Object newValue, int pos) {
		if (eventType == INodeNotifier.ADD) {
			handleDomAdd(newValue);
		} else if (eventType == INodeNotifier.REMOVE) {
			handleDomRemove(oldValue);
		} else if (changedFeature instanceof Node) {
			doModelUpdate(((Node) changedFeature).getNodeName(), newValue == null ? null : newValue.toString());
		}
	}

	protected void handleDomAdd(Object newValue) {
		if (newValue instanceof Node) {
			XmlAdapter childAdapter = getAdapter((Node) newValue);
			if (childAdapter != null) {
				doModelAdd(childAdapter);
			}
		}
	}

	protected void handleDomRemove(Object oldValue) {
		if (oldValue instanceof Node) {
			XmlAdapter childAdapter = factory.getExistingAdapter((Node) oldValue);
			if (childAdapter != null) {
				doModelRemove(childAdapter);
			}
		}
	}

	/** A child element came into the DOM: bind a new semantic element to it and attach that. */
	protected void doModelAdd(XmlAdapter childAdapter) {
	}

	/** A child element left the DOM: detach its semantic element. */
	protected void doModelRemove(XmlAdapter childAdapter) {
	}

	/** An attribute (or the text) of the element changed in the DOM. */
	protected void doModelUpdate(String name, String value) {
	}

	/**
	 * Tag -> node type, a new map on every call. A new child goes after the last child of the
	 * same node type.
	 */
	protected Map getNodeTypes() {
		return new HashMap();
	}

	protected String getNodeType(String elementType) {
		return (String) getNodeTypes().get(elementType);
	}

	/** @return the adapter of a child node, or null for text */
	protected XmlAdapter getAdapter(Node childNode) {
		return factory.adapt(childNode);
	}

	/**
	 * @return a new semantic element for the child's tag, made by this adapter's semantic element
	 *         factory; a generic element for a generic adapter whose tag names another kind
	 */
	protected SemanticElement createSemanticElementFor(XmlAdapter childAdapter) {
		ElementRegistry registry = ElementRegistry.getInstance();
		String id = registry.getSemanticElementId(childAdapter.getElementType());
		if (childAdapter instanceof GenericElementXmlAdapter) {
			Class<?> elementClass = registry.getSemanticElementClass(id);
			if (elementClass == null || !GenericElement.class.isAssignableFrom(elementClass)) {
				id = registry.getGenericElementId();
			}
		}
		return id == null ? null : getSemanticElementFactory().createById(id);
	}

	/** Adds a DOM child for the element, under the tag registered for it. Null is ignored. */
	protected void addElement(SemanticElement element) {
		if (element != null && !isApplyingDomChanges()) {
			addElement(getTag(element), element);
		}
	}

	private void addElement(String tag, SemanticElement element) {
		Node child = node.getOwnerDocument().createElement(tag);
		insertChild(child);
		XmlAdapter childAdapter = getAdapter(child);
		childAdapter.setSemanticElement(element);
		addElement(childAdapter);
	}

	/**
	 * Puts the adapter's node under this node (unless it is there), writes the adapter's element
	 * into it and lets the adapter follow the element's changes.
	 */
	protected void addElement(XmlAdapter childAdapter) {
		if (isApplyingDomChanges()) {
			return;
		}
		if (childAdapter.getNode().getParentNode() != node) {
			insertChild(childAdapter.getNode());
		}
		childAdapter.initialize();
		SemanticElement element = childAdapter.getSemanticElement();
		if (element != null) {
			element.removePropertyChangeListener(childAdapter);
			element.addPropertyChangeListener(childAdapter);
		}
		childAdapter.register();
	}

	protected void addElements(SemanticElement[] elements) {
		if (elements != null) {
			for (SemanticElement element : elements) {
				addElement(element);
			}
		}
	}

	/** Removes the child element bound to the given semantic element, if there is one. */
	protected void removeElement(SemanticElement element) {
		if (element == null || isApplyingDomChanges()) {
			return;
		}
		for (Node child : getChildElements()) {
			XmlAdapter childAdapter = factory.getExistingAdapter(child);
			if (childAdapter != null && childAdapter.getSemanticElement() == element) {
				element.removePropertyChangeListener(childAdapter);
				factory.unregister(child);
				removeTextChild(child.getPreviousSibling());
				node.removeChild(child);
				if (hasOnlyTextChildren()) {
					emptyNode();
				}
				return;
			}
		}
	}

	/** Replaces the child for the old element by one, of the given tag, for the new element. */
	protected void setElement(String type, SemanticElement oldElement, SemanticElement newElement) {
		removeElement(oldElement);
		if (newElement != null && !isApplyingDomChanges()) {
			addElement(type, newElement);
		}
	}

	/** The text of the element's text and CDATA children, trimmed. */
	protected String getTextContent() {
		StringBuilder text = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString().trim();
	}

	/** Replaces the element's text children by the text (none for null or ""). */
	protected void setTextContent(String text) {
		if (isApplyingDomChanges()) {
			return;
		}
		NodeList children = node.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				node.removeChild(child);
			}
		}
		if (text != null && text.length() > 0) {
			node.appendChild(node.getOwnerDocument().createTextNode(text));
		}
	}

	/** @return the last child element whose tag has the node type, or null */
	protected Node getLastNode(String nodeType) {
		if (nodeType == null) {
			return null;
		}
		Map nodeTypes = getNodeTypes();
		List<Node> children = getChildElements();
		for (int i = children.size() - 1; i >= 0; i--) {
			if (nodeType.equals(nodeTypes.get(children.get(i).getNodeName()))) {
				return children.get(i);
			}
		}
		return null;
	}

	/** Removes the node if it is formatting text (white space only). */
	protected void removeTextChild(Node textNode) {
		if (isFormatting(textNode) && !isApplyingDomChanges()) {
			node.removeChild(textNode);
		}
	}

	/** Whether the element holds nothing but formatting text. */
	protected boolean hasOnlyTextChildren() {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (!isFormatting(children.item(i))) {
				return false;
			}
		}
		return true;
	}

	protected void emptyNode() {
		while (!isApplyingDomChanges() && node.getFirstChild() != null) {
			node.removeChild(node.getFirstChild());
		}
	}

	/**
	 * Inserts after the last child of the same node type, else at the end, with a line break and
	 * the indentation of the element's depth before it.
	 */
	private void insertChild(Node child) {
		int depth = 0;
		for (Node n = node; n != null && n != node.getOwnerDocument(); n = n.getParentNode()) {
			depth++;
		}
		Node last = getLastNode(getNodeType(child.getNodeName()));
		if (last == null && hasOnlyTextChildren()) {
			emptyNode();
		}
		Node before = last != null ? last.getNextSibling() : node.getLastChild();
		if (last == null && !isFormatting(before)) {
			node.appendChild(node.getOwnerDocument().createTextNode(lineBreak(depth - 1)));
			before = node.getLastChild();
		}
		node.insertBefore(node.getOwnerDocument().createTextNode(lineBreak(depth)), before);
		node.insertBefore(child, before);
	}

	private static String lineBreak(int depth) {
		StringBuilder text = new StringBuilder("\n");
		for (int i = 0; i < depth; i++) {
			text.append(INDENT);
		}
		return text.toString();
	}

	private static boolean isFormatting(Node n) {
		return n != null && n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0;
	}

	private String getTag(SemanticElement element) {
		if (element instanceof GenericElement) {
			return ((GenericElement) element).getName();
		}
		ElementRegistry registry = ElementRegistry.getInstance();
		String id = element.getElementId();
		if (id == null || registry.getTag(id) == null) {
			id = registry.getSemanticElementId(element.getClass());
		}
		String tag = registry.getTag(id);
		if (tag == null) {
			throw new IllegalArgumentException("No XML element is registered for " + element.getClass().getName());
		}
		return tag;
	}

	private List<Node> getChildElements() {
		List<Node> elements = new ArrayList<Node>();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				elements.add(children.item(i));
			}
		}
		return elements;
	}
}
