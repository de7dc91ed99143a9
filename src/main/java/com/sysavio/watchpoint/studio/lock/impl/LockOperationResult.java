/*
 * Holds the outcome that DefaultLockStrategy returns: a success flag and the entity as reloaded
 * from storage, both fixed at construction with no setters.
 */
package com.sysavio.watchpoint.studio.lock.impl;

import com.sysavio.watchpoint.studio.lock.ILockOperationResult;
import com.sysavio.watchpoint.studio.lock.ILockable;

public class LockOperationResult implements ILockOperationResult {
    private boolean operationResult;
    /**
     * Null when no stored record matched the key.
     */
    private ILockable lockableEntity;
    
    public LockOperationResult(boolean operationResult, ILockable lockableEntity){
        this.operationResult = operationResult;
        this.lockableEntity = lockableEntity;
    }
    
    @Override
    public boolean getOperationResult() {
        return operationResult;
    }

    @Override
    public ILockable getLockableEntity() {
        return lockableEntity;
    }

}
