package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.LockModeType;

/**
 * Implements a persistence context using JPA.
 */
public class JPAPersistenceContext implements IPersistenceContext
{

    private EntityManagerFactory factory;
    private EntityManager entityManager;

    /**
     * Defaults to READ. setLockMode maps null back to READ, so this field is never null.
     */
    private LockModeType lockMode = LockModeType.READ;

    /**
     * Creates JPA persistence context using a JPA entity manager factory.
     * 
     * @param entityManagerFactory is the properly constructed JPA Entity
     * Manager Factory for implementing the JPA persistence context.
     */
    public JPAPersistenceContext ( EntityManagerFactory entityManagerFactory )
    {
        // Only stores the factory. No EntityManager exists until initialize is called.
        this.factory = entityManagerFactory;
    }

    /**
     * Gets the current JPA entity manager associate with the 
     * persistence context.
     * 
     * @return the entity manager associated with the persistence
     * context.
     */
    public EntityManager getEntityManager()
    {
        return entityManager;
    }

    /**
     * Gets the current JPA entity lock mode for the EntityManager 
     * of the persistence context.
     * 
     * @return a valid LockModeType for the EntityManager associated 
     * with the persistence context.
     */
    public LockModeType getLockMode()
    {
        return lockMode;
    }

    /**
     * Sets the current JPA entity lock mode for the EntityManager 
     * of the persistence context.
     * 
     * @param lockMode is the lock mode for the associated EntityManager.
     */
    public void setLockMode( LockModeType lockMode )
    {
        if ( lockMode == null )
        {
            lockMode = LockModeType.READ;
        }
        this.lockMode = lockMode;
    }

    /**
     * @see 
     * com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext#initialize()
     */
    @Override
    public void initialize ()
    {
        // If the context is already initialized, ignore the request.
        if ( isInitialized() )
        {
            return;
        }

        // Set up the entity manager to control all transaction 
        // according to JPA specification.
        this.entityManager = this.factory.createEntityManager();
    }

    /**
     * @see 
     * com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext#close()
     */
    @Override
    public void close ()
    {
        // If the context is already closed, ignore the request.
        if ( !isInitialized() )
        {
            return;
        }

        // Dropping the reference lets a later initialize create a new manager.
        this.entityManager.close();
        this.entityManager = null;
    }

    /**
     * Gets the initialization status of the JPA persistence context.
     * 
     * @return true if the persistence context is initialized;
     * false, otherwise.
     */
    protected boolean isInitialized ()
    {
        // A manager closed elsewhere counts as uninitialized, so initialize replaces it and close
        // skips it.
        if ( entityManager == null
                || !entityManager.isOpen() )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * @see 
     * com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext#beginTransaction()
     */
    @Override
    public void beginTransaction ()
    {
        // Requires initialize first, because entityManager is null before it and after close.
        // commitTransaction, rollbackTransaction and getCurrentTransaction follow the same rule.
        this.entityManager.getTransaction().begin();
    }

    /**
     * @see com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext#commitTransaction()
     */
    @Override
    public void commitTransaction ()
    {
        this.entityManager.getTransaction().commit();
    }

    /**
     * @see com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext#rollbackTransaction()
     */
    @Override
    public void rollbackTransaction ()
    {
        this.entityManager.getTransaction().rollback();
    }

    /**
     * @see 
     * com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext#getCurrentTransaction()
     */
    @Override
    public EntityTransaction getCurrentTransaction ()
    {
        // Returns the JPA EntityTransaction, narrowing the Object return type declared by the
        // interface.
        return this.entityManager.getTransaction();
    }

}
