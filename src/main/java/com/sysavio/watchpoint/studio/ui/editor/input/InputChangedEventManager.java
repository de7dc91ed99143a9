package com.sysavio.watchpoint.studio.ui.editor.input;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.jface.util.SafeRunnable;

/**
 * Typed wrapper over EventManager for IInputChangedListener registration and dispatch.
 */
public class InputChangedEventManager extends EventManager {
	
	/**
	 * Creates an event manager.
	 */
	public InputChangedEventManager(){}
		
	/**
	 * Adds the given listener to this object.
	 * 
	 * @param listener a {@link IInputChangedListener} object.
	 */
	public void addInputChangedListener(IInputChangedListener listener){
		// Adding the same listener twice has no effect.
		super.addListenerObject(listener);
	}
	
	/**
	 * Removes the given listener to this object.
	 * 
	 * @param listener a {@link IInputChangedListener} object.
	 */
	public void removeInputChangedListener(IInputChangedListener listener){
		super.removeListenerObject(listener);
	}
	
	/**
	 * Removes all listeners of this object.
	 */
	public void removeAllListeners(){
		super.clearListeners();
	}
	
	/**
	 * Returns an array of all {@link IInputChangedListener} of this object.
	 * 
	 * @return an array of {@link IInputChangedListener} objects.
	 */
	public IInputChangedListener[] getAllListeners(){
		Object[] listeners = super.getListeners();
		IInputChangedListener[] result = new IInputChangedListener[listeners.length];
		System.arraycopy(listeners, 0, result, 0, listeners.length);
		return result;
	}
	
	/**
	 * Returns whether this object has any {@link IInputChangedListener}
	 * attached
	 * 
	 * @return <code>true</code> if one or more {@link IInputChangedListener}
	 * are attached to this object; <code>false</code> otherwise.
	 */
	public boolean isInputChangedListenerAttached(){
		return super.isListenerAttached();
	}
	
	/**
	 * Notifies all listeners of this object.
	 * 
	 * @param e the event to fire.
	 */
	public void fireInputChanged(final InputChangedEvent e){
		// The loop works on a snapshot of listeners. Each call runs in a SafeRunnable, so one
		// listener throwing does not stop the rest from being notified.
		Object[] listeners = super.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			final IInputChangedListener l = (IInputChangedListener) listeners[i];
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.inputChanged(e);
				}
			});
		}
	}
}
