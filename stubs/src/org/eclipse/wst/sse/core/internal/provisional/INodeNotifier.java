/*
 * Stand-in for the node notifier interface of the XML editing tools, written from the project's
 * callers: the kinds of change a DOM node reports to its adapters.
 */
package org.eclipse.wst.sse.core.internal.provisional;

public interface INodeNotifier {

	/** An attribute or a text value of the node changed. */
	int CHANGE = 1;

	/** A child was added to the node. */
	int ADD = 2;

	/** A child was removed from the node. */
	int REMOVE = 3;
}
