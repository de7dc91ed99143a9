package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.StudioLockDAI;
import com.sysavio.watchpoint.studio.dto.StudioLock;

/**
 * Persistence DAO for StudioLock entities keyed by Long; PersistenceDAO supplies every operation.
 */
public class StudioLockPDAO extends PersistenceDAO<StudioLock, Long> implements StudioLockDAI
{
	/**
	 * Construct an instance of this DAO.
	 * 
	 *  @param context The persistence context to use.
	 */
	public StudioLockPDAO(JPAPersistenceContext context)
	{
		super(StudioLock.class, context);
	}
}
