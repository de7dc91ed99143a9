package com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * A resource type editor field loses its focus: its text is trimmed, and a text without spaces
 * around it is left alone, so that the editor is not marked dirty by the listener.
 */
public class TextTrimFocusListenerTest {

	private int modifications;

	@Test
	public void textIsTrimmedWhenTheFieldLosesTheFocus() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Text text = new Text(shell, SWT.SINGLE);
			text.setText("  Billing system ");
			text.addFocusListener(new TextTrimFocusListener());
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					modifications++;
				}
			});

			text.notifyListeners(SWT.FocusOut, new Event());
			assertEquals("Billing system", text.getText());
			assertEquals(1, modifications);

			text.notifyListeners(SWT.FocusOut, new Event());
			assertEquals(1, modifications);
		} finally {
			shell.dispose();
		}
	}
}
