package com.sysavio.watchpoint.studio.ui.editor.input;

import org.eclipse.ui.IEditorInput;

/**
 * Provides a common interface for all WatchPoint editor inputs.  The interface serves
 * the following two purposes.
 * <UL>
 * 	<LI>enables the registration of {@link IInputChangedListener}</LI>
 *  <LI>marks all inputs for use by WatchPoint editors</LI>
 * </UL>
 *
 */
public interface IWatchPointEditorInput extends IEditorInput {

	/**
	 * Adds the given listener to this object.
	 * 
	 * @param listener a {@link IInputChangedListener} object.
	 */
	public void addInputChangedListener(IInputChangedListener listener);
	
	/**
	 * Removes the given listener to this object.
	 * 
	 * @param listener a {@link IInputChangedListener} object.
	 */
	public void removeInputChangedListener(IInputChangedListener listener);
}
