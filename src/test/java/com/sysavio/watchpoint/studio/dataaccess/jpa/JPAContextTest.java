/*
 * Checks what a newly initialized repository already holds: three connection types, and two
 * out-of-the-box resource types, of which only one is viewable. The persistence context is closed
 * in the finally block even when an assertion fails.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.sysavio.watchpoint.studio.dataaccess.DataAccessFactory;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.PersistenceContextFactory;
import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;

public class JPAContextTest
{
	@Test
	public void aNewRepositoryHoldsTheConnectionTypesAndTheOutOfTheBoxResourceTypes()
	{
		JPAContext.getContext().initializeContext();
		IPersistenceContext context = PersistenceContextFactory.createFactory().createPersistenceContext();
		context.initialize();
		try {
			DataAccessFactory factory = DataAccessFactory.createFactory();
			// The test creates nothing itself, so the three connection types come from
			// initialization alone.
			List<ConnectionType> connectionTypes = factory.createDataAccessObject(ConnectionType.class, context).findAll();
			assertEquals(3, connectionTypes.size());

			ResourceTypeDAI resourceTypes = factory.getResourceTypeDAO(context);
			ResourceType workflowServer = resourceTypes.findBySystemId("WF");
			ResourceType human = resourceTypes.findBySystemId("HU");
			assertTrue(workflowServer.isOutOfTheBox());
			assertTrue(human.isOutOfTheBox());
			// Both types are out of the box, yet only "WF" is viewable, so that flag alone does
			// not decide viewability.
			List<ResourceType> viewable = resourceTypes.findAllViewable();
			assertTrue(viewable.contains(workflowServer));
			assertFalse(viewable.contains(human));
		}
		finally {
			context.close();
		}
	}
}
