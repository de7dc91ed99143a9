package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.ui.model.IEditableElement;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Wraps a message element to allow properties read only state.
 * 
 */
public class MessageInput implements IEditableElement, IAdaptable {
	private Message message;
	/**
	 * Inputs are editable unless built with false.
	 */
	private boolean isEditable = true;

	/**
	 * Constructs a wrapped message element.
	 * 
	 * @param message
	 *            The message element to wrap.
	 */
	public MessageInput(Message message) {
		this(message, true);
	}

	/**
	 * Constructs a wrapped message element.
	 * 
	 * @param message
	 *            The message element to wrap.
	 * @param isEditable
	 *            true if details are editable on the data.
	 */
	public MessageInput(Message message, boolean isEditable) {
		this.message = message;
		this.isEditable = isEditable;
	}

	@Override
	public boolean canEdit() {
		return isEditable;
	}

	/**
	 * Get the wrapped message.
	 * 
	 * @return message element.
	 */
	public Message getMessage() {
		return message;
	}

	/**
	 * Returns the message when it matches the requested type, otherwise the wrapper itself,
	 * otherwise null. The message wins when both match, as for Object.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		Message adapted = null;
		if (adapter.isInstance(message)) {
			adapted = message;
		} else if (adapter.isInstance(this)) {
			return this;
		}
		return adapted;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		if (message == null) {
			return super.hashCode();
		}
		// The hash is derived from the message to stay consistent with equals. For example, a
		// message hash of 10 gives 5 * 10 - 31 = 19.
		return 5 * message.hashCode() - 31;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof MessageInput)) {
			return false;
		}
		MessageInput otherMessageModel = (MessageInput) other;
		// Two wrappers are equal when their messages are equal, whatever their editable flags. A
		// wrapper with a null message is equal only to itself.
		if (message != null) {
			return message.equals(otherMessageModel.message);
		}
		return super.equals(other);
	}
}
