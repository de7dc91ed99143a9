package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dto.ConnectionType;

import java.util.Scanner;

import javax.persistence.EntityManager;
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

    /** The rows the services expect to exist, as SQL statements ended by ';'. */
    private static final String SEED_SQL = "/META-INF/seed.sql";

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
        try {
            insertSeedRowsIntoNewSchema();
        }
        catch( RuntimeException e ) {
            this.entityManagerFactory.close();
            this.entityManagerFactory = null;
            throw e;
        }
        this.initialized = true;
    }

    /**
     * Runs SEED_SQL when the schema is new: the factory has just created the tables, so the
     * connection types, which nothing else writes, are still missing.
     */
    private void insertSeedRowsIntoNewSchema() {
        EntityManager em = this.entityManagerFactory.createEntityManager();
        try {
            em.getTransaction().begin();
            Long count = (Long) em.createQuery( 
                "SELECT COUNT(ct) FROM " + ConnectionType.class.getName() + " ct" ).getSingleResult();
            if( count.longValue() == 0 ) {
                Scanner statements = new Scanner( JPAContext.class.getResourceAsStream( SEED_SQL ), "UTF-8" );
                try {
                    statements.useDelimiter( ";" );
                    while( statements.hasNext() ) {
                        String statement = statements.next().trim();
                        if( statement.length() > 0 ) {
                            em.createNativeQuery( statement ).executeUpdate();
                        }
                    }
                }
                finally {
                    statements.close();
                }
            }
            em.getTransaction().commit();
        }
        finally {
            em.close();
        }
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
