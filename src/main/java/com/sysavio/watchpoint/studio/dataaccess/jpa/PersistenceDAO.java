/*
 * Generic JPA base for the data access objects. It keeps the entity class and persistence context
 * given at construction and builds create, update, delete, find, findAll and lock on them. Every
 * operation gets its EntityManager through getEntityManager, which throws until the context exists
 * and reports itself initialized. Subclasses add named or generated queries using getFromClause
 * and may override refresh, which lock calls after acquiring the lock.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public abstract class PersistenceDAO<EC extends IPersistable, EKC extends Serializable> 
   implements DataAccessInterface<EC,EKC> 
{   
   private Class<EC> entityClass;
   private JPAPersistenceContext pc;

   protected PersistenceDAO(Class<EC> clazz, JPAPersistenceContext pc)
   {
      this.entityClass = clazz;
      this.pc = pc;
   }
   
   @Override
   public EC create(EC dto)
   {
      // persist makes the passed instance itself managed and returns it, whereas update returns
      // the copy produced by merge, so callers of update must use the returned object.
      getEntityManager().persist(dto);
      return dto;
   }
   
   @Override
   public EC update(EC dto)
   {
      return getEntityManager().merge(dto);
   }

   @Override
   public void delete(EKC primaryKey)
   {
      // A key that finds nothing makes delete do nothing, with no exception.
      EC dto = find(primaryKey);
      if (dto != null) {
         getEntityManager().remove(dto);
      }
   }

   @Override
   public EC find(EKC primaryKey)
   {
      return getEntityManager().find(getEntityClass(), primaryKey);
   }

   @Override
   public List<EC> findAll() 
   {
      // Selects whole entities with "SELECT entity FROM <entity class name> entity".
      StringBuilder sb = new StringBuilder("SELECT entity ")
         .append(getFromClause()).append(" entity");
      Query query = getEntityManager().createQuery(sb.toString());
      
      return query.getResultList();
   }
   
   @Override
   public EC lock(EKC primaryKey)
   {
      // Returns null when the key is not found. After locking, refresh reloads the entity's state,
      // and subclasses that override refresh, such as ResourceTypePDAO, reload their children here
      // as well.
      EC dto = find(primaryKey);
      if (dto != null) {
         getEntityManager().lock(dto, getPersistenceContext().getLockMode());
         refresh(dto);
      }      
      
      return dto;
   }
   
   protected void refresh(EC dto)
   {
      getEntityManager().refresh(dto);
   }
   
   public JPAPersistenceContext getPersistenceContext()
   {
      return pc;
   }
   
   protected Object getSingleResultOrNull(Query query)
   {
      Object res = null;
      // Only NoResultException becomes null; other failures such as NonUniqueResultException still
      // propagate.
      try {
         res = query.getSingleResult();
      }
      catch (NoResultException e) {
      }       

      return res;
   }
   
   protected EntityManager getEntityManager()
   {
      // Stops every data operation with IllegalStateException while the context is missing or not
      // yet initialized.
      if (pc == null || !pc.isInitialized()) {
         throw new IllegalStateException(
            "The Persistence Context has not been initialized, " +
            "cannot perform data operation.");         
      }
      
      return pc.getEntityManager();
   }
   
   protected Class<EC> getEntityClass()
   {
      return entityClass;
   }
   
   /**
    * Uses the fully qualified class name as the JPQL entity name, e.g. "FROM
    * com.sysavio.watchpoint.studio.dto.ProtectionKey".
    */
   protected String getFromClause() 
   {
      StringBuilder sb = new StringBuilder("FROM ").append(getEntityClass().getName());
      return sb.toString();
   }
}
