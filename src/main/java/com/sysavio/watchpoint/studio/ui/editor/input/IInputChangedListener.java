package com.sysavio.watchpoint.studio.ui.editor.input;

/**
 * Notified by an IWatchPointEditorInput whenever its content changes.
 */
public interface IInputChangedListener {
	
	/**
	 * Indicates that the editor input has changed.
	 * 
	 * @param e the event.
	 */
	public void inputChanged(InputChangedEvent e);
}
