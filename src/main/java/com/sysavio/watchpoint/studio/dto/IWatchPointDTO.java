package com.sysavio.watchpoint.studio.dto;

import java.io.Serializable;

/**
 * The root of all WatchPoint Database classes.
 * <P>
 * This provides a simple 'marker interface' to indicate that all
 * of the objects saved into the WatchPoint database should support
 * the ability to be serialized.
 */
public interface IWatchPointDTO extends Serializable
{
}
