package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.io.Serializable;
import java.util.List;

/**
 * A generic data access interface which provides the basic CRUD operations as 
 * well as transaction control.  This interface also provides a constraint for 
 * mapping the generic data access interface to a particular application object.
 * 
 * The interface uses two type parameters which are both extended from the 
 * persistence interfaces:
 * 
 * EC - extends IPersistable which defines a common persistent object which has 
 *          a single primary key and is not versionable 
 * EKC - extends Serializable which defines the unique primary key capable of manipulating 
 *          a single record in a table
 */
public interface DataAccessInterface<EC extends IPersistable, EKC extends Serializable>
{
    /**
     * Creates a new persistent object in the persistence store.
     * 
     * Persistence store is an unknown abstract concept which represents a storage 
     * area for persistent objects.  Currently, the persistence store is implemented using
     * a relational database but it is certainly possible for other implementations to 
     * use other storage interfaces.
     * 
     * @param entity is a valid instance of EC or one of its subclasses.
     * @return the persistent object added to the persistence store.
     * @throws PersistenceException if the persistence object cannot be created.
     */
    public EC create( final EC entity );

    /**
     * Updates an existing persistence object in the persistence store.
     * 
     * @param entity is a valid instance of EC or one of its subclasses.
     * @return the persistent object updated in the persistence store.
     * @throws PersistenceException if the persistence object cannot be updated.
     */
    public EC update( final EC entity );

    /**
     * Delete an existing persistence object from the persistence store.
     * 
     * @param key is the persistence object identifier for the object to be deleted.
     * @throws PersistenceException if the persistence object cannot be deleted.
     */
    public void delete( final EKC key );

    /**
     * Finds an existing persistence object from the persistence store.
     * 
     * @param key is the persistence object identifier for the object to be retrieved.
     * @return the persistence object single retrieved from the persistence store.
     * @throws PersistenceException if the persistence object cannot be found.
     */
    public EC find( final EKC key );

    /**
     * Finds all persistence objects of the same type from the persistence store.
     * 
     * @return the list of persistence objects retrieved from the persistence store.
     * @throws PersistenceException if the persistence object cannot be found.
     */
    public List<EC> findAll();

    /**
     * Locks an existing persistence object from the persistence store based on the 
     * the protected lock provided by the persistence service.
     * 
     * @param key is the persistence object identifier for the object to be retrieved.
     * @return the persistence object single retrieved from the persistence store.
     * @throws PersistenceException if the persistence object cannot be found.
     */
    public EC lock( final EKC key );

    /**
     * Gets the persistence context associated with the Data Access Object.
     * 
     * @return the persistence context as an implementation specific instance.
     */
    public IPersistenceContext getPersistenceContext();

}
