/*
 * Reads and updates workflow templates through named JPA queries on the entity manager of the
 * persistence context passed to the constructor, plus two native SQL deletes on template mapping
 * tables. findAll returns its query results as they come, while the current-version and node-usage
 * lookups get column rows and turn them into partly filled DTOs through buildTemplates.
 * Single-value lookups use getSingleResult, so each one expects exactly one matching row.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.lock.ILock;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

public class WorkflowTemplateDTOPDAO extends PersistenceDAO<WorkflowTemplateDTO, Long> implements WorkflowTemplateDTODAI
{
	public WorkflowTemplateDTOPDAO(JPAPersistenceContext context)
	{
		super(WorkflowTemplateDTO.class, context);
	}

	@SuppressWarnings("unchecked")
	public List<WorkflowTemplateDTO> findAll()
	{
		Query query = getEntityManager().createNamedQuery("WorkflowTemplateDTO.All");
		List<WorkflowTemplateDTO> results = query.getResultList();
		return results;
	}
	
	@SuppressWarnings("unchecked")
	public List<WorkflowTemplateDTO> findByCurrentVersion()
	{
		Query query = getEntityManager().createNamedQuery("WorkflowTemplateDTO.ByCurrentVersion");
		// The query yields Object[] rows rather than entities; buildTemplates maps each row to a
		// new DTO with only the selected columns set, so other fields keep their defaults.
		List<WorkflowTemplateDTO> results = buildTemplates((List<Object[]>) query.getResultList());
		
		return results;
	}

	@SuppressWarnings("unchecked")
	public List<WorkflowTemplateDTO> findByNodeDefinitionUsage(long nodeDefinitionId)
	{
		Query query = getEntityManager().createNamedQuery("WorkflowTemplateDTO.ByNodeDefinitionUsage");
		query.setParameter("nodeDefinitionId", nodeDefinitionId);
		List<WorkflowTemplateDTO> templates = buildTemplates((List<Object[]>) query.getResultList());
		return templates;
	}

	public WorkflowTemplateDTO findByName(String name)
	{
		WorkflowTemplateDTO dto = null;
		
		Query query = getEntityManager().createNamedQuery("WorkflowTemplateDTO.ByName");
		query.setParameter("name", name);
		// getSingleResult throws NoResultException when no template has this name and
		// NonUniqueResultException when several do, so a missing name surfaces as an exception
		// rather than a null return.
		dto = (WorkflowTemplateDTO)query.getSingleResult();
				
		return dto;
	}
	
	public Long getTemplateIdByName(String name)
	{
		Query query = getEntityManager().createNamedQuery("WorkflowTemplateDTO.IdByName");
		query.setParameter("name", name);
		
		Long id = (Long)query.getSingleResult();
		return id;
	}
	
	public Long getTemplateIdByNameForOldestVersion(String name)
	{
		Query query = getEntityManager().createNamedQuery("WorkflowTemplateDTO.IdByNameForOldestVersion");
		query.setParameter("name", name);
		
		Long id = (Long)query.getSingleResult();
		return id;
	}
	
	public Integer getCurrentVersionNumberByName(String name)
	{
		Query query = getEntityManager().createNamedQuery("WorkflowTemplateDTO.CurrentVersionByName");
		query.setParameter("name", name);
		
		Integer version = (Integer)query.getSingleResult();
		return version;
	}

	public int getCountByName(String name)
	{
		Query query = getEntityManager().createNamedQuery("WorkflowTemplateDTO.CountByName");
		query.setParameter("name", name);
		
		// The count arrives as a Long and is narrowed with intValue, so a count of 2,147,483,648
		// would wrap to -2,147,483,648.
		return ((Long)query.getSingleResult()).intValue();
	}
		
	public int getCountByNodeDefinitionUsage(long nodeDefinitionId)
	{
		Query query = getEntityManager().createNamedQuery("WorkflowTemplateDTO.CountByNodeDefinitionUsage");
		query.setParameter("nodeDefinitionId", nodeDefinitionId);
		
		return ((Long)query.getSingleResult()).intValue();
	}

	public int getCountByResourceGroupUsage(long resourceGroupId)
	{
		Query query = getEntityManager().createNamedQuery("WorkflowTemplateDTO.CountByResourceGroupUsage");
		query.setParameter("resourceGroupId", resourceGroupId);
		
		return ((Long)query.getSingleResult()).intValue();
	}
	
	public int setInactiveByName(String name)
	{
		Query query = getEntityManager().createNamedQuery("WorkflowTemplateDTO.Update.InactiveByName");
		query.setParameter("name", name);
		
		// Returns how many rows the bulk update changed, which is 0 when no template has this
		// name; the update goes straight to the database, so entities already loaded are not
		// changed by it.
		return query.executeUpdate();
	}

	public void deleteNodeDefinitionReferences(long nodeDefinitionId)
	{
		// Native SQL removes every mapping row for the node definition in one statement; as a bulk
		// statement it skips the persistence context, so entities already loaded are not updated
		// by it.
		Query query = getEntityManager().createNativeQuery("DELETE TB_NODEDEFINITIONTEMPLATEMAP WHERE NODEDEFINITIONID = :nodeDefinitionId");
		query.setParameter("nodeDefinitionId", nodeDefinitionId);
		query.executeUpdate();
	}
	
	public void deleteResourceGroupMap(String templateName)
	{
		// The subquery selects by name, so mappings are removed for every TB_TEMPLATE row with
		// that name, such as several versions, not just one.
		Query query = getEntityManager().createNativeQuery("DELETE TB_RESOURCEGROUPTEMPLATEMAP WHERE TEMPLATEID IN (SELECT TEMPLATEID FROM TB_TEMPLATE WHERE NAME = :templateName)");
		query.setParameter("templateName", templateName);
		query.executeUpdate();
	}

	/*
	 * Builds template DTOs from result rows; columns are id, name, exportable,
	 * version, dirty, lock and active, in that order.
	 */
	@SuppressWarnings("unchecked")
	private List<WorkflowTemplateDTO> buildTemplates(List<?> rows)
	{
		List<WorkflowTemplateDTO> templates = new ArrayList<WorkflowTemplateDTO>();
		
		// A null row list yields an empty list rather than null, so callers can iterate the result
		// without a check.
		if (rows != null)
		{
			for (Object[] row : (List<Object[]>)rows)
			{
				WorkflowTemplateDTO dto = new WorkflowTemplateDTO();
				
				// Looping over the row's own length means a row with fewer than seven columns
				// leaves the later fields unset, and any column past index 6 is ignored; a column
				// of the wrong type throws ClassCastException.
				for (int i=0; i<row.length; i++)
				{
					switch(i)
					{
						case 0: dto.setId((Long)row[0]); break;
						case 1: dto.setName((String)row[1]); break;
						case 2: dto.setExportable((Boolean)row[2]); break;
						case 3: dto.setVersion((Integer)row[3]); break;
						case 4: dto.setDirty((Boolean)row[4]); break;
						case 5: dto.setLock((ILock)row[5]); break;
						case 6: dto.setActive((Boolean)row[6]); break;
					}
				}
				
				templates.add(dto);
			}
			
			return templates;
		}
		else
		{
			return templates;
		}
	}
}
