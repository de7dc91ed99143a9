/*
 * Keys for the lock-attribute map; tryLock looks them up by name.
 */
package com.sysavio.watchpoint.studio.lock;

public enum LockAttributes {
    OVERRIDE_LOCK
}
