/*
 * Stand-in for the process designer's deployment page type, written from the project's callers:
 * the project only tests for it, to keep such a page out of its editor; the Editor here adds none.
 */
package org.jbpm.gd.jpdl.editor;

import org.eclipse.ui.part.EditorPart;

public abstract class JpdlDeploymentEditorPage extends EditorPart {
}
