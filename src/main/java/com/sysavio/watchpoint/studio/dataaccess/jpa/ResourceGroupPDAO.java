/*
 * Reads ResourceGroup data through named queries and one generated IN query. buildResourceGroups
 * maps each positional row onto a new ResourceGroup with a new ResourceType, so those queries must
 * keep the column order it expects. Single-result lookups return the entity or ProtectionKey
 * directly, existence and count checks unwrap a Long COUNT result, and the functional-type lookup
 * returns plain strings without nulls.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.ResourceGroupDAI;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Query;

public class ResourceGroupPDAO 
   extends PersistenceDAO<ResourceGroup, Long> implements ResourceGroupDAI
{
   public ResourceGroupPDAO(JPAPersistenceContext pc)
   {
      super(ResourceGroup.class, pc);
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public List<ResourceGroup> findByResourceType(long rtId)
   {
      Query q = getEntityManager().createNamedQuery("ResourceGroup.ByResourceType");
      q.setParameter("resourceTypeId", rtId);
      
      List<?> res = q.getResultList();
      // Rows go through buildResourceGroups, so the named query must return columns in the
      // positions that method reads.
      return buildResourceGroups(res);
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public List<ResourceGroup> findByResourceTypeSystemId(String systemId)
   {
      Query q = getEntityManager().createNamedQuery("ResourceGroup.ByResourceTypeSystemId");
      q.setParameter("systemId", systemId);
      
      List<?> res = q.getResultList();
      return buildResourceGroups(res);
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public List<ResourceGroup> findByNames(Collection<String> names)
   {
      // Returning early prevents building an "IN (  )" clause with no values.
      if (names == null || names.isEmpty()) {
         return new ArrayList<ResourceGroup>();
      }
      
      StringBuilder sb = new StringBuilder();
      // Only id and name are selected, so the other group fields stay unset and the attached
      // ResourceType stays empty.
      sb.append("SELECT rg.id, rg.name ")
        .append(getFromClause()).append(" rg ")
        .append("WHERE rg.name IN ( ");
      
      List<String> values = new ArrayList<String>();
      boolean first = true;
      // Unlike ProtectionKeyPDAO, this loop does not skip null or blank names; every element gets
      // a placeholder, so ["x", "y"] gives "IN ( :name0, :name1 ) ".
      for (String name : names) {
         if (first) {
            first = false;
         } else {
            sb.append(", ");
         }
         
         // Bind each name as a parameter instead of inlining it into the query
         sb.append(":name").append(values.size());
         values.add(name);
      }
      
      sb.append(" ) ");
      
      Query query = getEntityManager().createQuery(sb.toString());
      for (int i = 0; i < values.size(); i++) {
         query.setParameter("name" + i, values.get(i));
      }
      return buildResourceGroups(query.getResultList());
   }
   
   @Override
   public ResourceGroup findByName(String name)
   {
      Query query = getEntityManager().createNamedQuery("ResourceGroup.ByName");
      query.setParameter("name", name);
      // getSingleResult throws NoResultException when no group matches, rather than returning
      // null.
      return (ResourceGroup) query.getSingleResult();
   }
   
   @Override
   public ProtectionKey findProtectionKeyByName(String theName)
   {
      // The named query lives under ResourceGroup but yields a ProtectionKey, and it also throws
      // NoResultException when nothing matches.
      Query query = getEntityManager().createNamedQuery("ResourceGroup.ProtectionKeyByName");
      query.setParameter("name", theName);
      return (ProtectionKey) query.getSingleResult();
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public List<String> getAllFunctionalTypesForResourceType(long resourceTypeId)
   {
      Query q = getEntityManager().createNamedQuery("ResourceGroup.FunctionalTypeByResourceType");
      q.setParameter("resourceTypeId", resourceTypeId);
      
      List<?> res = q.getResultList();
      // Null functional types are dropped, so the rows ["A", null, "B"] give ["A", "B"].
      return convertObjectListToStringList(res, true);
   }
   
   @Override
   public boolean isNameExists(String name)
   {
      Query query = getEntityManager().createNamedQuery("ResourceGroup.CountByName");
      query.setParameter("name", name);
      
      Long count = (Long) query.getSingleResult();
      // Any count above zero, including counts from duplicate names, means the name exists.
      if (count > 0L) {
         return true;
      } else {
         return false;
      }
   }
   
   public int getCountByResourceType(long resourceTypeId)
   {
      Query query = getEntityManager().createNamedQuery("ResourceGroup.CountByResourceType");
      query.setParameter("resourceTypeId", resourceTypeId);

      return ((Long) query.getSingleResult()).intValue();
   }

   /**
    * Column positions: 0 id, 1 name, 2 description, 3 functional type, 4 internally acquired, 5
    * protection key, 6 resource type id, 7 resource type name. Shorter rows leave the later fields
    * unset. A null list gives an empty result.
    */
   private List<ResourceGroup> buildResourceGroups(List<?> rawData)
   {
      List<ResourceGroup> resourceGroups = new ArrayList<ResourceGroup>();
      
      if (rawData == null) {
         return resourceGroups;
      }
      
      for (Object o : rawData) {
         Object[] row = (Object[])o;
         
         ResourceGroup resourceGroup = new ResourceGroup();
         resourceGroup.setResourceType(new ResourceType());

         for (int i = 0; i < row.length; ++i) {
            
           switch (i) {
              case 0 : resourceGroup.setId((Long) row[0]);
                       break;
              case 1 : resourceGroup.setName((String) row[1]);
                       break;
              case 2 : resourceGroup.setDescription((String) row[2]);
                       break;
              case 3 : resourceGroup.setFunctionalType((String) row[3]);
                       break;
              case 4 : resourceGroup.setInternallyAcquired((Boolean) row[4]);
                       break;
              case 5 : resourceGroup.setProtectionKey((ProtectionKey) row[5]);
                       break;
              case 6 : resourceGroup.getResourceType().setId((Long) row[6]);
                       break;
              case 7 : resourceGroup.getResourceType().setName((String) row[7]);
                       break;                
           }
         }
         
         resourceGroups.add(resourceGroup);
      }
      
      return resourceGroups;
   }
   
   /**
    * With ignoreNulls set, null elements are left out; otherwise they are kept. Any non-null
    * element that is not a String fails the cast.
    */
   private List<String> convertObjectListToStringList(List<?> rawData, 
                                                      boolean ignoreNulls)
   {
      List<String> values = new ArrayList<String>();
      
      if (rawData == null) {
         return values;
      }
      
      for (Object o : rawData) {
         if (ignoreNulls) {
            if (o != null) {
               values.add((String) o);
            }
         } else {
            values.add((String) o);
         }
      }
      
      return values;
   }
}
