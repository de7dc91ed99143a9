/*
 * Implements locking by storing a lock entity on each lockable record, using a data access object
 * from DataAccessFactory chosen for the entity type and context. Both operations first call
 * dao.lock with the entity's key to reload it, then decide from the stored lock's owner whether to
 * proceed. On success they write the entity through update and delete the old lock record with a
 * DAO built for the lock type. The caller's entity supplies only its key and type; the result
 * carries the reloaded entity, or null when no record was found. Every attempt, successful or not,
 * is logged at info level using the two private description helpers.
 */
package com.sysavio.watchpoint.studio.lock.impl;

import com.sysavio.watchpoint.studio.dataaccess.DataAccessFactory;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dto.IPersistable;
import com.sysavio.watchpoint.studio.lock.ILock;
import com.sysavio.watchpoint.studio.lock.ILockOperationResult;
import com.sysavio.watchpoint.studio.lock.ILockStrategy;
import com.sysavio.watchpoint.studio.lock.ILockable;
import com.sysavio.watchpoint.studio.lock.LockAttributes;
import com.sysavio.watchpoint.studio.lock.LockFactory;

import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultLockStrategy implements ILockStrategy {
    private static final Logger logger = Logger.getLogger(DefaultLockStrategy.class);
    

    @Override
    public ILockOperationResult tryLock(String ownerId, ILockable lockableEntity, Map<String, ?> lockAttributes, IPersistenceContext context) {
        DataAccessFactory daFactory = DataAccessFactory.createFactory();
        LockFactory lFactory = LockFactory.createFactory();
        boolean lockSuccess = false;
        ILockable returnValue = null;
        ILock existingLock = null;
        
        DataAccessInterface dao = daFactory.createDataAccessObject(lockableEntity, context);
        
        //attempt to get the entity by locking it.
        returnValue = (ILockable) dao.lock(lockableEntity.getKey());
        boolean overrideLock = false;
        
        //determine if we need to forcibly override the lock.  Default is false.
        if (lockAttributes != null) {
            // The map key is the constant's name, "OVERRIDE_LOCK"; a value that is not a Boolean,
            // such as the string "true", is ignored and leaves the default false.
            Object value = lockAttributes.get(LockAttributes.OVERRIDE_LOCK.toString());
            if (value instanceof Boolean) {
                overrideLock = ((Boolean)value).booleanValue();
            }
        }
        
        if (returnValue != null) {
            //if the entity actually exists, update it with a new lock.
            existingLock = returnValue.getLock();
            // Succeeds when the entity is unlocked, the override is set, or this owner already
            // holds the lock; e.g. a lock held by owner A blocks owner B unless override is true.
            // A relock by the same owner still replaces the lock with a fresh one.
            lockSuccess = (existingLock == null || overrideLock || existingLock.getOwnerId().equals(ownerId));
            
            if (lockSuccess) {
                //when successful, create the new lock, and replace the old lock with the new lock.
                ILock lock = lFactory.createLock(ownerId);
                returnValue.setLock(lock);
                // The new lock is attached before update so it is saved with the entity;
                // returnValue now holds what update returned.
                returnValue = (ILockable) dao.update(returnValue);
                if (existingLock != null) {
                    //delete the existing lock if it exists.
                    dao = daFactory.createDataAccessObject(lock, context);
                    dao.delete(existingLock.getKey());
                }
            }
        }
        
        String entityDescription = getEntityDescription(returnValue);
        
        //log a descriptive statement.
        StringBuilder logMsg = new StringBuilder();
        if (lockSuccess) {
            logMsg.append("Locking Entity: ").append(entityDescription);
            // returnValue is non-null here, since lockSuccess can only be true when a record was
            // found.
            logMsg.append(" with Lock: ").append(getLockDescription(returnValue.getLock()));
            if (existingLock != null) {
                logMsg.append(", overriding existing Lock: ").append(getLockDescription(existingLock));
            }
        }
        else {
            logMsg.append("Failed to lock Entity: ").append(entityDescription);
            if (returnValue != null) {
                // A found entity with a failed lock means another owner holds it and override was
                // off, so existingLock is non-null here.
                logMsg.append(", already has Lock: ").append(getLockDescription(existingLock));
            }
            else {
                logMsg.append(", entity does not exist.");
            }
        }
        logger.info(logMsg.toString());
        
        return new LockOperationResult(lockSuccess, returnValue);
    }

    @Override
    public ILockOperationResult releaseLock(String ownerId, ILockable lockableEntity, IPersistenceContext context) {
        DataAccessFactory daFactory = DataAccessFactory.createFactory();
        boolean lockSuccess = false;
        ILockable returnValue = null;
        ILock existingLock = null;
        
        DataAccessInterface dao = daFactory.createDataAccessObject(lockableEntity, context);
        
        //attempt to get the entity by locking it.
        returnValue = (ILockable) dao.lock(lockableEntity.getKey());
        
        if (returnValue != null) {
            existingLock = returnValue.getLock();
        }
        
        if (existingLock != null) {
            // Only the current owner may release; unlike tryLock there is no override.
            lockSuccess = existingLock.getOwnerId().equals(ownerId);
            if (lockSuccess) {
                //when successful, delete the lock.
                returnValue.setLock(null);
                // As in tryLock, the entity is saved without its lock before the lock record is
                // deleted.
                returnValue = (ILockable) dao.update(returnValue);
                dao = daFactory.createDataAccessObject(existingLock, context);
                dao.delete(existingLock.getKey());
            }
        }
        
        String entityDescription = getEntityDescription(returnValue);
        
        //log a descriptive statement.
        StringBuilder logMsg = new StringBuilder();
        if (lockSuccess) {
            logMsg.append("Releasing lock for Entity: ").append(entityDescription);
            logMsg.append(" with Lock: ").append(getLockDescription(existingLock));
        }
        else {
            logMsg.append("Failed to release lock for Entity: ").append(entityDescription);
            // Failure is explained in order: foreign owner, entity not locked, entity not found.
            if (existingLock != null) {
                logMsg.append(" with Lock: ").append(getLockDescription(existingLock));
                logMsg.append(", lock belongs to a different user.");
            }
            else if (returnValue != null) {
                logMsg.append(", entity is not locked.");
            }
            else {
                logMsg.append(", entity does not exist.");
            }
        }
        logger.info(logMsg.toString());        
        
        return new LockOperationResult(lockSuccess, returnValue);
    }

    private String getEntityDescription(IPersistable entity) {
        // Renders as ClassName[key], or "[null]" when there is no entity, so log messages still
        // build when the record is missing.
        String entityDescription = "[null]";
        
        if (entity != null) {
            entityDescription = new StringBuilder(entity.getClass().getName()).append("[")
                        .append(entity.getKey()).append("]").toString();
        }
        
        return entityDescription;
    }
    
    private String getLockDescription(ILock lock) {
        StringBuilder sb  = new StringBuilder();
        // Extends the entity description, e.g. LockClass[7][userId=ownerA, createDate=...]; the
        // lock itself is dereferenced, so it must be non-null.
        sb.append(getEntityDescription(lock));
        sb.append("[userId=");
        sb.append(lock.getOwnerId());
        sb.append(", createDate=");
        sb.append(lock.getCreateDate());
        sb.append("]");
        
        return sb.toString();
    }
}
