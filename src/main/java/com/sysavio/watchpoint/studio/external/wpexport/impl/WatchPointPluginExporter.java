package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This base class defines the process flow required to export a WPT plugin consisting of
 * extension points and extensions for a single WatchPoint DTO.
 * 
 * It is assumed that each DTO type has its own plugin file, where subclasses are responsible
 * for providing the plugin ID, plugin version, plugin extension points and plugin extensions
 * to define the plugin within the JPF (Java Plugin Framework) XML document.
 * 
 * Note that this class provides the core steps required in exporting the plugin point and
 * extensions. It is possible that subclasses will need to override other methods from the
 * base class in order to customize the core process flow.
 */
public abstract class WatchPointPluginExporter<T extends IWatchPointDTO> implements IWatchPointDTOExporter<T> {

	/** Logger for this class and subclasses */
	private static final Logger logger = Logger.getLogger(WatchPointPluginExporter.class);
	
	/** The file name for the Plugin XML document */
	private static final String PLUGIN_FILE_NAME = "plugin.xml";
	
	/** Common exception message for file related exceptions */
	protected static final String GENERIC_EXCEPTION_MESSAGE = "Ensure that the export folder is accessible.";
	
	/** Forward slash String to be used for linking path components in XML files */
	protected static final String FILE_SEPARATOR = "/";
	
	
	
	/**
	 * The steps run in a fixed order. The folder is validated and possibly emptied before anything
	 * is built, and the document starts with only its plugin ID and version. Dependencies, runtime
	 * libraries and extensions are added next, and the document is written last, so plugin.xml
	 * appears only when every earlier step succeeded.
	 */
	@Override
	public Map<String, Object> export(T watchPointDTO, Map<String, Object> exportInputs) throws ExportFailureException {
		
		// ExportFailureException passes through unchanged so its specific message survives. Every
		// other exception, including a ClassCastException from a wrongly typed export input, is
		// wrapped in a generic ExportFailureException.
		try {
			
			// Get the output folder for the export
			//
			File pluginFolder = getPluginFolder(watchPointDTO, exportInputs);
			
			// Build the Plugin document for the WatchPoint DTO
			//
			Document document = buildPluginDocument(watchPointDTO, exportInputs);
			
			//
			// 1) plugin.xml file (i.e. the Plugin XML document)
			//    Note that at this point only the plugin and plugin identifier elements are in place.
			//
			
			// Add the dependencies required by the plugin
			//
			addPluginDependencies(watchPointDTO, exportInputs, document, pluginFolder);
			
			//
			// 2) lib, classes and resources folders for required plugin libraries, class and resource files
			//
			
			// Copy any required plugin libraries, classes or resources and add their
			// paths to the plugin document.
			//
			handleRuntimeLibraries(watchPointDTO, exportInputs, document, pluginFolder);
			
			//
			// 3) plugin extension points and extensions
			//    Note that this step will alter the plugin document, adding nodes to the tree.
			//
			
			// Add the extension points and extensions contained in the plugin
			//
			addPluginPointsAndExtensions(watchPointDTO, exportInputs, document, pluginFolder);
			
			//
			// 4) marshall the new plugin file to the target file.
			//
			
			// Write the Plugin document to the plugin.xml file
			//
			writePluginDocument(watchPointDTO, exportInputs, document, pluginFolder);
			
			// There are no defined outputs at this time. Everything was done successfully
			// if no ExportFailureException was thrown a the specific point of failure.
			//
			Map<String, Object> exportOutputs = new HashMap<String, Object>();
			// No outputs are defined, so callers always get an empty map on success.
			return exportOutputs;
			
		} catch (ExportFailureException efe) {
			
			// Rethrow ExportFailureException that may be thrown from the export steps above
			//
			throw efe;
			
		} catch (Exception e) {
			
			// Any exceptions caught along the way during the export process will
			// result in a generic ExportFailureException thrown.
			//
			throw new ExportFailureException("Failed to export the WatchPoint Plugin.", e);
		}
	}
	
