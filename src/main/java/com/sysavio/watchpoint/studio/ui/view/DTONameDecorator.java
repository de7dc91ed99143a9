/*
 * Wraps one WatchPoint DTO and reports its display name and a fixed type label by checking its
 * concrete class. The validation label provider uses it for the name and type columns of messages
 * whose element is a DTO.
 */
package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;

/**
 * Provides name and type labels for the different DTO types.
 *
 * 
 */
public class DTONameDecorator {

	IWatchPointDTO dto;
	
	/**
	 * @param dto
	 */
	public DTONameDecorator(IWatchPointDTO dto) {
		this.dto = dto;
	}
	
	/**
	 * @return The name of this resource type.
	 */
	public String getName() {

		// Checks run in this order and the first matching class wins; any other DTO, or a null
		// dto, gives null.
		if (dto instanceof WorkflowTemplateDTO) {
			return ((WorkflowTemplateDTO) dto).getName();
			
		} else if (dto instanceof NodeDefinitionDTO) {
			return ((NodeDefinitionDTO) dto).getName();

		} else if (dto instanceof ResourceType) {
			return ((ResourceType) dto).getName();

		} else if (dto instanceof ResourceGroup) {
			return ((ResourceGroup) dto).getName();
		}

		return null;		
	}
	
	
	/**
	 * @return The type name of this resource.
	 */
	public String getType() {
		
		// Labels are fixed strings per class; for example, a WorkflowTemplateDTO shows as
		// Template, and unmatched types return null.
		if (dto instanceof WorkflowTemplateDTO) {
			return "Template";
			
		} else if (dto instanceof NodeDefinitionDTO) {
			return "NodeDefinitionDTO";

		} else if (dto instanceof ResourceType) {
			return "ResourceType";

		} else if (dto instanceof ResourceGroup) {
			return "ResourceGroup";			
		}

		return null;		
	}
}
