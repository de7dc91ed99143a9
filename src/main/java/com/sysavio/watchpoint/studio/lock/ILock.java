/*
 * Describes a persisted lock record: who owns it, when it was created, and a map of serializable
 * extra attributes, with a typed clone.
 */
package com.sysavio.watchpoint.studio.lock;

import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public interface ILock extends IPersistable {
    public String getOwnerId();
    public Date getCreateDate();
    public Map<String,Serializable> getAttributes();
    public void setAttributes(Map<String,Serializable> attributes);
    public ILock clone() throws CloneNotSupportedException;
}
