package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;

import java.util.List;

/**
 * This exception should be thrown when there is deletion of resource type being referenced
 * from node definitions and resource group 
 * 
 *
 */
public class ReferenceDeletionException extends ServiceException {

	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -8671208736018385937L;
	/**
	 * The list is stored as given, not copied, so later changes by the thrower show through
	 * getReferences.
	 */
	List<IWatchPointDTO> references;	

	/**
	 * All constructors differ only in the message and cause passed to ServiceException.
	 */
	public ReferenceDeletionException(ServiceErrorCode serviceErrorCode,List<IWatchPointDTO> references) {
		super(serviceErrorCode);
		this.references = references;
	}

	public ReferenceDeletionException(ServiceErrorCode serviceErrorCode,List<IWatchPointDTO> references, Throwable cause) {
		super(serviceErrorCode,cause);
		this.references = references;
	}

	public ReferenceDeletionException(ServiceErrorCode serviceErrorCode,List<IWatchPointDTO> references, String message, Throwable cause) {
		super(serviceErrorCode,message, cause);
		this.references = references;
	}

	public ReferenceDeletionException(ServiceErrorCode serviceErrorCode,List<IWatchPointDTO> references, String message) {
		super(serviceErrorCode,message);
		this.references = references;
	}
	/**
	 * @return list of references for this resource type
	 */
	public synchronized List<IWatchPointDTO> getReferences() {
		// May be null if constructed with null.
		return references;
	}
}
