/*
 * Reads node definitions through JPA, mostly with named queries that return rows of positional
 * columns. buildNodeDefinitions turns each row into a NodeDefinitionDTO by column index, so every
 * query feeding it must list its columns in the order id, name, type, resource type id, resource
 * type name, out-of-the-box flag, lock. The count methods narrow the query's Long result to int.
 * The message-set lookup builds its own JPQL, groups the returned (node definition id, message id)
 * pairs with buildNodeDefMessageMapping and filters them with isSameSetOfMessages. All access goes
 * through getEntityManager in PersistenceDAO, so the persistence context must be initialized
 * before any call.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.lock.ILock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

public class NodeDefinitionDTOPDAO 
   extends PersistenceDAO<NodeDefinitionDTO, Long> implements NodeDefinitionDTODAI
{
   public NodeDefinitionDTOPDAO(JPAPersistenceContext pc)
   {
      super(NodeDefinitionDTO.class, pc);
   }
   
   
   /**
    * Overrides the inherited whole-entity query, so the results are DTOs built from projected
    * columns rather than managed entities.
    */
   @Override
   public List<NodeDefinitionDTO> findAll()
   {
      Query q = getEntityManager().createNamedQuery("NodeDefinitionDTO.All");
      List<?> res = q.getResultList();
      return buildNodeDefinitions(res);
   }
 
   @Override
   public List<NodeDefinitionDTO> findByResourceType(long rtId)
   {
      Query q = getEntityManager().createNamedQuery("NodeDefinitionDTO.ByResourceType");
      q.setParameter("resourceTypeId", rtId);
      
      List<?> res = q.getResultList();
      return buildNodeDefinitions(res);
   }
   
   @Override
   public List<NodeDefinitionDTO> findSingleNodeDefinitionsByResourceType(long rtId)
   {
      Query q = getEntityManager().createNamedQuery("NodeDefinitionDTO.SingleNodeDefinitionsByResourceType");
      q.setParameter("resourceTypeId", rtId);
      
      List<?> res = q.getResultList();
      return buildNodeDefinitions(res);      
   }
   
   @Override
   public List<NodeDefinitionDTO> findByParentUsage(long nodeDefinitionId)
   {
      Query q = getEntityManager().createNamedQuery("NodeDefinitionDTO.ByParentUsage");
      q.setParameter("nodeDefinitionId", nodeDefinitionId);
      
      List<?> res = q.getResultList();
      return buildNodeDefinitions(res);      
   }
   
   @Override
   public List<NodeDefinitionDTO> findSuperStateNodeDefinitionsByMessages(Set<Message> messages)
   {
      // A null or empty set returns a new empty list without querying, because the loop below
      // needs at least one message to produce a subquery.
      if (messages == null || messages.isEmpty()) {
         return new ArrayList<NodeDefinitionDTO>();
      }
         
      // The outer select returns one (node definition id, message id) pair for every message of
      // each matching definition, not only for the requested ones, so the exact-match check
      // further down can detect extra messages.
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT nd.id, message.id ")
        .append(getFromClause()).append(" nd, ")
        .append("IN (nd.messages) message ")
        .append("WHERE nd.id in (");
       
      // Each message adds one nested subquery that keeps definitions of type value 1 holding that
      // message, and the "and nd.id in (" chaining intersects them. For messages A, B, C the text
      // reads "nd.id in (SELECT ... message.id = A and nd.id in (SELECT ... = B and nd.id in
      // (SELECT ... = C".
      boolean first = true;
      for (Message message : messages) {
         if (first) {
            first = false;            
         } else {
            sb.append(" and nd.id in (");
         }
         
         sb.append("SELECT nd.id ")
           .append(getFromClause()).append(" nd, ")
           .append("IN (nd.messages) message ")
           .append("WHERE nd.type = 1 AND message.id = ")
           .append(message.getId());
      }
       
      // Closes one parenthesis for each subquery after the first, and the append below closes the
      // first, which balances the n opened: for three messages this loop adds "))" and then ")"
      // follows.
      for (int i = 1; i < messages.size(); ++i) {
         sb.append(")");
      }
         
      sb.append(")");
         
      Query query = getEntityManager().createQuery(sb.toString());
      Map<Long, Set<Long>> rawMapping = buildNodeDefMessageMapping(query.getResultList());
         
      List<NodeDefinitionDTO> nodeDefinitions = new ArrayList<NodeDefinitionDTO>();
         
      for (Map.Entry<Long, Set<Long>> row : rawMapping.entrySet()) {
         Long nodeDefId = row.getKey();
            
         // Keeps a definition only if its full message set equals the request: asking for A, B
         // drops a definition holding A, B, D because the sizes 3 and 2 differ, even though it
         // passed every subquery.
         if (isSameSetOfMessages(row.getValue(), messages)) {
            // The returned DTOs carry only the id; name, type and resource type stay unset.
            NodeDefinitionDTO def = new NodeDefinitionDTO();
            def.setId(nodeDefId);
            nodeDefinitions.add(def);
         }
      }
         
      return nodeDefinitions;
   }
   
   @Override
   public List<NodeDefinitionDTO> findSingleNodeDefinitionsByMessage(long messageId)
   {
      Query q = getEntityManager().createNamedQuery("NodeDefinitionDTO.SingleNodeDefinitionsByMessage");
      q.setParameter("id", messageId);
      
      List<?> res = q.getResultList();
      return buildNodeDefinitions(res);
   }
   
   @Override
   public int getCountByParentUsage(long nodeDefinitionId)
   {
      Query q = getEntityManager().createNamedQuery("NodeDefinitionDTO.CountByParentUsage");
      q.setParameter("nodeDefinitionId", nodeDefinitionId);
      
      // The COUNT query returns a Long, and intValue narrows it to the int that the interface
      // returns.
      return ((Long)q.getSingleResult()).intValue();      
   }
   
   @Override
   public int getCountByResourceType(long rtId)
   {
      Query q = getEntityManager().createNamedQuery("NodeDefinitionDTO.CountByResourceType");
      q.setParameter("resourceTypeId", rtId);
      
      return ((Long)q.getSingleResult()).intValue();      
   }
   
   @Override
   public int getCountByMessage(long messageId)
   {
      Query q = getEntityManager().createNamedQuery("NodeDefinitionDTO.CountByMessage");
      q.setParameter("messageId", messageId);
      
      return ((Long)q.getSingleResult()).intValue();      
   }  

   @Override
   public List<NodeDefinitionDTO> findByKeys(Collection<Long> nodeDefIds)
   {
      // Without this check an empty collection would produce the clause "IN (  )" with no ids.
      if (nodeDefIds == null || nodeDefIds.size() == 0) {
         return new ArrayList<NodeDefinitionDTO>();
      }

      StringBuilder sb = new StringBuilder();
      // Only id and name are selected, so buildNodeDefinitions fills columns 0 and 1 and leaves
      // type, lock and the resource type's fields unset.
      sb.append("SELECT nd.id, nd.name ")
        .append(getFromClause()).append(" nd ")
        .append("WHERE nd.id IN ( ");
      
      boolean first = true;
      // Ids are joined with ", " and written as literals, so [4, 9] gives "WHERE nd.id IN ( 4, 9 )
      // ".
      for (Long id : nodeDefIds) {
         if (first) {
            first = false;
         } else {
            sb.append(", ");
         }
         
         sb.append(id.toString());
      }
      
      sb.append(" ) ");
      
      Query query = getEntityManager().createQuery(sb.toString());
      return buildNodeDefinitions(query.getResultList());
   }
   
   @Override
   public int getCountByName(String name)
   {
      Query query = getEntityManager().createNamedQuery("NodeDefinitionDTO.CountByName");
      query.setParameter("name", name);

      return ((Long) query.getSingleResult()).intValue();
   }
   
   /**
    * A native SQL statement that removes the TB_NODEDEFINITIONPARENTMAP rows for this definition
    * id; under JPA, executeUpdate needs an active transaction.
    */
   public void deleteNodeDefinitionReferences(long nodeDefId)
   {
      Query q = getEntityManager().createNativeQuery(
               "DELETE TB_NODEDEFINITIONPARENTMAP WHERE NODEDEFINITIONID= :nodeDefinitionId");
      q.setParameter("nodeDefinitionId", nodeDefId);
      q.executeUpdate();
   }

   /**
    * Maps each row by position. A row shorter than seven columns leaves the later fields unset,
    * and columns past index 6 are ignored. Every DTO gets a new ResourceType, even when the row
    * has no resource type columns, so getResourceType is never null here. A null result list gives
    * an empty list.
    */
   private List<NodeDefinitionDTO> buildNodeDefinitions(List<?> rawData)
   {       
      List<NodeDefinitionDTO> ndList = new ArrayList<NodeDefinitionDTO>();

      if (rawData == null) {
         return ndList;
      }
      
      for (Object o : rawData) {
         // Every row must be an Object[], which JPA returns only when a query selects more than
         // one item.
         Object[] row = (Object[])o;
          
         NodeDefinitionDTO nd = new NodeDefinitionDTO();
         nd.setResourceType(new ResourceType());
         
         for (int i = 0; i < row.length; ++i) {
            
            switch (i) {
            case 0:
                nd.setId((Long)row[0]);
                break;
                
            case 1:
                nd.setName((String)row[1]);
                break;
   
            case 2:
                NodeDefinitionType type = (NodeDefinitionType)row[2];
                nd.setType(type);
                break;
                
            case 3:
                nd.getResourceType().setId((Long)row[3]);
                break;

            case 4:
                nd.getResourceType().setName((String)row[4]);
                
                break;
                
            case 5:
                nd.getResourceType().setOutOfTheBox((Boolean)row[5]);
                break;
            
            case 6:               
                nd.setLock((ILock)row[6]);
                break;
          }          
         }
          
         ndList.add(nd);
      }
      
      return ndList;
   }   
   
   /**
    * Groups (definition id, message id) pairs into one set per definition, and duplicate pairs
    * collapse in the HashSet: rows (7,1), (7,2), (8,1) give {7: {1, 2}, 8: {1}}.
    */
   private Map<Long, Set<Long>> buildNodeDefMessageMapping(List<?> resultSet)
   {
      Map<Long, Set<Long>> data = new HashMap<Long, Set<Long>>();
      
      if (resultSet == null) {
         return data;
      }
      
      for (Object o : resultSet) {
         Object[] row = (Object[])o;
          
         Long nodeDefId = (Long)row[0];
         Long messageId = (Long)row[1];
         
         Set<Long> messages = data.get(nodeDefId);
         if (messages == null) {
            messages = new HashSet<Long>();
            data.put(nodeDefId, messages);
         }
         
         messages.add(messageId);
      }
      
      return data;
   }

   /**
    * Equal sizes together with every requested message id being present mean the two sets hold the
    * same ids.
    */
   private boolean isSameSetOfMessages(
                                       Set<Long> messageIds, 
                                       Set<Message> messageList)
   {
      if (messageIds.size() != messageList.size()) {
         return false;
      }
      
      for (Message message : messageList) {
         if (!messageIds.contains(message.getId())) {
            return false;
         }
      }
      
      return true;
   }
}
