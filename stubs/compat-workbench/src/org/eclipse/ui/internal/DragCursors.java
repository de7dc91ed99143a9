// Stand-in for the org.eclipse.ui.internal.DragCursors that GEF 3.2's flyout palette calls and the workbench no longer has;
// written from GEF's calls: 0 = no drop here, 1 = dock left, 2 = dock right. It gives SWT's system cursors.
package org.eclipse.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public final class DragCursors {

	private static final int INVALID = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;

	private DragCursors() {
	}

	public static Cursor getCursor(int which) {
		int style = which == INVALID ? SWT.CURSOR_NO : which == LEFT ? SWT.CURSOR_SIZEW : which == RIGHT ? SWT.CURSOR_SIZEE : SWT.CURSOR_ARROW;
		return Display.getCurrent().getSystemCursor(style);
	}
}
