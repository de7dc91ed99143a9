package com.sysavio.watchpoint.studio.dto;

/**
 * The scope of an adaptor for a Resource.
 *
 * APPLICATION Adaptor is per Application.
 * MESSAGE Adaptor is per Message.
 **/
public enum AdaptorScope implements IWatchPointDTO
{
	/**
	 * Enum constants serialize by name, so renaming one breaks stored serialized values.
	 */
	APPLICATION,
	MESSAGE;
}
