/*
 * Looks up ProtectionKey entities by name. A single name goes through a named query, and a set of
 * names goes through a JPQL IN query built at run time with one bound parameter per name.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.ProtectionKeyDAI;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

public class ProtectionKeyPDAO 
   extends PersistenceDAO<ProtectionKey, Long> implements ProtectionKeyDAI
{
   public ProtectionKeyPDAO(JPAPersistenceContext pc)
   {
      super(ProtectionKey.class, pc);
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public List<ProtectionKey> findByNames(Set<String> keyNames)
   {
      if (keyNames == null || keyNames.size() == 0) {
         return new ArrayList<ProtectionKey>();
      }
      
      StringBuilder sb = new StringBuilder();
      // The constructor expression builds ProtectionKey objects that hold only id and name, not
      // the full entity.
      sb.append("SELECT NEW com.sysavio.watchpoint.studio.dto.ProtectionKey(pk.id, pk.name) ")
                       .append(getFromClause()).append(" pk ")
                       .append("WHERE pk.name IN ( ");
      
      List<String> values = new ArrayList<String>();
      boolean first = true;
      for (String name : keyNames) {
         
         // Null or blank names are skipped before a placeholder number is taken, so the numbers
         // stay contiguous: {" ", "a", "b"} yields ":name0, :name1", which matches the
         // setParameter loop below.
         if (name == null || name.trim().length() == 0) {
            continue;
         }
         
         if (first) {
            first = false;
         } else {
            sb.append(", ");
         }
         
         // Bind each name as a parameter instead of inlining it into the query
         sb.append(":name").append(values.size());
         values.add(name);
      }
      
      sb.append(" )");
      
      // When every name was blank, this returns before a query with an empty IN list is created.
      if (values.isEmpty()) {
         return new ArrayList<ProtectionKey>();
      }
      
      Query query = getEntityManager().createQuery(sb.toString());
      for (int i = 0; i < values.size(); i++) {
         query.setParameter("name" + i, values.get(i));
      }
      return query.getResultList();
   }
  
   @Override
   public ProtectionKey findByName(String name)
   {
      Query query = getEntityManager().createNamedQuery("ProtectionKey.ByName");
      query.setParameter("name", name);
      // getSingleResult throws NoResultException when no key has this name, and
      // NonUniqueResultException when more than one does.
      return (ProtectionKey)query.getSingleResult();
   }
}
