/*
 * Stand-in for the process designer's outline edit part type, written from the project's callers:
 * a tree edit part whose model is a semantic element. The project only tests for it and reads its
 * model; no editor here has an outline.
 */
package org.jbpm.gd.common.part;

import org.eclipse.gef.editparts.AbstractTreeEditPart;

public abstract class OutlineEditPart extends AbstractTreeEditPart {
}
