package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.StudioLock;

/**
 * Defines the available data access methods for StudioLock objects.
 */
public interface StudioLockDAI extends DataAccessInterface<StudioLock, Long>
{
    /**
     * This interface is explicitly extending DataAccessInterface.  It does not
     * need to add any specialized methods.
     */
}