	/**
	 * Get or create, if necessary, the plugin home folder to be used for the export process.
	 * 
	 * @param watchPointDTO DTO being exported
	 * @param exportInputs Collection of generic inputs required for export
	 * @return Folder where output of export should be written
	 * @throws ExportFailureException
	 */
	protected File getPluginFolder(T watchPointDTO, Map<String, Object> exportInputs) throws ExportFailureException {
		
		// Validate that the output folder path was provided
		//
		String outputFolderPath = (String) exportInputs.get("exportFolderPath");
		// exportFolderPath must be a String. Any other type fails with a ClassCastException, which
		// export wraps.
		if (outputFolderPath == null) {
			throw new ExportFailureException("No Output Folder provided for export of WatchPoint Plugin, property: " + "exportFolderPath" + " must be assigned with the value of an existing folder path" + "in the export inputs when exporting a WatchPoint plugin.");
		}
		
		// Validate that the output folder path is valid
		//
		File outputFolder = new File(outputFolderPath);
		String outputFolderAbsolutePath = outputFolder.getAbsolutePath();
		// A missing folder is created with its parents. The result of mkdirs is not checked here;
		// if creation failed, the isDirectory check below reports the path as not a folder.
		if (!outputFolder.exists()) {
			outputFolder.mkdirs();
		}
		
		// Validate that the specified path is a folder
		//
		if (!outputFolder.isDirectory()) {
			String message = "The specified output folder for export of WatchPoint Plugin is not a folder: " + outputFolderAbsolutePath;
			throw new ExportFailureException(message);
		}
		
		// Validate that the folder is empty, or if the folder is not empty that the contents
		// can be deleted by the export operation.
		//
		String[] children = outputFolder.list();
		// list returns null when the path cannot be read as a directory, and that case is treated
		// like an empty folder.
		if (children != null && children.length > 0) {
			
			// See if the export should continue if there is content in the folder
			// that needs to be deleted.
			//
			Object deleteFolderFlagValue = exportInputs.get("deleteFolderContents");
			// deleteFolderContents must be a Boolean when present. When absent it counts as false,
			// so a non-empty folder stops the export rather than being cleared.
			boolean deleteFolderContents = deleteFolderFlagValue != null ? ((Boolean) deleteFolderFlagValue).booleanValue() : false;
			if (deleteFolderContents == false) {
				String message = "The specified output folder for export of WatchPoint Plugin is not empty, delete the contents of this folder before exporting: " + outputFolderAbsolutePath;
				throw new ExportFailureException(message);
			}
			
			// Attempt to delete the contents of the folder
			//
			if (!FileUtil.deleteFolderContents(outputFolder, true)) {
				String message = "Failed to delete the contents of the specified output folder for export of WatchPoint Plugin: " + outputFolderAbsolutePath + ". " + GENERIC_EXCEPTION_MESSAGE;
				throw new ExportFailureException(message);
			}
		}
		
		// If we get this far, then all is well and we can consider this the plugin folder
		//
		return outputFolder;
	}
	
	/**
	 * Build the Plugin document for the subclass, using the provided plugin ID and version.
	 * 
	 * @param watchPointDTO DTO being exported
	 * @param exportInputs Collection of generic inputs required for export
	 * @return Plugin document for the export
	 * @throws ExportFailureException Failure to build the document
	 */
	protected Document buildPluginDocument(T watchPointDTO, Map<String, Object> exportInputs) throws ExportFailureException {
		
		// Build the plugin document
		//
		String pluginId = getPluginId(watchPointDTO, exportInputs);
		String pluginVersion = getPluginVersion(watchPointDTO, exportInputs);
		Document document = null;
		try {
			// ParserConfigurationException is wrapped here so callers only ever see
			// ExportFailureException.
			document = JPFExportUtil.createPluginDocument(pluginId, pluginVersion);
		} catch (ParserConfigurationException pce) {
			throw new ExportFailureException("Export failed, unable to build the plugin XML document.", pce);
		}
		
		return document;
	}
	
	/**
	 * Add any plugin dependencies that must be resolved for the plugin to function.
	 * The default implementation adds the core workflow plugin. Subclasses may override
	 * to add additional plugin dependencies if necessary.
	 * 
	 * @param watchPointDTO DTO being exported
	 * @param exportInputs Collection of generic inputs required for export
	 * @param document Plugin document being exported
	 * @param pluginFolder Folder representing the root of the plugin
	 */
	protected void addPluginDependencies(T watchPointDTO, Map<String, Object> exportInputs, Document document, File pluginFolder) {
		
		//
		// Add plugin dependencies
		//
		
		// For exports of WatchPoint DTOs, the only required plugin dependency is the
		// core workflow plugin.
		//
		JPFExportUtil.addPluginDependency(document, "com.sysavio.workflow");
	}
	
