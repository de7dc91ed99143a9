/*
 * Builds the concrete lock objects: each call returns a new factory, a new StudioLock for the
 * given owner, or a new DefaultLockStrategy.
 */
package com.sysavio.watchpoint.studio.lock;

import com.sysavio.watchpoint.studio.dto.StudioLock;
import com.sysavio.watchpoint.studio.lock.impl.DefaultLockStrategy;

public class LockFactory {
    
    private LockFactory() {
        //private constructor
    }
    
    public static LockFactory createFactory() {
        return new LockFactory();
    }
   
    public ILock createLock(String ownerId) {
        return new StudioLock(ownerId);
    }
    
    public ILockStrategy createLockStrategy() {
        return new DefaultLockStrategy();
    }

}
