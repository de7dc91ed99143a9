package com.sysavio.watchpoint.studio.ui.editor.resourcetype;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.input.IInputChangedListener;
import com.sysavio.watchpoint.studio.ui.editor.input.IWatchPointEditorInput;
import com.sysavio.watchpoint.studio.ui.editor.input.InputChangedEvent;
import com.sysavio.watchpoint.studio.ui.editor.input.InputChangedEventManager;
import com.sysavio.watchpoint.studio.ui.model.IEditableElement;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Implements the Editor Input for a {@link ResourceType}.
 *
 */
public class ResourceTypeEditorInput implements IWatchPointEditorInput, IEditableElement {

	/**
	 * Flag indicating whether the object in this input can be edited.
	 */
	private boolean isEditable = true;
	/**
	 * Event management for this object.
	 */
	private InputChangedEventManager eventManager;
	
	/**
	 * Holds the ResourceType portion of the input.
	 */
	private ResourceType resourceType;
	
	/**
	 * Holds the unmodified persisted representation of the ResourceType.
	 */
	private ResourceType persistedResourceType;
	
	/**
	 * Holds the Message portion of the input, could be null.
	 */
	private Message message;

	/**
	 * Creates a new Input.
	 * 
	 * @param resourceType the resource type to use.
	 */
	public ResourceTypeEditorInput(ResourceType resourceType) {
		this(resourceType, null, true);
	}

	/**
	 * Creates a new Input.
	 *
	 * @param resourceType the resource type to use.
	 * @param editable flag used to dictate if the resource type can be edited.
	 */
  public ResourceTypeEditorInput(ResourceType resourceType, boolean editable) {
    this(resourceType, null, editable);
  }

	/**
	 * Creates a new Input.
	 * 
	 * @param resourceType the resource type to use.
	 * @param message the message to use.
	 */
	public ResourceTypeEditorInput(ResourceType resourceType, Message message) {
		this(resourceType, message, true);
	}

	/**
	 * Creates a new Input.
	 * 
	 * @param resourceType the resource type to use.
	 * @param message the message to use
	 * @param editable flag used to dictate if the resource type can be edited.
	 */
  public ResourceTypeEditorInput(ResourceType resourceType, Message message, boolean editable) {
    // A null resourceType fails here, because setPersistedResourceType clones it.
    eventManager = new InputChangedEventManager();
    setPersistedResourceType(resourceType);
    this.message = message;
    this.isEditable = editable;
  }

  /* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		// Returning false keeps this input out of the workbench's recently used list.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	/**
	 * Returns the full name of this input, constructed with the system id of the
	 * Resource Type referenced in this input suffixed to give a
	 * (Read Only) message if the object referenced in this input is not
	 * editable.
	 * <p>For example,</p>
	 * <p>Server Adaptor [TeamCast Adaptor] or Server Adaptor [TeamCast Adaptor] (Read Only)</p>
	 * 
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		String primaryInputName = resourceType.getName();
		// String.valueOf turns a null name into "null". For example, name X, system id S, not
		// editable gives "X [S] (Read Only)".
		String inputName = new StringBuilder(String.valueOf(primaryInputName))
				.append(" [")
				.append(resourceType.getSystemId())
				.append("]")
				.toString();
		if (!isEditable) {
			inputName = new StringBuilder(inputName)
					.append(" ")
					.append("(Read Only)")
					.toString();
		}
		return inputName;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		// With no persistable element, this editor is not restored when the workbench restarts.
		return null;
	}

  /**
   * Returns the tool tip text for this editor input, the same as getName()
   * 
   * @see org.eclipse.ui.IEditorInput#getToolTipText()
   */
  public String getToolTipText() {
    return getName();
  }

