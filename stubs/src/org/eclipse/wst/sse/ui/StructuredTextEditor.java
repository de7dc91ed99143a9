/*
 * Stand-in for the structured text editor of the XML editing tools, written from the project's
 * callers: a text editor whose getAdapter(Document.class) gives the live DOM of its text.
 * - Text to DOM: each edit that leaves the text well-formed is parsed and merged into the live
 *   DOM; the adapters of the changed elements (NodeAdapters) are told what changed, under the
 *   NodeAdapters mark, so that they update their model without writing the DOM again.
 * - DOM to text: any other change of the live DOM (the model writing through its adapters) is
 *   written back into the text, replacing the root element's part of it.
 */
package org.eclipse.wst.sse.ui;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.NodeAdapters;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.xml.sax.InputSource;

public class StructuredTextEditor extends TextEditor {

	private static final String SUBTREE_MODIFIED = "DOMSubtreeModified";

	private Document dom;
	private IDocument textDocument;
	/** Set while the text is rewritten from the DOM, or the DOM merged from the text. */
	private boolean synchronizing;
	private boolean textUpdatePending;

	private final IDocumentListener textListener = new IDocumentListener() {
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			if (!synchronizing) {
				mergeText();
			}
		}
	};

	private final EventListener domListener = new EventListener() {
		public void handleEvent(Event event) {
			if (!synchronizing) {
				scheduleTextUpdate();
			}
		}
	};

	public ISourceViewer getTextViewer() {
		return getSourceViewer();
	}

	public Object getAdapter(Class required) {
		if (required == Document.class) {
			return getDom();
		}
		return super.getAdapter(required);
	}

	/** The DOM of the text, parsed on first use; null while the text was never well-formed. */
	private Document getDom() {
		if (dom == null && getDocumentProvider() != null) {
			IDocument document = getDocumentProvider().getDocument(getEditorInput());
			if (document != null) {
				dom = parse(document.get());
				if (dom != null) {
					textDocument = document;
					textDocument.addDocumentListener(textListener);
					((EventTarget) dom).addEventListener(SUBTREE_MODIFIED, domListener, true);
				}
			}
		}
		return dom;
	}

	/** Writes a pending DOM change into the text first, so that the text saved is up to date. */
	public void doSave(IProgressMonitor progressMonitor) {
		if (textUpdatePending) {
			updateText();
		}
		super.doSave(progressMonitor);
	}

	public void dispose() {
		if (textDocument != null) {
			textDocument.removeDocumentListener(textListener);
		}
		if (dom != null) {
			((EventTarget) dom).removeEventListener(SUBTREE_MODIFIED, domListener, true);
		}
		super.dispose();
	}

	private static Document parse(String text) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
		} catch (Exception e) {
			return null;
		}
	}

	/** A DOM change comes in many events: the text is rewritten once, after them. */
	private void scheduleTextUpdate() {
		if (textUpdatePending) {
			return;
		}
		textUpdatePending = true;
		Display display = Display.getCurrent();
		if (display == null) {
			updateText();
		} else {
			display.asyncExec(new Runnable() {
				public void run() {
					if (textUpdatePending && textDocument != null) {
						updateText();
					}
				}
			});
		}
	}

	/** Replaces the root element's part of the text by the DOM's, changing only what differs. */
	private void updateText() {
		textUpdatePending = false;
		String text = textDocument.get();
		int start = rootElementStart(text);
		int end = text.lastIndexOf('>') + 1;
		if (start < 0 || end <= start) {
			start = 0;
			end = text.length();
		}
		String newText = text.substring(0, start) + serialize(dom.getDocumentElement()) + text.substring(end);
		int prefix = 0;
		int max = Math.min(text.length(), newText.length());
		while (prefix < max && text.charAt(prefix) == newText.charAt(prefix)) {
			prefix++;
		}
		int suffix = 0;
		while (suffix < max - prefix
				&& text.charAt(text.length() - 1 - suffix) == newText.charAt(newText.length() - 1 - suffix)) {
			suffix++;
		}
		if (prefix == text.length() && prefix == newText.length()) {
			return;
		}
		synchronizing = true;
		try {
			textDocument.replace(prefix, text.length() - suffix - prefix,
					newText.substring(prefix, newText.length() - suffix));
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		} finally {
			synchronizing = false;
		}
	}

	/** @return the offset of the root element's start tag: the first tag that is no declaration, comment or PI */
	private static int rootElementStart(String text) {
		int i = text.indexOf('<');
		while (i >= 0 && i + 1 < text.length()) {
			char c = text.charAt(i + 1);
			if (c == '?') {
				i = text.indexOf("?>", i);
			} else if (c == '!') {
				i = text.startsWith("<!--", i) ? text.indexOf("-->", i) : text.indexOf('>', i);
			} else {
				return i;
			}
			if (i < 0) {
				return -1;
			}
			i = text.indexOf('<', i);
		}
		return -1;
	}

	private static String serialize(Element element) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			return writer.toString().replace("&#13;", "");
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write the XML text", e);
		}
	}

	/**
	 * Merges the text, if it is well-formed and has the same root element, into the live DOM, then
	 * tells the adapters what changed.
	 */
	private void mergeText() {
		Document parsed = parse(textDocument.get());
		if (parsed == null || dom.getDocumentElement() == null
				|| !dom.getDocumentElement().getNodeName().equals(parsed.getDocumentElement().getNodeName())) {
			return;
		}
		List<Object[]> changes = new ArrayList<Object[]>();
		synchronizing = true;
		NodeAdapters.setApplyingChanges(dom, true);
		try {
			merge(dom.getDocumentElement(), parsed.getDocumentElement(), changes);
			for (Object[] change : changes) {
				INodeAdapter adapter = NodeAdapters.getAdapter((Node) change[0]);
				if (adapter != null) {
					adapter.notifyChanged(null, ((Integer) change[1]).intValue(), change[2], change[3], change[4], -1);
				}
			}
		} finally {
			NodeAdapters.setApplyingChanges(dom, false);
			synchronizing = false;
		}
	}

	/**
	 * Makes the live element equal to the parsed one and records each change as
	 * {element, event type, changed feature, old value, new value}. Children are paired by a longest
	 * common subsequence of their kinds (tag, or text); the rest is removed or added, a removal
	 * before an addition at the same place, so that an element put in another's stead is told last.
	 */
	private void merge(Element live, Element parsed, List<Object[]> changes) {
		NamedNodeMap parsedAttributes = parsed.getAttributes();
		for (int i = 0; i < parsedAttributes.getLength(); i++) {
			Attr attribute = (Attr) parsedAttributes.item(i);
			String name = attribute.getName();
			String oldValue = live.hasAttribute(name) ? live.getAttribute(name) : null;
			if (!attribute.getValue().equals(oldValue)) {
				live.setAttribute(name, attribute.getValue());
				changes.add(new Object[] { live, INodeNotifier.CHANGE, live.getAttributeNode(name), oldValue, attribute.getValue() });
			}
		}
		NamedNodeMap liveAttributes = live.getAttributes();
		for (int i = liveAttributes.getLength() - 1; i >= 0; i--) {
			Attr attribute = (Attr) liveAttributes.item(i);
			if (!parsed.hasAttribute(attribute.getName())) {
				live.removeAttributeNode(attribute);
				changes.add(new Object[] { live, INodeNotifier.CHANGE, attribute, attribute.getValue(), null });
			}
		}

		List<Node> liveChildren = children(live);
		List<Node> parsedChildren = children(parsed);
		int n = liveChildren.size();
		int m = parsedChildren.size();
		int[][] common = new int[n + 1][m + 1];
		for (int i = n - 1; i >= 0; i--) {
			for (int j = m - 1; j >= 0; j--) {
				common[i][j] = kind(liveChildren.get(i)).equals(kind(parsedChildren.get(j)))
						? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
			}
		}
		List<Node[]> pairs = new ArrayList<Node[]>();
		int i = 0;
		int j = 0;
		while (i < n || j < m) {
			if (i < n && j < m && kind(liveChildren.get(i)).equals(kind(parsedChildren.get(j)))) {
				pairs.add(new Node[] { liveChildren.get(i++), parsedChildren.get(j++) });
			} else if (j < m && (i == n || common[i][j + 1] > common[i + 1][j])) {
				Node added = live.getOwnerDocument().importNode(parsedChildren.get(j++), true);
				live.insertBefore(added, i < n ? liveChildren.get(i) : null);
				changes.add(new Object[] { live, INodeNotifier.ADD, null, null, added });
			} else {
				Node removed = liveChildren.get(i++);
				live.removeChild(removed);
				changes.add(new Object[] { live, INodeNotifier.REMOVE, null, removed, null });
			}
		}
		for (Node[] pair : pairs) {
			if (pair[0] instanceof Element) {
				merge((Element) pair[0], (Element) pair[1], changes);
			} else if (!pair[0].getNodeValue().equals(pair[1].getNodeValue())) {
				String oldValue = pair[0].getNodeValue();
				pair[0].setNodeValue(pair[1].getNodeValue());
				changes.add(new Object[] { live, INodeNotifier.CHANGE, pair[0], oldValue, pair[1].getNodeValue() });
			}
		}
	}

	private static List<Node> children(Node node) {
		List<Node> children = new ArrayList<Node>();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			children.add(list.item(i));
		}
		return children;
	}

	private static String kind(Node node) {
		return node instanceof Element ? "<" + node.getNodeName() : node.getNodeName();
	}
}
