/*
 * Stand-in for the process designer's outline viewer type, written from the project's callers: an
 * outline page over an edit part viewer. The project's editors have no outline (they give null).
 */
package org.jbpm.gd.common.editor;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.parts.ContentOutlinePage;

public abstract class OutlineViewer extends ContentOutlinePage {

	protected OutlineViewer(EditPartViewer viewer) {
		super(viewer);
	}
}
