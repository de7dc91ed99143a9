package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.external.wpexport.WatchPointDTOExporterFactory;

/**
 * Default factory for handling the export from a Studio specific high-level system configuration entity bean (type 
 * def,profile, etc) to a corresponding WatchPoint configuration element that can be loaded by a WatchPoint system.
 */
public class DefaultExporterFactory extends WatchPointDTOExporterFactory {

    /**
     * Kept public with no arguments so the factory can be created from its class name.
     */
    public DefaultExporterFactory () {
        super();
    }

    @Override
    public <T extends IWatchPointDTO> IWatchPointDTOExporter<T> getExporter (Class<T> dtoClass) {
        IWatchPointDTOExporter<T> exporter = null;
        
        // Matching uses equals on the exact class, so a subclass of a supported DTO is rejected
        // rather than given its parent's exporter. Every call returns a new exporter instance.
        if (WorkflowTemplateDTO.class.equals(dtoClass)) {
            // Unchecked cast; it holds because this branch fixes T to the DTO type the exporter
            // handles.
            exporter = (IWatchPointDTOExporter<T>) new WorkflowTemplateFileExporter();
        } else if (ResourceType.class.equals(dtoClass)) {
            exporter = (IWatchPointDTOExporter<T>) new ResourceTypeExporter();
        } else if (ResourceGroup.class.equals(dtoClass)) {
            exporter = (IWatchPointDTOExporter<T>) new ResourceGroupExporter();            
        } else {            
            // A null dtoClass passes all three tests and ends here with a NullPointerException
            // from getName instead of this exception.
            throw new StudioRuntimeException("No WatchPointDTOExporter available for class: " + dtoClass.getName());                        
        }
        
        return exporter;
    }

}
