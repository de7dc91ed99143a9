/*
 * Stand-in for the process designer's jPDL selection synchronizer, written from the project's
 * callers.
 */
package org.jbpm.gd.jpdl.editor;

import org.jbpm.gd.common.editor.SelectionSynchronizer;

public class JpdlSelectionSynchronizer extends SelectionSynchronizer {

	public JpdlSelectionSynchronizer() {
	}
}