	/**
	 * Handle and copy any runtime libraries, classes or resources of the subclass to
	 * the plugin folder, and add their paths to the plugin document.
	 * 
	 * @param watchPointDTO DTO being exported
	 * @param exportInputs Collection of generic inputs required for export
	 * @param document Plugin document being exported
	 * @param pluginFolder Folder representing the root of the plugin
	 * @throws ExportFailureException Failed to handle the runtime libraries
	 */
	@SuppressWarnings("unchecked")
	protected void handleRuntimeLibraries(T watchPointDTO, Map<String, Object> exportInputs, Document document, File pluginFolder) throws ExportFailureException {
		
		// Create the lists for the JAR, Class and Resource files to be copied to the plugin
		// folder and to have their path's added to the plugin document. (If the same file is
		// copied to multiple target folders, its path will appear in each list required to
		// obtain the path element in the plugin document where it is located. Also, the
		// class and resource paths in the plugin document do NOT include the actual filename...
		// only the folder containing the file(s).)
		//
		List<String> allRequiredPaths = new ArrayList<String>();
		// JAR paths and the classes folder share one list, while resources get their own, because
		// addRuntimeLibraries takes the two separately.
		List<String> resourcePaths = new ArrayList<String>();
		
		// Get any JAR files from the inputs that need to be copied to the plugin and add
		// them to the list of required files and to the plugin document.
		//
		List<String> jarFiles = (List<String>) exportInputs.get("jarFilePathList");
		// JARs are listed one by one with their file name, e.g. "lib/a.jar", and each source must
		// be a regular file.
		copyRuntimeFiles(pluginFolder, "lib", jarFiles, allRequiredPaths, true);
		
		// Get any class files from the inputs that need to be copied to the plugin; only
		// the path of the classes folder is added to the list of required paths.
		//
		List<String> classFiles = (List<String>) exportInputs.get("classFilePathList");
		// Class sources may be files or folders, and only the folder path "classes/" is listed.
		// The classes and resources folders are created and listed even when their input lists are
		// empty or absent.
		copyRuntimeFiles(pluginFolder, "classes", classFiles, allRequiredPaths, false);
		
		// Get any resource files from the inputs that need to be copied to the plugin; only
		// the path of the resources folder is added to the list of resource paths.
		//
		List<String> resourceFiles = (List<String>) exportInputs.get("resourceFilePathList");
		copyRuntimeFiles(pluginFolder, "resources", resourceFiles, resourcePaths, false);
		
		// Add all the required libraries and resources to the plugin document.
		//
		JPFExportUtil.addRuntimeLibraries(document, allRequiredPaths, resourcePaths);
	}
	
	/**
	 * Write the provided Plugin document to the plugin.xml file contained in the plugin folder.
	 * 
	 * @param watchPointDTO DTO being exported
	 * @param exportInputs Collection of generic inputs required for export
	 * @param document Plugin document being exported
	 * @param pluginFolder Folder representing the root of the plugin
	 * @throws ExportFailureException Failure writing the document to the plugin.xml file
	 */
	protected void writePluginDocument(T watchPointDTO, Map<String, Object> exportInputs, Document document, File pluginFolder) throws ExportFailureException {
		
		String filePath = null;
		Writer writer = null;
		try {
			
			// Create the new plugin file in the plugin folder
			//
			File file = new File(pluginFolder, PLUGIN_FILE_NAME);
			filePath = file.getAbsolutePath();
			
			// Build the DOM Source required to write the document to file
			//
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// Not every TransformerFactory implementation recognises the "indent-number"
			// attribute. One that does not throws IllegalArgumentException, which the catch below
			// turns into an export failure.
			transformerFactory.setAttribute("indent-number", "4");
			Transformer transformer = transformerFactory.newTransformer();
			// The public and system identifiers declare the JPF plugin manifest DTD in the written
			// file.
			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//JPF//Java Plug-in Manifest 1.0");
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://jpf.sourceforge.net/plugin_1_0.dtd");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The writer encodes in UTF-8, which matches the transformer's default output
			// encoding, so the encoding declared in the XML header agrees with the bytes written.
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			DOMSource source = new DOMSource(document);
			StreamResult streamResult = new StreamResult(writer);
			
			// Write the DOM document source to the result file
			//
			transformer.transform(source, streamResult);
			writer.close();
			
		} catch (Exception e) {
			String message = "Failed to write the Plugin document to the file: " + filePath + ". " + GENERIC_EXCEPTION_MESSAGE;
			throw new ExportFailureException(message, e);
			
		} finally {
			
			// Close the related file stream(s)
			//
			try {
				
				// A failure to close here is only logged, so it does not hide an earlier export
				// failure.
				if (writer != null) {
					writer.close();
				}
				
			} catch (IOException ie) {
				String message = "Failed to close file stream after writing WatchPoint Plugin file: " + filePath;
				logger.warn(message, ie);
			}
		}
	}
	
