package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IPersistableElement;

/**
 * Extension of WPFileEditorInput which has no associated IPersistableElement.
 * This type of editor input gives explicit control over the behavior of
 * getPersistable() for inputs that should not be persisted.
 * 
 */
public class NonPersistableFileEditorInput extends WPFileEditorInput {

	/**
	 * @param file
	 * @param watchPointDTO
	 */
	public NonPersistableFileEditorInput(IFile file,
			IWatchPointDTO watchPointDTO) {
		super(file, watchPointDTO);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.FileEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		// Returning null gives the workbench nothing to save for this input, so editors opened on
		// it are not restored in a later session.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.editor.WPFileEditorInput#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Only another NonPersistableFileEditorInput can match; a plain WPFileEditorInput is never
		// equal to this one.
		if (obj instanceof NonPersistableFileEditorInput == false) {
			return false;
		}
		return super.equals(obj);
	}
}
