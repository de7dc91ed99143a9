package com.sysavio.watchpoint.studio.ui.editor.input;

import java.util.EventObject;

/**
 * Indicates that an WatchPoint editor input has changed.
 *
 */
public class InputChangedEvent extends EventObject {

	private static final long serialVersionUID = 3975206673787754641L;
	
	/**
	 * Creates a new event.
	 * 
	 * @param source The {@link IWatchPointEditorInput} dispatching the event.
	 */
	public InputChangedEvent(IWatchPointEditorInput source) {
		super(source);
	}
	
	/**
	 * Returns the {@link IWatchPointEditorInput} that dispatched this event.
	 * 
	 * @return a {@link IWatchPointEditorInput} object.
	 */
	public IWatchPointEditorInput getSource(){
		// This cast always holds, because the only constructor takes an IWatchPointEditorInput as
		// source.
		return (IWatchPointEditorInput) super.getSource();
	}
}