	/**
	 * Return the folder containing all the libraries required by this plugin.
	 * (Note: This does not change any references to libraries in the plugin document,
	 * which must be added directly;    see addRuntimeLibraries in JPFExportUtil.)
	 * 
	 * @param pluginFolder Folder representing the root of the plugin
	 * @return Folder containing all the libraries required by this plugin,
	 * may not exist
	 */
	protected final File getPluginLibFolder(File pluginFolder) {
		// getLibraryFolder creates the folder when it is missing. The folder may still not exist
		// if creation fails.
		return getLibraryFolder(pluginFolder, "lib");
	}

	/**
	 * Return the folder containing all the classes required by this plugin.
	 * (Note: This does not change any references to classes in the plugin document,
	 * which must be added directly;    see addRuntimeLibraries in JPFExportUtil.)
	 * 
	 * @param pluginFolder Folder representing the root of the plugin
	 * @return Folder containing all the classes required by this plugin,
	 * may not exist
	 */
	protected final File getPluginClassesFolder(File pluginFolder) {
		return getLibraryFolder(pluginFolder, "classes");
	}

	/**
	 * Return the folder containing all the resources required by this plugin.
	 * (Note: This does not change any references to resources in the plugin document,
	 * which must be added directly;    see addRuntimeLibraries in JPFExportUtil.)
	 * 
	 * @param pluginFolder Folder representing the root of the plugin
	 * @return Folder containing all the resources required by this plugin,
	 * may not exist
	 */
	protected final File getPluginResourcesFolder(File pluginFolder) {
		return getLibraryFolder(pluginFolder, "resources");
	}

	/**
	 * Return the identifier to be used for the exported plugin.
	 * 
	 * @param watchPointDTO DTO being exported
	 * @param exportInputs Collection of generic inputs required for export
	 * @return Plugin ID to use in the exported plugin
	 */
	protected abstract String getPluginId(T watchPointDTO, Map<String, Object> exportInputs);
	
	/**
	 * Return the version of the exported plugin.
	 * 
	 * @param watchPointDTO DTO being exported
	 * @param exportInputs Collection of generic inputs required for export
	 * @return Plugin Version to use in the exported plugin
	 */
	protected abstract String getPluginVersion(T watchPointDTO, Map<String, Object> exportInputs);
	
	/**
	 * Add the plugin points and extensions required for the DTO type handled by the
	 * subclass. Note that other plugin activities such as handling the copy of
	 * required libraries to the plugin, are handled in this base class.
	 * 
	 * @param watchPointDTO DTO being exported
	 * @param exportInputs Collection of generic inputs required for export
	 * @param document Plugin document being exported
	 * @param pluginFolder Folder representing the root of the plugin
	 * @throws ExportFailureException Failed to handle the plugin points and extensions
	 */
	protected abstract void addPluginPointsAndExtensions(T watchPointDTO, Map<String, Object> exportInputs, Document document, File pluginFolder) throws ExportFailureException;
	
	/**
	 * Return the folder containing the libraries of the exported plugin.
	 * 
	 * @param pluginFolder Folder representing the root of the plugin
	 * @param libraryFolderName Name of the library folder to return
	 * @return Library folder for the exported plugin
	 */
	private File getLibraryFolder(File pluginFolder, String libraryFolderName) {
		
		// Create the library folder if necessary
		//
		String folderName = libraryFolderName == null ? "" : libraryFolderName.trim();
		// A null or blank name resolves to the plugin folder itself.
		File libraryFolder = folderName.length() > 0 ? new File(pluginFolder, folderName) : pluginFolder;
		// The result of mkdirs is ignored, so a folder that could not be created shows up later as
		// a copy failure.
		if (!libraryFolder.exists()) {
			libraryFolder.mkdirs();
		}
		
		return libraryFolder;
	}
	
