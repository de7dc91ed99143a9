package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

/**
 * An abstract factory for creating persistence contexts.  This class is designed 
 * to hide the low level interface for creating persistence controls from the rest 
 * of the application components.  To properly use the factory, application objects 
 * should execute the static create method whenever they need access to persistence 
 * contexts.
 * 
 * If any new implementations are added to the persistence context service layer, 
 * this class should be sub-classed and the default factory name adjusted to point 
 * to the new factory.
 */
public abstract class PersistenceContextFactory {

    /** The definition of the default persistence factory name. */
    private static final String DEFAULT_FACTORY = 
        "com.sysavio.watchpoint.studio.dataaccess.jpa.JPAPersistenceContextFactory";

    /**
     * The default constructor of the PersistenceFactory class. 
     */
    protected PersistenceContextFactory() {
    }

    /**
     * Creates a new PersistenceContextFactory object which can be used to create
     * persistence contexts.
     * 
     * @return a new PersistenceContextFactory.
     */
    public static PersistenceContextFactory createFactory() {
        // Resolved from a string, so callers depend only on this abstract type. Moving or renaming
        // JPAPersistenceContextFactory requires updating DEFAULT_FACTORY; the compiler does not
        // check it. The named class must be a PersistenceContextFactory.
        return ClassLoaderUtil.createFactoryInstance( DEFAULT_FACTORY, PersistenceContextFactory.class );
    }

    /**
     * Creates a new persistence context for accessing a particular persistence store.
     * 
     * @return a valid persistence context.
     */
    public abstract IPersistenceContext createPersistenceContext();
}
