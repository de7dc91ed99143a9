/*
 * Runs message lookups and counts through named queries on the entity manager inherited from
 * PersistenceDAO, binding each argument as a named parameter. JPADataAccessFactory finds the
 * constructor by reflection with getConstructor(context.getClass()), so its parameter type must
 * stay exactly JPAPersistenceContext.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.MessageDAI;
import com.sysavio.watchpoint.studio.dto.Message;

import java.util.List;

import javax.persistence.Query;

/**
 * Provides access to Message objects for retrieving and maintaining Message objects.
 */
public class MessagePDAO extends PersistenceDAO<Message, Long> implements MessageDAI
{
    /**
     * Creates a new Persistence access object for Messages objects.
     *
     * @param context is the persistence context containing the underlying
     * mechanism for persistence data access.
     */
    public MessagePDAO ( final JPAPersistenceContext context )
    {
        super( Message.class, context );
    }

    /**
     * @see 
     * com.sysavio.watchpoint.studio.dataaccess.MessageDAI#findUnusedByResourceType(long)
     */
    @SuppressWarnings ( "unchecked" )
    @Override
    public List<Message> findUnusedByResourceType ( long resourceTypeId )
    {
        // createNamedQuery finds the query by name in the persistence unit and throws
        // IllegalArgumentException if no such name is defined. getResultList returns a raw List,
        // hence the unchecked suppression.
        Query query = getEntityManager().createNamedQuery( "Message.UnusedByResourceType" );
        query.setParameter( "resourceTypeId", resourceTypeId );

        return query.getResultList();
    }
    
    @SuppressWarnings ( "unchecked" )
    @Override
    public List<Message> findUnusedByResourceType ( long resourceTypeId, long nodeDefinitionId )
    {
        // Uses a separate named query that also binds nodeDefinitionId. setParameter throws
        // IllegalArgumentException for a name that query does not declare.
        Query query = getEntityManager().createNamedQuery( "Message.UnusedByResourceTypeAndNodeDefinition" );
        query.setParameter( "resourceTypeId", resourceTypeId );
        query.setParameter( "nodeDefinitionId", nodeDefinitionId );

        return query.getResultList();
    }

    /**
     * @see com.sysavio.watchpoint.studio.dataaccess.MessageDAI#findByUID(java.lang.String)
     */
    @Override
    public Message findByUID ( String messageUID )
    {
        final Query query = getEntityManager().createNamedQuery( "Message.ByUID" );
        query.setParameter( "messageUID", messageUID );
        
        // getSingleResult throws NoResultException when no message has the UID and
        // NonUniqueResultException when several do. getCountByUID reports the count without
        // throwing.
        return (Message) query.getSingleResult();
    }

    /**
     * @see com.sysavio.watchpoint.studio.dataaccess.MessageDAI#getCountByUID(java.lang.String)
     */
    @Override
    public int getCountByUID ( String messageUID )
    {
        final Query query = getEntityManager().createNamedQuery( "Message.CountByUID" );
        query.setParameter( "messageUID", messageUID );
        
        final Long count = (Long) query.getSingleResult();
        
        // A JPQL COUNT yields a Long, which is narrowed here to int, so 4L becomes 4.
        return count.intValue();
    }

    @Override
    public int getCountByResourceTypeAndName ( long resourceTypeId, String name )
    {
        final Query query = getEntityManager().createNamedQuery( "Message.CountByResourceTypeIdAndName" );
        query.setParameter( "resourceTypeId", resourceTypeId );
        query.setParameter( "messageName", name );
        
        final Long count = (Long) query.getSingleResult();
        
        return count.intValue();
    }
}
