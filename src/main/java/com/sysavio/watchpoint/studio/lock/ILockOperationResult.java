/*
 * Reports whether a lock operation succeeded, with the entity it touched.
 */
package com.sysavio.watchpoint.studio.lock;

public interface ILockOperationResult {
    public boolean getOperationResult();
    public ILockable getLockableEntity();
}
