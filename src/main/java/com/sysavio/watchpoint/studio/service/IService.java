package com.sysavio.watchpoint.studio.service;

/**
 * Marker interface for a service objects that use DataAccessFacade to read/persist/delete Studio Entities<p/>
 * A ServiceFactory class will be used to create <code>IService</code> instance based on the service type.
 * 
 *
 */
public interface IService {

}
