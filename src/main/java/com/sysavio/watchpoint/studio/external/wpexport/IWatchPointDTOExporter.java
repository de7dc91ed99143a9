package com.sysavio.watchpoint.studio.external.wpexport;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;

import java.util.Map;

/**
 * A component capable of exporting the WatchPoint system configuration represented by an IWatchPointDTO to a file based
 * representation (ie. plugin) that can be included in a WatchPoint deployment.
 * 
 * <b>Note: </b>The generic type for the abstract class must be a class that implements the tag interface
 * IWatchPointDTO.  This interface identifies the classes that can serve as a DTO for a configured portion of the 
 * WatchPoint cloud as a whole.
 * 
 * @see IWatchPointDTO
 */
public interface IWatchPointDTOExporter<T extends IWatchPointDTO> {

    /**
     * Export the WatchPoint cloud configuration (or portion thereof) contained within the dto object.  This export 
     * operates on high level/root configuration element (i.e. a workflow template, type definition, etc) and at minimum 
     * will export all sub elements (i.e. step for a workflow template, etc).
     * 
     * @param dto The watchpoint configuration data transfer object.  This object represents a top level/root 
     * configuration element.  The exact type of DTO supported will depend on the implementation.  It must be cast to 
     * the supported type before performing any export operations on it.
     * @param exportParameters A collection of key value pairs that provides inputs and outputs to this export method.
     * 
     * @return A collection of outputs key value pairs as a result of performing the export operation.  At a minimum, 
     * these output parameters will contain information originally provided as inputs to the exporter.  These parameters
     * can be re-utilized on a subsequent operation without changing any values.
     */
    public Map<String, Object> export (T dto, Map<String, Object> exportParameters) throws ExportFailureException;
}
