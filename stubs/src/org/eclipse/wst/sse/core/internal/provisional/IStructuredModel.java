/*
 * Stand-in for the structured model interface of the XML editing tools, written from the
 * project's callers: a model handed out for reading, released when the reader is done.
 */
package org.eclipse.wst.sse.core.internal.provisional;

public interface IStructuredModel {

	/**
	 * Ends the caller's read. The model's document stays usable afterwards.
	 */
	void releaseFromRead();
}
