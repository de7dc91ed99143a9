package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.ConnectionType;

/**
 * Defines the available data access methods for ConnectionType objects.
 */
public interface ConnectionTypeDAI extends DataAccessInterface<ConnectionType, Long>
{
}
