package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider for the validation message tree.
 *
 * 
 */
public class ValidationContentProvider implements ITreeContentProvider {
	

	private List<ValidationMessage> allMessages = null;
	private Map<ValidationMessageType, ValidationMessageGroup> messageGroups;
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object[] getElements(Object inputElement) {
		
		// The input must be a List of ValidationMessage. A new group is built for every message
		// type on each call, even types with no messages.
		allMessages = (List<ValidationMessage>) inputElement;
		messageGroups = new HashMap<ValidationMessageType, ValidationMessageGroup>();
		
		// Create top level grouping nodes:
		ValidationMessageType messageTypes[] = ValidationMessageType.values();
		
		int messageTypeCount = (messageTypes != null) ? messageTypes.length : 0;
		
		// The tree shows the groups in array order, so they are stored
		// in reverse order of the message types.
		
		Object messageGroupsArray[] = new Object[messageTypeCount];
		
		for (int i = 0; i < messageTypeCount; i++) {
			
			ValidationMessageGroup messageGroup = null;
			
			// Mirrors the index. With three types, the type at i=0 lands in slot 2 and the one at
			// i=2 in slot 0. The view sets no comparator, so this order is what is shown.
			int index = messageTypeCount - (i + 1);
	
			messageGroup = new ValidationMessageGroup(messageTypes[i], allMessages);			
			messageGroupsArray[index] = messageGroup;		
			messageGroups.put(messageTypes[i], messageGroup);
		}		

		return messageGroupsArray;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parentElement) {

		// Children of a group are its validation messages.
		if ((parentElement instanceof ValidationMessageGroup) && (((ValidationMessageGroup) parentElement).getMessages() != null)) {
			
			return ((ValidationMessageGroup) parentElement).getMessages().toArray();
			
		} else {

			return null;
		}
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element) {
		
		if (element instanceof ValidationMessage) {
			
			// Answers from the groups built by the latest getElements call, so it depends on
			// getElements having run first.
			return messageGroups.get(((ValidationMessage) element).getType());
			
		} else {
			
			return null;
		}
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {

		// Every group reports children, even an empty one. Messages are always leaves.
		return (element instanceof ValidationMessageGroup);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
