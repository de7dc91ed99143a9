/*
 * Stand-in for the node adapter interface of the XML editing tools, written from the project's
 * callers: an object told of the changes made to a DOM node.
 */
package org.eclipse.wst.sse.core.internal.provisional;

public interface INodeAdapter {

	/**
	 * @param notifier the node that changed
	 * @param eventType one of the INodeNotifier constants
	 * @param changedFeature the attribute or child that changed, or null
	 * @param oldValue the old value (the removed child for REMOVE)
	 * @param newValue the new value (the added child for ADD)
	 * @param pos the child position, or -1
	 */
	void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue,
			Object newValue, int pos);
}