	/**
	 * Copy the provided files to the plugin sub-folder of given name.
	 * 
	 * @param pluginFolder Root of the plugin folder
	 * @param subfolderName Name of the sub-folder in which to store the files
	 * @param filePaths List of String paths for the required export files
	 * @param requiredPaths List of String file paths required by the plugin
	 * @param addFileName Indicates whether the file name should be added to the each path
	 * @throws ExportFailureException Failed to copy the export files to the plugin folder
	 */
	private void copyRuntimeFiles(File pluginFolder, String subfolderName, List<String> filePaths, List<String> requiredPaths, boolean addFileName) throws ExportFailureException {
		
		// Ensure that there is a file paths list for folder "walking"
		//
		if (filePaths == null) {
			// A null list copies nothing. The subfolder is still created, and for folder-style
			// entries its path is still added.
			filePaths = new ArrayList<String>();
		}
		
		// Determine the root length of the plugin path
		//
		String pluginParentFolderPath = pluginFolder.getAbsolutePath();
		// rootLength counts the separator after the plugin folder so substrings start at the
		// relative part. Example: for "/out/p" the length is 6 and rootLength becomes 7, so
		// "/out/p/lib/a.jar" yields "lib/a.jar".
		int rootLength = pluginParentFolderPath.length();
		if (!pluginParentFolderPath.endsWith(File.separator)) {
			rootLength++;
		}
		
		// Get the subfolder to use for the copies; create it as necessary
		//
		File targetSubFolder = getLibraryFolder(pluginFolder, subfolderName);
		
		// Copy all the files to the plugin sub-folder, adding each required path as well
		//
		for (String filePath : filePaths) {
			
			// Get the file to add and its target
			//
			File file = new File(filePath);
			// The target keeps only the source's last name component, so two sources with the same
			// name map to the same target.
			File target = new File(targetSubFolder, file.getName());
			
			// Ensure that the file is indeed a file if we are told to add the file names to the plugin document
			//
			if (addFileName && !file.isFile()) {
				// Only file-name entries (JARs) must be regular files; class and resource sources
				// may be folders.
				throw new ExportFailureException("Failure when attempting to copy file: " + file.getAbsolutePath() + ", source is not a file.");
			}
			
			// Attempt the copy of the file or folder
			//
			if (!FileUtil.copyFileOrFolder(file, target, true)) {
				String message = "Failed to copy file/folder: " + file.getAbsolutePath() + " to location: " + target.getAbsolutePath() + " required for export of WatchPoint Plugin. " + GENERIC_EXCEPTION_MESSAGE;
				throw new ExportFailureException(message);
			}
			
			// Add the flagged paths to the plugin document
			//
			if (addFileName) {
				String requiredPath = target.getAbsolutePath().substring(rootLength);
				addJPFCompliantLibraryPath(requiredPath, requiredPaths);
			}
		}
		
		// If we are adding the file names, we are done... no need to calculate the path
		//
		if (addFileName) {
			return;
		}
		
		// Determine the relative path within the subfolder to which the path should be added
		//
		String targetPath = targetSubFolder.getAbsolutePath();
		// Example: with rootLength 7, "/out/p/classes" gives "classes", which then becomes
		// "classes/". If the subfolder is the plugin folder itself, the path is just the
		// separator.
		String targetRelativePath = rootLength >= targetPath.length() ? File.separator : targetPath.substring(rootLength);
		if (!targetRelativePath.endsWith(File.separator)) {
			targetRelativePath += File.separator;
		}
		
		// Add the path to the subfolder
		//
		addJPFCompliantLibraryPath(targetRelativePath, requiredPaths);
	}
	
	/**
	 * Add the provided library path to the list of library paths. The library path will be modified
	 * to use conform to the library path requirements of JPF (no back-slashes... only forward-slashes.)
	 * 
	 * @param path Library path to add to the list
	 * @param libraryPaths List of library paths required by this export
	 */
	private void addJPFCompliantLibraryPath(String path, List<String> libraryPaths) {
		
		if (path == null) {
			return;
		}
		
		// Replace any back-slash characters with the required forward-slash for JPF compliance
		//
		path = path.replaceAll("\\\\", FILE_SEPARATOR);
		
		// Even if there are duplicates, do not flood the token with the same path 
		//
		if (!libraryPaths.contains(path)) {
			libraryPaths.add(path);
		}
	}
}