  /**
   * Returns an {@link ResourceType} or a {@link Message} object.
   * 
   * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
   */
  public Object getAdapter(@SuppressWarnings("unchecked") Class adapter) {
    // The order matters: a class matching both objects yields the resource type. A null message
    // never matches, because isInstance(null) is false.
    if (adapter.isInstance(resourceType)) {
      return resourceType;
    } else if (adapter.isInstance(message)) {
      return message;
    } else if (adapter.isInstance(this)) {
      return this;
    } else {
      return Platform.getAdapterManager().getAdapter(this, adapter);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.sysavio.watchpoint.studio.ui.model.IEditableElement#canEdit()
   */
  public boolean canEdit() {
    return isEditable;
  }

	/**
	 * Returns the active Resource Type stored in this input.
	 * 
	 * @return a {@link ResourceType} object.
	 */
	public ResourceType getResourceType() {
		return resourceType;
	}

	/**
   * Returns the Message object stored in this input, may be null if
   * a Message object was not used for input.
   * 
   * @return a {@link Message} object, possibly null.
   */
  public Message getMessage() {
    return message;
  }

	/**
	 * Returns the version of the Resource Type stored in this input that is
	 * currently persisted.
	 * 
	 * @return a persisted {@link ResourceType} object.
	 */
	public ResourceType getPersistedResourceType() {
		return persistedResourceType;
	}

  /**
   * Sets the persisted Resource Type for this input.  All changes to the
   * Resource Type will be performed on a <tt>clone()</tt> of this object.
   * 
   * @param persistedResourceType a {@link ResourceType} object
   */
  private void setPersistedResourceType(ResourceType persistedResourceType) {
    this.persistedResourceType = persistedResourceType;
    // Edits happen on a clone; the persisted copy is untouched until a save replaces it.
    this.resourceType = persistedResourceType.clone();
  }

	/**
	 * Updates the Resource Type that is persisted and 
	 * replaces the current Resource Type in the input with a clone of
	 * the updated object.
	 * 
	 * @param updatedResourceType the updated {@link ResourceType} object
	 * after it was persisted.
	 */
	public void updatePersistedResourceType(ResourceType updatedResourceType) {
		// This relies on ResourceType.equals. On a mismatch it throws and nothing is changed.
		if (!persistedResourceType.equals(updatedResourceType)) {
			throw new IllegalArgumentException("The updated Resource Type must have the same key as the current Resource Type in the input.");
		}
		persistedResourceType = updatedResourceType;
		// Any unsaved edits in the old working copy are discarded.
		this.resourceType = persistedResourceType.clone();
		InputChangedEvent inputChangedEvent = new InputChangedEvent(this);
		eventManager.fireInputChanged(inputChangedEvent);
	}

  /**
   * Adds a new Message to this input.
   * 
   * @param createdMessage the {@link Message} to add
   */
  public void addCreatedMessage(Message createdMessage) {
    // The message goes into both copies; the working copy gets a clone so its edits stay apart
    // from the persisted one.
    persistedResourceType.addMessage(createdMessage);
    Message clonedMessage = createdMessage.clone();
    resourceType.addMessage(clonedMessage);
    InputChangedEvent inputChangedEvent = new InputChangedEvent(this);
    eventManager.fireInputChanged(inputChangedEvent);
  }

  /**
   * Removes an existing Message from this input.
   * 
   * @param deletedMessage the {@link Message} to remove
   */
  public void removeDeletedMessage(Message deletedMessage) {
    persistedResourceType.removeMessage(deletedMessage);
    // The same object is passed to removeMessage on both copies.
    resourceType.removeMessage(deletedMessage);
    InputChangedEvent inputChangedEvent = new InputChangedEvent(this);
    eventManager.fireInputChanged(inputChangedEvent);
  }

  /**
   * Adds the given listener to this object.
   * 
   * @param listener a {@link IInputChangedListener} object.
   */
  public void addInputChangedListener(IInputChangedListener listener) {
    eventManager.addInputChangedListener(listener);
  }

  /**
   * Removes the given listener to this object.
   * 
   * @param listener a {@link IInputChangedListener} object.
   */
  public void removeInputChangedListener(IInputChangedListener listener) {
    eventManager.removeInputChangedListener(listener);
  }

  /* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		if (resourceType == null) {
			return super.hashCode();
		}
		// The hash follows the working copy, matching equals below. For example, a resource type
		// hash of 200 gives 179.
		return 3 * resourceType.hashCode() - 421;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ResourceTypeEditorInput)) {
			return false;
		}
		ResourceTypeEditorInput that = (ResourceTypeEditorInput) obj;
		if (resourceType != null) {
			return resourceType.equals(that.resourceType);
		}
		// Without a resource type, equality is by identity.
		return super.equals(obj);
	}
}
