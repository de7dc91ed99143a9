package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.PersistenceContextFactory;

/**
 * Create a JPA Persistence Context for use by the persistence data access objects.
 */
public class JPAPersistenceContextFactory extends PersistenceContextFactory {

    /**
     * Creates a persistence context for use by data access objects accessing JPA Persistable entities.
     */
    @Override
    public JPAPersistenceContext createPersistenceContext() {
        // Throws IllegalStateException until JPAContext is initialized. The returned context still
        // needs initialize() before any DAO uses it.
        return new JPAPersistenceContext( JPAContext.getContext().getEntityManagerFactory() );
    }

}
