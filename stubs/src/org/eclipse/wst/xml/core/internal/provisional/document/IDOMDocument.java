/*
 * Stand-in for the DOM document interface of the XML editing tools, written from the project's
 * callers: a plain W3C DOM document.
 */
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.w3c.dom.Document;

public interface IDOMDocument extends Document {
}
