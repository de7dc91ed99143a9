/*
 * A persistable entity holding one lock reference; null means unlocked.
 */
package com.sysavio.watchpoint.studio.lock;

import com.sysavio.watchpoint.studio.dto.IPersistable;

public interface ILockable extends IPersistable {
    public ILock getLock();
    public void setLock(ILock lock);
}
