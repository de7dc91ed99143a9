package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.ConnectionTypeDAI;
import com.sysavio.watchpoint.studio.dto.ConnectionType;

import javax.persistence.PersistenceException;

/**
 * Provides access to ConnectionType objects for retrieving and maintaining ConnectionType objects.
 */
public class ConnectionTypePDAO extends PersistenceDAO<ConnectionType, Long> implements ConnectionTypeDAI
{
    /**
     * Creates a new Persistence access object for ConnectionType objects.
     *
     * @param context is the persistence context containing the underlying
     * mechanism for persistence data access.
     */
    public ConnectionTypePDAO ( final JPAPersistenceContext context )
    {
        // Binds this DAO to ConnectionType entities; all of its operations run in the given
        // context's EntityManager.
        super( ConnectionType.class, context );
    }

    /**
     * Override the create method for the DataAccessObject since we don't want
     * to allow creating new Connection Types.
     */
    @Override
    public ConnectionType create ( final ConnectionType connType )
    {
        // javax.persistence.PersistenceException is unchecked, so callers going through
        // DataAccessInterface only see it at run time. find, findAll and lock are not overridden
        // here.
        throw new PersistenceException( "Cannot create a new Connection Type, operation not supported." );
    }

    /**
     * Override the delete method for the DataAccessObject since we don't want
     * to allow deleting existing Connection Types.
     */
    @Override
    public void delete ( final Long id )
    {
        // Always throws; no ConnectionType id is ever removed through this DAO.
        throw new PersistenceException( "Cannot delete an existing Connection Type, operation not supported." );
    }

    /**
     * Override the update method for the DataAccessObject since we don't want
     * to allow manipulating existing Connection Types.
     */
    @Override
    public ConnectionType update ( final ConnectionType connType )
    {
        // Always throws, even when the entity is unchanged.
        throw new PersistenceException( "Cannot update an existing Connection Type, operation not supported." );
    }
}
