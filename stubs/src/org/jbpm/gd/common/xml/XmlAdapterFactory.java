/*
 * Stand-in for the process designer's XML adapter factory, written from the project's callers: it
 * gives each DOM element one adapter, of the class registered for its tag (see ElementRegistry),
 * and finds that adapter again for the same element.
 */
package org.jbpm.gd.common.xml;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.registry.ElementRegistry;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlAdapterFactory {

	private final SemanticElementFactory semanticElementFactory;
	private final Map<Node, XmlAdapter> adapters = new IdentityHashMap<Node, XmlAdapter>();

	/**
	 * The adapters create their elements through the owner document of their own node, so the
	 * document is not kept.
	 */
	public XmlAdapterFactory(Document document, SemanticElementFactory semanticElementFactory) {
		this.semanticElementFactory = semanticElementFactory;
	}

	SemanticElementFactory getSemanticElementFactory() {
		return semanticElementFactory;
	}

	/**
	 * @return the adapter of the element, created on first use; null for a node that is not an
	 *         element (text, comments)
	 */
	public XmlAdapter adapt(Node node) {
		if (!(node instanceof Element)) {
			return null;
		}
		XmlAdapter adapter = adapters.get(node);
		if (adapter == null) {
			adapter = (XmlAdapter) ElementRegistry.getInstance().newInstance(getAdapterClass(node));
			adapter.setNode(node);
			adapter.setFactory(this);
			adapters.put(node, adapter);
		}
		return adapter;
	}

	/**
	 * The children of an element holding generic elements (an action's configuration) are generic
	 * whatever their tag, unless their tag is registered to a generic adapter of its own.
	 */
	private Class<?> getAdapterClass(Node node) {
		ElementRegistry registry = ElementRegistry.getInstance();
		Class<?> adapterClass = registry.getAdapterClass(node.getNodeName());
		XmlAdapter parent = adapters.get(node.getParentNode());
		if (parent != null && parent.holdsGenericElements()
				&& !GenericElementXmlAdapter.class.isAssignableFrom(adapterClass)) {
			adapterClass = registry.getGenericAdapterClass();
		}
		return adapterClass;
	}

	/** @return the adapter the element has, without creating one */
	XmlAdapter getExistingAdapter(Node node) {
		return adapters.get(node);
	}

	void register(Node node, XmlAdapter adapter) {
		adapters.put(node, adapter);
	}

	void unregister(Node node) {
		adapters.remove(node);
	}
}
