package com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

/**
 * The TextTrimFocusListener trims the value of a Text field when the field
 * loses the focus.
 */
public class TextTrimFocusListener extends FocusAdapter {

	public void focusLost(FocusEvent e) {
		Text text = (Text) e.widget;
		String trimmed = text.getText().trim();
		// Only a changed value is set back, so an unchanged field does not fire a modify event.
		if (!trimmed.equals(text.getText())) {
			text.setText(trimmed);
		}
	}

}
