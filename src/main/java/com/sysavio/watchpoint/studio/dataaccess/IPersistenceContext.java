package com.sysavio.watchpoint.studio.dataaccess;

/**
 * The base interface for access to a persistence context.  The concept of 
 * a persistence context is a delimiter for the database or other 
 * implementation specific notion of a persistence store.  This notion 
 * serves as the way of controlling transactions for a particular model 
 * so that a series of statements can be committed or rolled back in a 
 * consistent and reliable fashion.
 */
public interface IPersistenceContext {

    /**
     * Initializes the persistence context so it contains all necessary 
     * resources for use by the persistence managers.  This typically 
     * would open a connection to the database which controls the 
     * persistence context.
     */
    public void initialize();

    /**
     * Closes the persistence context clearing all resources necessary 
     * to use the persistence manager.  This typically would close a 
     * connection to the database which controls the persistence context.
     */
    public void close();

    /**
     * Begins a new transaction for the persistence context.
     */
    public void beginTransaction();

    /**
     * Rolls back the current transaction for the persistence context.
     */
    public void rollbackTransaction();

    /**
     * Commits the current transaction for the persistence context.
     */
    public void commitTransaction();

    /**
     * Gets the current platform specific transaction object associated 
     * with the persistence context.
     * 
     * @return the platform specific transaction object associated with
     * the persistence context.
     */
    public Object getCurrentTransaction();

}
