/*
 * Stand-in for the process designer's content provider, written from the project's callers: it
 * reads a diagram's notation (positions and sizes) from the notation file next to the editor's
 * input, and writes it there.
 */
package org.jbpm.gd.common.editor;

import org.eclipse.ui.IEditorInput;
import org.jbpm.gd.common.notation.RootContainer;

public interface ContentProvider {

	/** Adds the nodes and edges the notation file names to the diagram, if there is such a file. */
	void addNotationInfo(RootContainer rootContainer, IEditorInput input);

	/** @return true when the notation file was written */
	boolean saveToInput(IEditorInput input, RootContainer rootContainer);
}
