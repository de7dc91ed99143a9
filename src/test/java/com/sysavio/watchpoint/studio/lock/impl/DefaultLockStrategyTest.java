/*
 * Runs the default lock strategy through a two-user sequence on one stored node definition: lock,
 * refusal, override and release. Every step runs through inTransaction in its own persistence
 * context and transaction, so each call sees only what earlier commits left in the repository. The
 * repository is initialized once for the class before any context is created.
 */
package com.sysavio.watchpoint.studio.lock.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.watchpoint.studio.dataaccess.DataAccessFactory;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.PersistenceContextFactory;
import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAContext;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.lock.ILockOperationResult;
import com.sysavio.watchpoint.studio.lock.ILockStrategy;
import com.sysavio.watchpoint.studio.lock.LockAttributes;
import com.sysavio.watchpoint.studio.lock.LockFactory;

public class DefaultLockStrategyTest
{
	private static final DataAccessFactory daFactory = DataAccessFactory.createFactory();
	private final ILockStrategy strategy = LockFactory.createFactory().createLockStrategy();

	@BeforeClass
	public static void openRepository()
	{
		JPAContext.getContext().initializeContext();
	}

	/** One transaction in a new persistence context, as the services run each call. */
	private static <T> T inTransaction(Function<IPersistenceContext, T> work)
	{
		IPersistenceContext context = PersistenceContextFactory.createFactory().createPersistenceContext();
		context.initialize();
		try {
			context.beginTransaction();
			T result = work.apply(context);
			context.commitTransaction();
			return result;
		}
		finally {
			context.close();
		}
	}

	@Test
	public void twoUsersTakeTurnsOnOneNodeDefinition()
	{
		NodeDefinitionDTO stored = inTransaction(pc -> {
			NodeDefinitionDTO nodeDefinition = new NodeDefinitionDTO();
			nodeDefinition.setName("Lock strategy");
			nodeDefinition.setType(NodeDefinitionType.SingleNode);
			nodeDefinition.setResourceType(daFactory.getResourceTypeDAO(pc).findBySystemId("WF"));
			return daFactory.getNodeDefinitionDTODAO(pc).create(nodeDefinition);
		});
		// A new DTO carrying only the stored id serves as the lock key, so the lock calls do not
		// share the instance that create returned.
		NodeDefinitionDTO key = new NodeDefinitionDTO();
		key.setId(stored.getId());
		Map<String, Boolean> override = Collections.singletonMap(LockAttributes.OVERRIDE_LOCK.toString(), Boolean.TRUE);

		ILockOperationResult locked = inTransaction(pc -> strategy.tryLock("alice", key, null, pc));
		assertTrue(locked.getOperationResult());
		// While the first user holds the lock, the second user's plain attempt fails and the
		// result names the current owner.
		ILockOperationResult refused = inTransaction(pc -> strategy.tryLock("bob", key, null, pc));
		assertFalse(refused.getOperationResult());
		assertEquals("alice", refused.getLockableEntity().getLock().getOwnerId());

		// With the override attribute set to true the second user takes the lock; afterwards only
		// the new owner can release it, and the former owner's release fails.
		ILockOperationResult overridden = inTransaction(pc -> strategy.tryLock("bob", key, override, pc));
		assertTrue(overridden.getOperationResult());
		assertEquals("bob", overridden.getLockableEntity().getLock().getOwnerId());
		assertFalse(inTransaction(pc -> strategy.releaseLock("alice", key, pc)).getOperationResult());
		assertTrue(inTransaction(pc -> strategy.releaseLock("bob", key, pc)).getOperationResult());

		// After the last release the stored node definition has no lock at all.
		assertNull(inTransaction(pc -> daFactory.getNodeDefinitionDTODAO(pc).find(key.getId())).getLock());
		// the override deleted alice's lock row, the release bob's
		for (ILockOperationResult result : new ILockOperationResult[] {locked, overridden}) {
			Long lockId = (Long) result.getLockableEntity().getLock().getKey();
			assertNull(inTransaction(pc -> daFactory.getStudioLockDAO(pc).find(lockId)));
		}
	}
}
