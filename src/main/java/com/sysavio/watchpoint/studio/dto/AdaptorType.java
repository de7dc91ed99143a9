package com.sysavio.watchpoint.studio.dto;

/**
 * The types of Adaptor allowed for a Resource.
 * 
 * NONE Resource does not use an Adaptor.
 * CUSTOM Resource uses a Custom, user-provided Adaptor.
 * DEFAULT Resource uses a WatchPoint supplied Adaptor.
 *
 */
public enum AdaptorType implements IWatchPointDTO
{
	/**
	 * Enum constants serialize by name, so renaming one breaks stored serialized values.
	 */
	NONE,
	CUSTOM,
	DEFAULT;
}
