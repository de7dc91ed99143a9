/*
 * Stand-in for the XML DOM model interface of the XML editing tools, written from the project's
 * callers: a structured model whose content is a DOM document.
 */
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public interface IDOMModel extends IStructuredModel {

	IDOMDocument getDocument();
}
