/*
 * Part of the stand-in for the XML editing tools, written from the project's callers (it has no
 * counterpart there): the link between a plain DOM node and the adapter told of its changes, kept
 * as the node's user data, and the mark set on a document while changes read from its text are
 * handed to the adapters.
 */
package org.eclipse.wst.sse.core.internal.provisional;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class NodeAdapters {

	private static final String ADAPTER_KEY = NodeAdapters.class.getName() + ".adapter";
	private static final String APPLYING_KEY = NodeAdapters.class.getName() + ".applying";

	/** Makes the adapter the one told of the node's changes. */
	public static void addAdapter(Node node, INodeAdapter adapter) {
		node.setUserData(ADAPTER_KEY, adapter, null);
	}

	/** @return the adapter told of the node's changes, or null */
	public static INodeAdapter getAdapter(Node node) {
		return (INodeAdapter) node.getUserData(ADAPTER_KEY);
	}

	/**
	 * Marks the document while the adapters are told of changes the DOM already holds, so that
	 * they do not write them into the DOM a second time.
	 */
	public static void setApplyingChanges(Document document, boolean applying) {
		document.setUserData(APPLYING_KEY, applying ? Boolean.TRUE : null, null);
	}

	public static boolean isApplyingChanges(Document document) {
		return document != null && document.getUserData(APPLYING_KEY) != null;
	}
}
