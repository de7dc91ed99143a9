/*
 * Turns a ResourceGroup into a plugin by overriding the WatchPointPluginExporter hooks. The plugin
 * id and the extension id are the same string, the group name plus " Resource Group". The
 * extension carries one parameter for each non-blank group field. When the group has image bytes,
 * they are written to an images folder under the plugin's resources folder. The extension then
 * records the image's path relative to that folder.
 */
package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exports a ResourceGroup as a plugin declaring one extension of the "resourcegroup" point of
 * "com.sysavio.workflow". An image, when present, is written into the plugin's resources.
 */
public class ResourceGroupExporter extends WatchPointPluginExporter<ResourceGroup> {

    private static final String EXTENSION_ID_SUFFIX = " Resource Group";
    
    private static final String TASK_IMAGE_DIR = "images";
    private static final String DEFAULT_TASK_IMAGE_FILE_NAME = "taskImage";

    
    @Override
    protected String getPluginId (ResourceGroup dto, Map<String, Object> exportParameters) {
        // For example, the name "Printers" gives the id "Printers Resource Group".
        return dto.getName() + EXTENSION_ID_SUFFIX;
    }

    @Override
    protected String getPluginVersion (ResourceGroup dto, Map<String, Object> exportParameters) {
        return String.valueOf(dto.getVersion());
    }

    @Override
    protected void addPluginPointsAndExtensions (ResourceGroup dto, Map<String, Object> exportParameters, Document pluginDocument, 
            File pluginFolder) throws ExportFailureException {

        //add the resource group definition as an extension of the well known extension point
        Element extension = JPFExportUtil.addExtension(pluginDocument, dto.getName() + EXTENSION_ID_SUFFIX, 
                "com.sysavio.workflow", "resourcegroup");
        // Optional parameters are left out when their value is null or only whitespace, so the
        // extension carries only the fields that are set.
        if (isNotNullAndNotBlank(dto.getName())) {
            JPFExportUtil.addParameter(extension, "name", dto.getName());
        }
        if (dto.getResourceType() != null && isNotNullAndNotBlank(dto.getResourceType().getSystemId())) {
            JPFExportUtil.addParameter(extension, "systemId", dto.getResourceType().getSystemId());
        }
        if (isNotNullAndNotBlank(dto.getFunctionalType())) {
            JPFExportUtil.addParameter(extension, "functionalType", dto.getFunctionalType());
        }
        if (dto.getProtectionKey() != null && isNotNullAndNotBlank(dto.getProtectionKey().getName())) {
            JPFExportUtil.addParameter(extension, "accessLevel", dto.getProtectionKey().getName());
        }
        // Always written, as "true" or "false", because a boolean has no blank state.
        JPFExportUtil.addParameter(extension, "isInternallyAcquired", String.valueOf(dto.isInternallyAcquired()));
        if (isNotNullAndNotBlank(dto.getAllocationStrategyClassName())) {
            JPFExportUtil.addParameter(extension, "allocationStrategyClass", dto.getAllocationStrategyClassName());
        }
        
        //export the images
        if (dto.getImageContent() != null && dto.getImageContent().length > 0) {
            
            File exportDirectory = new File(getPluginResourcesFolder(pluginFolder), TASK_IMAGE_DIR);
            // The fallback name "taskImage" has no file extension.
            String filename = isNotNullAndNotBlank(dto.getImageFileName()) ? dto.getImageFileName() : 
                DEFAULT_TASK_IMAGE_FILE_NAME;
            File imageFile = new File(exportDirectory, filename);
            try {
                // The return value of mkdirs is ignored. If the folder cannot be created, opening
                // the stream throws, and the exception below reports it.
                exportDirectory.mkdirs();
                writeToFile(dto.getImageContent(), imageFile);
            } catch (IOException e) {
                // Export stops here, and the cause is kept. Parameters added above stay in the
                // document, but imagePath is not added.
                throw new ExportFailureException("IO Exception caught while exporting the image (writing image content "
                        + "to file). Ensure that the export folder is accessible.", e);
            }
            // The path is relative to the resources folder, for example "images/logo.png", on
            // every platform.
            JPFExportUtil.addParameter(extension, "imagePath", TASK_IMAGE_DIR + "/" + filename);  //use forward slashes
        }
    }
    
    private boolean isNotNullAndNotBlank (String someVal) {
        return (someVal != null && someVal.trim().length() > 0);
    }

    //write out the content
    private void writeToFile (byte[] content, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        // The finally block closes the stream even when the write fails. The IOException still
        // reaches the caller.
        try {
            fos.write(content);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
