/*
 * Stand-in for the process designer's selection synchronizer, written from the project's callers:
 * GEF's, which keeps the selection of an editor's viewers in step.
 */
package org.jbpm.gd.common.editor;

public class SelectionSynchronizer extends org.eclipse.gef.ui.parts.SelectionSynchronizer {

	public SelectionSynchronizer() {
	}
}
