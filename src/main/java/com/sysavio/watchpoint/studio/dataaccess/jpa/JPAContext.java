package com.sysavio.watchpoint.studio.dataaccess.jpa;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * A local singleton for the JPA Persistence Context that supports initializing an 
 * EntityManagerFactory.  This class is intended to be used solely by the JPA 
 * Persistence Context and should not be used by other classes.
 */
public class JPAContext {
    
    /**
     * Must equal the persistence-unit name in the JPA configuration, or createEntityManagerFactory
     * fails.
     */
    public static final String APPLICATION_PERSISTENCE_UNIT = "com.sysavio.watchpoint.studio";

    /** The singleton persistence context used for all JPA Entity access. */
    private static final JPAContext CONTEXT = new JPAContext();
    
    private EntityManagerFactory entityManagerFactory;
    private boolean initialized;

    /**
     * A private constructor to force the singleton nature of this class.
     */
    private JPAContext() {
        this.entityManagerFactory = null;
        this.initialized = false;
    }

    public static synchronized JPAContext getContext() {
        return CONTEXT;
    }

    /**
     * Idempotent: a repeated call keeps the existing factory. After closeContext, it builds a
     * fresh one.
     */
    public synchronized void initializeContext() {
        
        if( this.initialized ) {
            return;
        }
        
        this.entityManagerFactory = 
            Persistence.createEntityManagerFactory( APPLICATION_PERSISTENCE_UNIT );
        this.initialized = true;
    }

    /**
     * A repeated call, or a call before initializeContext, returns without effect.
     */
    public synchronized void closeContext() {
        
        if( !this.initialized ) {
            return;
        }
        
        // Close the EntityManagerFactory so it frees all resources.
        this.entityManagerFactory.close();
        this.entityManagerFactory = null;
        this.initialized = false;
    }

    /**
     * Throws before initializeContext and after closeContext. Contexts already created keep the
     * factory they were given.
     */
    public synchronized EntityManagerFactory getEntityManagerFactory() {
        
        // If the context has not been initialized throw an 
        // exception indicating the problem.
        if( !this.initialized ) {
            String message = "The JPAContext has not been initialized.";
            throw new IllegalStateException( message );
        }
        
        return this.entityManagerFactory;
    }

}
