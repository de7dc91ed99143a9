package com.sysavio.watchpoint.studio.dto;

/**
 * The types of Parameters used by a Resource.
 * 
 * ADAPTOR Parameter is used for all Adaptor Types.
 * HEARTBEAT Parameter is used for the HeartBeat configuration.
 * INITIALIZATION Parameter is used for configuration.
 *
 */
public enum ParameterType implements IWatchPointDTO
{
	ADAPTOR,
	HEARTBEAT,
	INITIALIZATION
}
