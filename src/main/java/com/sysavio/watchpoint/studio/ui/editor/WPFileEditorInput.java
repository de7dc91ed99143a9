package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.FileEditorInput;

/**
 * IEditorInput for diagram editor which wraps the IFile to which the input
 * belongs and a reference to the WatchPointDTO which has the persistent information
 * about the watch point being edited.  Duplicate inputs for the same watch point are 
 * prohibited; therefore every reference to a watchpoint in the system should 
 * have a unique WatchPointDTO instance.  This unique instance is used for 
 * duplicate lookup.
 *
 */
public class WPFileEditorInput extends FileEditorInput {
	
	/**
	 * May be null; equals and hashCode then fall back to the file.
	 */
	IWatchPointDTO watchPointDTO;

	/**
	 * Constructor, takes file resource and watchPointDTO
	 * @param file IFile of watchpoint to be edited; not null.
	 * @param watchPointDTO IWatchPointDTO of watch point; not null.
	 */
	public WPFileEditorInput(IFile file, IWatchPointDTO watchPointDTO) {
		super(file);
		this.watchPointDTO = watchPointDTO;
	}

	/**
	 * @return Returns the watchPointDTO.
	 */
	public IWatchPointDTO getWatchPointDTO() {
		return watchPointDTO;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Falls back to the file hash in the same case where equals falls back to the file,
		// keeping the two consistent.
		if (watchPointDTO == null) {
			return super.hashCode();
		}
		// Derived only from the DTO, matching equals; a DTO hash of 100 gives 700 - 456 = 244.
		// Overflow wraps silently.
		return (watchPointDTO.hashCode() * 7) - 456;		// arbitrary multiplier and offset
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj instanceof WPFileEditorInput == false) {
			return false;
		}
		WPFileEditorInput that = (WPFileEditorInput) obj;
		if (this.watchPointDTO != null) {
			// Inputs sharing an equal DTO compare equal even for different files, so duplicate
			// lookup is by watch point.
			return this.watchPointDTO.equals(that.watchPointDTO);
		}
		return super.equals(obj);
	}
}
