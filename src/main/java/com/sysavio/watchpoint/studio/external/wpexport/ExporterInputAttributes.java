package com.sysavio.watchpoint.studio.external.wpexport;

/**
 * A static utility grouping of attribute key strings.  Use the string value provided here as an attribute in the Map 
 * object that is passed in to IWatchPointDTOExporter.export() method.
 * 
 *  @see IWatchPointDTOExporter#export(com.sysavio.watchpoint.studio.dto.IWatchPointDTO, java.util.Map)
 */
public final class ExporterInputAttributes {

    /**
     * An exporter implementation should export the WatchPoint plugin file(s) (if any) to this path.
     */
    public static final String EXPORT_FILE_PATH = "exportFilePath";

    /**
     * An exporter implementation should export the WatchPoint plugin files to this location  (if any) as a folder 
     * containing multiple files.  This attribute, in contrast to the EXPORT_FILE_PATH, indicates that multiple 
     * plugin files should be exported.
     */
    public static final String EXPORT_FOLDER_PATH = "exportFolderPath";

    /**
     * If set to true all contents of the folder pointed to by EXPORT_FOLDER_PATH will be deleted before performing 
     * the export.  If set to false, no content will be cleared out, instead exported contents will simply overwrite
     * any duplicate content.
     */
    public static final String DELETE_FOLDER_CONTENTS = "deleteFolderContents";
    
    /**
     * An exporter may need to reference files from the/a running WatchPoint system.  For WP system file paths
     * exported within a Plugin, there may need to be a corresponding mapping file that maps the paths that can be
     * utilized within the plugin archive.  The mapping will typically consist of the system file paths being mapped
     * to full class names and then assigned a plugin archive friendly path to give the class resides so that it can 
     * be reference within the exported plugin.
     */
    public static final String PLUGIN_JAR_FILE_PATHS = "jarFilePathList"; 

    /**
     * An exporter may need to reference files from the/a running WatchPoint system.  For WP system file paths
     * exported within a Plugin, there may need to be a corresponding mapping file that maps the paths that can be
     * utilized within the plugin archive.  The mapping will typically consist of the system file paths being mapped
     * to full class names and then assigned a plugin archive friendly path to give the class resides so that it can 
     * be reference within the exported plugin.
     */    
    public static final String PLUGIN_CLASSES_FILE_PATHS = "classFilePathList";

    /**
     * An exporter may need to reference files from the/a running WatchPoint system.  For WP system file paths
     * exported within a Plugin, there may need to be a corresponding mapping file that maps the paths that can be
     * utilized within the plugin archive.  The mapping will typically consist of the system file paths being mapped
     * to name a source (a resource folder or a file) and then assigned a plugin archive friendly path to give this
     * source resides so that it can be reference within the exported plugin.
     */    
    public static final String PLUGIN_RESOURCE_FILE_PATHS = "resourceFilePathList";

    /**
     * Private, so this class only holds map keys. Exporters look entries up by these string
     * values, not by the constant names: PLUGIN_JAR_FILE_PATHS is stored under "jarFilePathList".
     * A caller that writes the literal key directly must match it exactly. A misspelled key finds
     * no entry, and Map.get returns null for it.
     */
    private ExporterInputAttributes() {
        /* ensure that this class is not instantiable */
    }
}
