/*
 * Persists ResourceType entities and, on each single-entity path, initializes their lazily loaded
 * message and parameter collections by calling size() in fetchLazyLoadedCollections. update
 * reconciles child parameters: it reads the stored parameters, matches them to the incoming ones
 * by name and type through the private ParameterMapKey, and either copies the stored id onto the
 * match or removes the stored one. refresh is overridden so that lock in PersistenceDAO also
 * reloads each parameter and message. Lookups by system id or name return null when nothing
 * matches.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.ResourceTypeParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class ResourceTypePDAO 
   extends PersistenceDAO<ResourceType, Long> 
   implements ResourceTypeDAI
{    
   private static final Logger logger = Logger.getLogger(ResourceType.class);

   
   public ResourceTypePDAO(JPAPersistenceContext pc)
   {
      super(ResourceType.class, pc);
   }
   
   @Override
   public ResourceType create(ResourceType resourceType)
   {
      ResourceType resultType = super.create(resourceType);      
      // After persisting, the collections are touched so the returned type has them loaded.
      return fetchLazyLoadedCollections(resultType);
   }
   
   @Override
   public ResourceType update(ResourceType resourceType)
   {
      // Stored parameters are read before the merge, so their ids can be copied onto incoming
      // parameters and the unmatched ones removed within the same persistence context that the
      // merge uses.
      List<ResourceTypeParameter> oldParameters = getParametersById(resourceType.getId());
      Map<ParameterMapKey, ResourceTypeParameter> newParameters = buildParameterMap(resourceType);
      
      // One key is reused for every lookup by swapping its parameter field. This works because the
      // key is only passed to get and is never stored in the map.
      ParameterMapKey pmk = new ParameterMapKey(null);
      for (ResourceTypeParameter orphanCandidate : oldParameters) {
         pmk.parameter = orphanCandidate;
         ResourceTypeParameter newParam = newParameters.get(pmk);
         // A match copies the stored id onto the incoming parameter so that merge updates the
         // existing row instead of inserting one: stored ("host", T) with id 12 and incoming
         // ("host", T) without an id makes the incoming parameter id 12.
         if (newParam != null) {
            newParam.setId(orphanCandidate.getId());
         } else {
            // A stored parameter with no incoming match is removed; a renamed or retyped parameter
            // counts as unmatched, so its old row is removed and the new one inserted.
            getEntityManager().remove(orphanCandidate);
         }
      }
      
      ResourceType resultType = super.update(resourceType);  
      
      return fetchLazyLoadedCollections(resultType);
   }
   
   @Override
   public ResourceType find(Long resourceTypeId)
   {
      ResourceType resultType = super.find(resourceTypeId);
      // A missing id gives null, which fetchLazyLoadedCollections passes through unchanged.
      return fetchLazyLoadedCollections(resultType);
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public List<ResourceType> findAll()
   {
      // Only the message collections are touched here, so parameters stay lazily loaded on the
      // listed types.
      List<ResourceType> types = super.findAll();
      
      if (types != null) {
         for (ResourceType type : types) {
            if (type.getMessages() != null) {
               // Touch the collection to force lazy initialization
               type.getMessages().size();
            }
         }
      }
      
      return types;
   }
   
   @Override
   protected void refresh(ResourceType type)
   {
      // After the type itself, each parameter and message is refreshed one by one so their state
      // is reloaded as well.
      super.refresh(type);
      
      Set<ResourceTypeParameter> params = type.getParameters();
      if (params != null) {
         for (ResourceTypeParameter param : params) {
            getEntityManager().refresh(param);
         }
      }
      
      Set<Message> messages = type.getMessages();
      if (messages != null) {
         for (Message msg : messages) {
            getEntityManager().refresh(msg);
         }
      }
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public List<ResourceType> findAllViewable()
   {
      Query query = getEntityManager().createNamedQuery("ResourceType.Viewable");
      
      return query.getResultList();
   }
   
   @Override
   public ResourceType findBySystemId(String systemId)
   {
      Query query = getEntityManager().createNamedQuery("ResourceType.BySystemId");
      query.setParameter("systemId", systemId);
      
      ResourceType resourceType = null;
      try {
         // A missing system id is logged at debug level and null is returned; other failures such
         // as NonUniqueResultException propagate.
         resourceType = (ResourceType) query.getSingleResult();
      }
      catch (NoResultException ex) {
         logger.debug("Cannot find a Resource Type with System Id: " + 
                       systemId + ", return null.", ex);
      }
      
      return fetchLazyLoadedCollections( resourceType );
   }
   
   @Override
   public ResourceType findByName(String name)
   {
      Query query = getEntityManager().createNamedQuery("ResourceType.ByName");
      query.setParameter("name", name);
      
      ResourceType resourceType = null;
      try {
         // As in findBySystemId, no match gives null and a non-unique match throws.
         resourceType = (ResourceType) query.getSingleResult();
      }
      catch (NoResultException ex) {
         logger.debug("Cannot find a Resource Type with Name: " + 
                       name + ", return null.", ex);
      }
      
      return fetchLazyLoadedCollections(resourceType);
   }   

   @Override
   public int getCountByName(String name)
   {
      Query query = getEntityManager().createNamedQuery("ResourceType.CountByName");
      query.setParameter("name", name);

      return ((Long) query.getSingleResult()).intValue();
   }
   
   @Override
   public int getCountBySystemId(String systemId)
   {
      Query query = getEntityManager().createNamedQuery("ResourceType.CountBySystemId");
      query.setParameter("systemId", systemId);

      return ((Long) query.getSingleResult()).intValue();
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public List<Message> getMessagesById(long resourceTypeId)
   {
      Query query = getEntityManager().createNamedQuery("ResourceType.MessagesById");
      query.setParameter("id", resourceTypeId);
      
      return query.getResultList();
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public List<Message> getMessagesByUid(Set<String> msgUids)
   {
      // Null or blank uids are skipped before a placeholder number is taken, and an all-blank set
      // returns an empty list before the query is created. The constructor expression gives
      // Message objects that hold only id and name.
      if (msgUids == null || msgUids.size() == 0) {
         return new ArrayList<Message>();
      }
      
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT NEW com.sysavio.watchpoint.studio.dto.Message(msg.id, msg.name) ")
                       .append("FROM com.sysavio.watchpoint.studio.dto.Message msg ")
                       .append("WHERE msg.uid IN ( ");
      
      List<String> values = new ArrayList<String>();
      boolean first = true;
      for (String uid : msgUids) {
         
         if (uid == null || uid.trim().length() == 0) {
            continue;
         }
         
         if (first) {
            first = false;
         } else {
            sb.append(", ");
         }
         
         // Bind each uid as a parameter instead of inlining it into the query
         sb.append(":uid").append(values.size());
         values.add(uid);
      }
      
      if (values.isEmpty()) {
         return new ArrayList<Message>();
      }
      
      sb.append(" ) ");
      
      Query query = getEntityManager().createQuery(sb.toString());
      for (int i = 0; i < values.size(); i++) {
         query.setParameter("uid" + i, values.get(i));
      }
      return query.getResultList();
   }
   
   @Override
   public boolean isOutOfTheBox(long resourceTypeId)
   {
      Query query = getEntityManager().createNamedQuery("ResourceType.OutOfTheBoxById");
      query.setParameter("id", resourceTypeId);

      // The result is unboxed to boolean, so the query must return a non-null Boolean.
      return ((Boolean) query.getSingleResult());
   }
   
   /**
    * Keys each incoming parameter by name and type; when two parameters share a key, only the
    * later one stays in the map.
    */
   private Map<ParameterMapKey, ResourceTypeParameter> buildParameterMap(ResourceType rt)
   {
      Map<ParameterMapKey, ResourceTypeParameter> result = new HashMap<>();
      
      for (ResourceTypeParameter param : rt.getAllParameters()) {
         result.put(new ParameterMapKey(param), param);
      }
      return result;
   }
   
   @SuppressWarnings("unchecked")
   private List<ResourceTypeParameter> getParametersById(long rtId)
   {
      Query query = getEntityManager().createNamedQuery("ResourceType.ParametersById");
      query.setParameter("id", rtId);
      
      return query.getResultList();      
   }
   
   /**
    * Calls size() on each non-null collection to force lazy initialization. A null type is
    * returned as null.
    */
   private ResourceType fetchLazyLoadedCollections(ResourceType type)
   {
      if (type != null) {
         if (type.getMessages() != null) {
            // Touch the collection to force lazy initialization
            type.getMessages().size();
         }
         
         if (type.getParameters() != null) {
            type.getParameters().size();
         }
      }
      
      return type;
   }
   
   /**
    * Wraps a parameter so that HashMap lookups match by name and type rather than by the
    * parameter's own equals and hashCode.
    */
   private class ParameterMapKey {
      ResourceTypeParameter parameter;
      ParameterMapKey(ResourceTypeParameter param) {
         this.parameter = param;
      }
      
      @Override
      public int hashCode() {
         // Hash is 4 * name hash - 3 * type hash + 373, so the name "a" (hash 97) gives 761 - 3 *
         // type hash. A key without a parameter or name falls back to the identity hash and can
         // only find itself.
         if (this.parameter != null ) {
            if (parameter.getName() == null) {
               return super.hashCode();
            }
            
            int hash = parameter.getName().hashCode()*4;
            hash -= parameter.getType().hashCode()*3;
            hash += 373;
            return hash;
         } else {
            return super.hashCode();
         }
      }
      
      @Override
      public boolean equals(Object obj) {

         if (!(obj instanceof ParameterMapKey)) {
            return false;
         }
         
         ParameterMapKey b = (ParameterMapKey) obj;         
         ResourceTypeParameter a_param = this.parameter;
         ResourceTypeParameter b_param = b.parameter;
         
         // Two keys without parameters are equal only if they are the same object.
         if (a_param == null && b_param == null) {
            return super.equals(obj);
         }
        
         String name = a_param.getName();
         // Types must be the same object, and names must be non-null and equal; a null name is
         // never equal to anything. This agrees with hashCode, because equal keys produce the same
         // hash.
         if (a_param.getType() == b_param.getType()  &&
             (name != null && name.equals(b_param.getName())) ) {
            return true;
         }
         
         return false;
      }
   };   
}
