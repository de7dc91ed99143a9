/*
 * Stand-in for the structured model manager of the XML editing tools, written from the project's
 * callers: it parses the given stream with JAXP and hands the DOM out as an IDOMModel. Every call
 * parses afresh, so models read under the same id are independent of each other.
 */
package org.eclipse.wst.sse.core.internal.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ModelManagerImpl {

	private static final ModelManagerImpl INSTANCE = new ModelManagerImpl();

	public static ModelManagerImpl getInstance() {
		return INSTANCE;
	}

	/**
	 * Parses the stream into a DOM model. The id and the resolver are not needed to read a plain
	 * XML stream. Malformed XML is reported as an IOException carrying the parser's error.
	 */
	public IStructuredModel getModelForRead(String id, InputStream inputStream, Object resolver)
			throws UnsupportedEncodingException, IOException {
		final Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
		} catch (SAXException e) {
			throw new IOException("Cannot read model " + id + ": " + e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		final IDOMDocument domDocument = (IDOMDocument) Proxy.newProxyInstance(
				IDOMDocument.class.getClassLoader(), new Class<?>[] { IDOMDocument.class },
				new DocumentHandler(document));
		return new IDOMModel() {
			public IDOMDocument getDocument() {
				return domDocument;
			}

			public void releaseFromRead() {
				// Nothing is shared between readers, so there is nothing to give back.
			}
		};
	}

	/** Passes every IDOMDocument call on to the parsed document. */
	private static class DocumentHandler implements InvocationHandler {
		private final Document document;

		DocumentHandler(Document document) {
			this.document = document;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			try {
				return method.invoke(document, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}
