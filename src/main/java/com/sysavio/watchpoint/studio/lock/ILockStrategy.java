/*
 * Contract for acquiring and releasing an owner's lock on a lockable entity through a persistence
 * context, returning the outcome with the entity.
 */
package com.sysavio.watchpoint.studio.lock;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;

import java.util.Map;

public interface ILockStrategy {
    public ILockOperationResult tryLock(String ownerId, ILockable lockableEntity, Map<String,?> lockAttributes, IPersistenceContext context);
    public ILockOperationResult releaseLock(String ownerId, ILockable lockableEntity, IPersistenceContext context);
}
