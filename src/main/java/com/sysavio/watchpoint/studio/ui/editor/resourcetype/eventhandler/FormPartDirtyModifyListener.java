package com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.forms.AbstractFormPart;

/**
 * The FormPartDirtyModifyListener is the class responsible 
 * for notifying a FormPart that its GUI data has been changed.
 */
public class FormPartDirtyModifyListener implements ModifyListener {

	AbstractFormPart formPart = null;
	
	/**
	 * Create a FormPart dirty ModifyListener for the specified Form Part.
	 * 
	 * @param formPart the AbstractFormPart for which this is a listener
	 */
	public FormPartDirtyModifyListener(AbstractFormPart formPart) {
		this.formPart = formPart;
	}
	
	public void modifyText(ModifyEvent e) {
		// Only the first change marks the part dirty, and a null part makes this listener do
		// nothing; later edits skip markDirty until the part is no longer dirty.
		if(this.formPart != null && !this.formPart.isDirty()) {
			// mark the part as dirty in that the property has changed
			this.formPart.markDirty();
		}
	}

}
