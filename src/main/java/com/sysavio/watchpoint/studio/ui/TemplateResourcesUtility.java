package com.sysavio.watchpoint.studio.ui;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.util.CoreUtility;

/**
 * Utility for managing temporary template resources.
 */
public class TemplateResourcesUtility {

    private static final String WATCH_POINT_TEMP_PROJECT = "WatchPointTempProject";
    private static final String TEMP_GPD_FILE = "gpd.xml";
    private static final String TEMPLATE_FOLDER = "TempTemplates";
    private static final String NODE_DEFINITION_FOLDER = "TempNodeDefinitions";
    private static final String TEMP_TEMPLATE_FILE = "processdefinition.xml";
    private static final String TEMP_NODE_DEFINITION_FILE = "nodedefinition.xml";
    /**
     * Stays null until the first template or node definition file is written. The gpd getters rely
     * on this to return null instead of reading from a project that does not exist yet.
     */
    private static IJavaProject PROJECT = null;

    /**
     * Create a file handle to a temporary template file
     * @param processDefinitionXml the process definition of the template as a string
     * @param gpdXml the xml for the template graph
     * @return handle to a temporary file containing a template definition
     */
    public static IFile createTemplateFile(String processDefinitionXml, String gpdXml) {
        return createTempFiles(TEMPLATE_FOLDER, TEMP_TEMPLATE_FILE, processDefinitionXml, TEMP_GPD_FILE, gpdXml);
    }

    /**
     * Create a file handle to a temporary node definition file
     * @param processDefinitionXml the node definition as a string
     * @param gpdXml the xml for the node definition graph
     * @return handle to a temporary file containing a node definition definition
     */
    public static IFile createNodeDefinitionFile(String processDefinitionXml, String gpdXml) {
        return createTempFiles(NODE_DEFINITION_FOLDER, TEMP_NODE_DEFINITION_FILE, processDefinitionXml, TEMP_GPD_FILE, gpdXml);
    }

    /**
     * Get the graph data for the temporary template file as xml
     * @return xml
     */
    public static String getTemplateGpdXml() {
        // Nothing has been written this session, so there is no gpd file to read.
        if (PROJECT == null) {
            return null;
        }
        return getGpdXml(TEMPLATE_FOLDER);
    }

    /**
     * Get the graph data for the temporary node definition file as xml
     * @return xml
     */
    public static String getNodeDefinitionGpdXml() {
        if (PROJECT == null) {
            return null;
        }
        return getGpdXml(NODE_DEFINITION_FOLDER);
    }

    /**
     * Get the graph data as xml
     * @param folder the temporary folder holding the gpd file
     * @return xml
     */
    private static String getGpdXml(String folder) {
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(
                new org.eclipse.core.runtime.Path(PROJECT.getPath() + "//" +
                        folder + "//" + TEMP_GPD_FILE));
        BufferedReader reader = null;
        try {
            reader =
                    new BufferedReader(new InputStreamReader(file.getContents(), StandardCharsets.UTF_8));
            String xmlString = "";
            StringBuffer stringBuffer = new StringBuffer();
            // Every line is re-terminated with the platform line separator. The result therefore
            // always ends with one, and its line endings may differ from the text that was
            // written.
            while ((xmlString = reader.readLine()) != null) {
                stringBuffer.append(xmlString).append(System.getProperty("line.separator"));
            }
            return stringBuffer.toString();
        } catch (IOException e) {
            throw new UIException("Could not read from gpd file.", e);
        } catch (CoreException e) {
            throw new UIException("Could not open gpd file.", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Nothing more can be done once the content has been read or has failed.
                }
            }
        }
    }

    /**
     * Create (or reuse) the temporary project and write the xml data as resources.
     * @param folder folder within the temporary project
     * @param file name of the definition file
     * @param xml xml data defining the template resources
     * @param gpdFile name of the graph file
     * @param gpdXml xml data defining the template graph resources
     * @return file handle to the temporary template process definition
     */
    private static IFile createTempFiles(String folder, String file, String xml,
            String gpdFile, String gpdXml) {
        IFile iFile = null;
        try {
            // Runs on every write so the project, both folders and the Java nature are restored if
            // any were deleted. It also reassigns PROJECT.
            PROJECT = createJavaProject(WATCH_POINT_TEMP_PROJECT);
            iFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                    new org.eclipse.core.runtime.Path(PROJECT.getPath() + "//" + folder + "//" + file));
            // Existing files are overwritten with force set and no local history, so repeated
            // calls replace the previous content instead of failing.
            if (iFile.exists()) {
                iFile.setContents(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                        true, false, null);
            } else {
                iFile.create(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true, null);
            }

            // The gpd file sits in the same folder as the definition file, so templates and node
            // definitions each keep their own gpd.xml.
            IFile gpdIFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                    new org.eclipse.core.runtime.Path(PROJECT.getPath() + "//" + folder + "//" + gpdFile));
            if (gpdIFile.exists()) {
                gpdIFile.setContents(new ByteArrayInputStream(gpdXml.getBytes(StandardCharsets.UTF_8)),
                        true, false, null);
            } else {
                gpdIFile.create(new ByteArrayInputStream(gpdXml.getBytes(StandardCharsets.UTF_8)), true, null);
            }
        } catch (CoreException e) {
            throw new UIException("Could not write temporary template files.", e);
        }

        // On a CoreException an unchecked UIException is thrown. Otherwise the result is the
        // handle.
        return iFile;
    }

    /**
     * Creates (or opens) a Java project containing the temporary template and node definition folders
     */
    private static IJavaProject createJavaProject(String projectName) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        if (!project.exists()) {
            project.create(null);
        } else {
            // An existing project is refreshed so the exists() checks here and in createTempFiles
            // reflect changes made outside the workspace.
            project.refreshLocal(IResource.DEPTH_INFINITE, null);
        }

        // A newly created or closed project must be open before folders can be created or its
        // natures queried.
        if (!project.isOpen()) {
            project.open(null);
        }

        IFolder iFolder = project.getFolder(TEMPLATE_FOLDER);
        if (!iFolder.exists()) {
            CoreUtility.createFolder(iFolder, false, true, null);
        }

        iFolder = project.getFolder(NODE_DEFINITION_FOLDER);
        if (!iFolder.exists()) {
            CoreUtility.createFolder(iFolder, false, true, null);
        }
        // The nature is added only when missing, because addNatureToProject appends without
        // checking for duplicates.
        if (!project.hasNature(JavaCore.NATURE_ID)) {
            addNatureToProject(project, JavaCore.NATURE_ID, null);
        }

        IJavaProject javaProject = null;
        try {
            javaProject = JavaCore.create(project);
            javaProject.open(null);
        } catch (Exception e) {
            // Any failure wrapping or opening the Java project surfaces as an unchecked exception,
            // not a CoreException.
            throw new IllegalStateException("error de project java : " + e);
        }
        return javaProject;
    }

    /**
     * Add a nature to the project
     */
    private static void addNatureToProject(IProject p, String natureId,
            IProgressMonitor monitor) throws CoreException {
        IProjectDescription description = p.getDescription();
        String[] prevNatures = description.getNatureIds();
        // Copies the existing natures and appends the new one, e.g. [a, b] becomes [a, b,
        // natureId]. Nothing changes until setDescription is called.
        String[] newNatures = new String[prevNatures.length + 1];
        System.arraycopy(prevNatures, 0, newNatures, 0, prevNatures.length);
        newNatures[prevNatures.length] = natureId;
        description.setNatureIds(newNatures);
        p.setDescription(description, monitor);
    }

}
