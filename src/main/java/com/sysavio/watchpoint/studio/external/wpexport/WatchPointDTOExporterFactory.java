package com.sysavio.watchpoint.studio.external.wpexport;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

/**
 * A factory used to create IWatchPointDTOExporter instances for available IWatchPointDTO implementations.  An instance
 * of this factory can be obtained by invoking the static WatchPointDTOExporterFactory.createFactory() method.
 * 
 * @see IWatchPointDTOExporter
 * @see IWatchPointDTO
 */
public abstract class WatchPointDTOExporterFactory {

    /**
     * Protected, so callers get instances through createFactory or a subclass such as the one
     * named by DEFAULT_FACTORY.
     */
    protected WatchPointDTOExporterFactory () {
        /* not invocable directly */
    }
    
    /**
     * The implementation is named by a string rather than a compile-time reference. Renaming or
     * moving DefaultExporterFactory without updating this value breaks createFactory at run time.
     */
    private static final String DEFAULT_FACTORY = "com.sysavio.watchpoint.studio.external.wpexport.impl.DefaultExporterFactory";

    /**
     * Creates and returns an instance of the a WatchPointDTO factory class.
     * 
     * @return A valid WatchPointDTOExporterFactory instance.
     * 
     * @see WatchPointDTOExporterFactory
     * @see IWatchPointDTOExporter
     */
    public static WatchPointDTOExporterFactory createFactory () {

        // The expected base type is passed along with the class name, so the named class has to
        // extend WatchPointDTOExporterFactory.
        return ClassLoaderUtil.createFactoryInstance(DEFAULT_FACTORY, WatchPointDTOExporterFactory.class);
    }


    /**
     * Gets the IWatchPointDTOExporter instance configured for the provided dtoClass.  If no such WatchPointDTOExporter
     * is configured, throws a StudioRuntimeException specifying that a corresponding WatchPointDTOExporter could not 
     * be found.
     * 
     * @return A IWatchPointDTOExporter implementation capable of exporting the provided class to a file based 
     * representation.
     * 
     * @throws StudioRuntimeException if no WatchPointDTOExporter that handles the given dtoClass could be found.
     */
    public abstract <T extends IWatchPointDTO> IWatchPointDTOExporter<T> getExporter (Class<T> dtoClass);
}
