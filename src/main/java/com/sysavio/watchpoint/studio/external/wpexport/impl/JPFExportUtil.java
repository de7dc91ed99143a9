package com.sysavio.watchpoint.studio.external.wpexport.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static utility methods for performing common routines used to populate an XML document based on the JPF plugin DTD
 * (http://jpf.sourceforge.net/plugin_1_0.dtd).  This is used to export plugins that are utilized by the WatchPoint
 * system.
 * 
 * This utility allows the calling code to assemble the document in almost any order of sequencing one pleases (as 
 * generally the case for XML documents) by calling various utility method which add a segment of the document and
 * implicit sub elements as necessary and referencing internal element recursively to append more content as 
 * necessary.
 */
public final class JPFExportUtil {
    
    /**
     * Library ids are the library type, this prefix and a two-digit counter, e.g.
     * "code_library_01" or "resources_library_02".
     */
    private static final String LIBRARY_ID_PREFIX = "_library_";
    
    /**
     * Parameter values larger than this size must be written to a value sub element rather than an attribute.
     */
    private static final int VALUE_ATTRIBUTE_SIZE_LIMIT = 300;
    
    /* prevent this class from being instantiated */
    private JPFExportUtil () {
        /* empty */
    }

    /**
     * Create a new document populated with the root plugin element and key plugin attributes (id and version).  No 
     * other plugin segments are populated by default and must be done through the other static methods.
     * 
     * @param pluginId The id to use for the plugin.
     * 
     * @param pluginVersion The version to assign for the plugin.
     * 
     * @return A new Document instance representing the XML document.
     * 
     * @throws ParserConfigurationException If there is an error while creating an implementation of the API to create a 
     * document.
     */
    public static Document createPluginDocument (String pluginId, String pluginVersion) throws ParserConfigurationException {

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setNamespaceAware(true);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        
        DOMImplementation domImplementation = documentBuilder.getDOMImplementation();
        DocumentType documentType = domImplementation.createDocumentType(
                JPFConstants.ELEM_PLUGIN, JPFConstants.DOCTYPE_PUBLIC_ID, JPFConstants.DOCTYPE_SYSTEM_ID);
        // The doctype is attached at creation so the serialized document refers to the JPF plugin
        // DTD.
        Document document = domImplementation.createDocument("", JPFConstants.ELEM_PLUGIN, documentType);
        Element root = document.getDocumentElement();
        
        // populate required plugin attributes
        root.setAttribute(JPFConstants.ATTR_PLUGIN_ID, pluginId);
        root.setAttribute(JPFConstants.ATTR_PLUGIN_VERSION, pluginVersion);
        
        return document;        
    }

    /**
     * Add a plugin dependency to the requires element where it exist, and if not used as a template for creation of the
     * requires node relative to the other child nodes allowed as children of the root plugin node in the schema
     * (DTD).
     * 
     * @param document The document to place the plugin dependency into.  If the document currently has an 
     * existing requires element, this element will be used to populate the plugin-id.  If the document has no
     * element yet, it will be created and placed as a child element of the root plugin element before any of the
     * runtime, extension-point and extension elements.
     * 
     * @param pluginId The plugin ID value to add to the list of import elements. 
     * 
     * @throws IllegalArgumentException if the pluginId param is null or blank.
     */
    public static final void addPluginDependency (Document document, String pluginId) {

        // The check uses trim, so an all-whitespace id such as "  " is rejected too.
        if (pluginId == null || pluginId.trim().length() == 0) {
            throw new IllegalArgumentException("The Plugin ID specified as a dependent cannot be null or blank.");
        }
        
        // The DTD orders the plugin children as requires, runtime, extension-point, extension. A
        // new requires element therefore goes before any of the last three.
        Element requiresElement = findOrCreateElement(JPFConstants.ELEM_REQUIRES, document.getDocumentElement(), 
                Arrays.asList(JPFConstants.ELEM_RUNTIME, JPFConstants.ELEM_EXTENSION_POINT, JPFConstants.ELEM_EXTENSION));
        
        // if it already exist, don't need to add it
        NodeList children = requiresElement.getChildNodes();
        // Duplicates are skipped: an import with the same plugin-id adds nothing. The comparison
        // is exact and case-sensitive.
        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                // Whitespace text and comment nodes sit between elements and carry no plugin-id.
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element childElement = (Element) child;
                String nodeName = child.getNodeName();
                String childPluginId = childElement.getAttribute(JPFConstants.ATTR_IMPORT_PLUGIN_ID);
                if (JPFConstants.ELEM_IMPORT.equals(nodeName) && pluginId.equals(childPluginId)) {
                    // the dependency has already been added
                    return;
                }
            }
        }
        
        Element importElement = document.createElement(JPFConstants.ELEM_IMPORT);
        importElement.setAttribute(JPFConstants.ATTR_IMPORT_PLUGIN_ID, pluginId);
        requiresElement.appendChild(importElement);
    }
    
    /**
     * Add code and resources (and appropriate library elements indicating what type of library it is) to the document.
     * 
     * @param document The document to add the runtime libraries to.
     * 
     * @param codeLibraries A list of strings (path and name of jar library files (and/or classes folder) that contain 
     * java code) relative to the plugin package that can be utilized by the plugin. If this is not a list of at least
     * one value, it is assumed that this plugin has no such code.
     * 
     * @param resourceLibraries A list of resource files and/or paths that can be utilized by the plugin.  If both 
     * lists are null or zero sized then no runtime element is added to the document.  If the runtime element already
     * exists in the document, these new file references are added to the end of the runtime element and appropriate
     * id, type and path attributes are added to all.
     */
    public static final void addRuntimeLibraries (Document document, List<String> codeLibraries, 
            List<String> resourceLibraries) {

        // A null list is treated as empty, so callers may pass null for either kind.
        if (codeLibraries == null) {
            codeLibraries = new ArrayList<String>();
        }
        if (resourceLibraries == null) {
            resourceLibraries = new ArrayList<String>();
        }
        // With nothing to add, no empty runtime element is created.
        if ((codeLibraries.size() + resourceLibraries.size()) == 0) {
            return;
        }
        
        // Runtime must precede extension-point and extension, but it follows any requires element
        // already present.
        Element runtimeElement = findOrCreateElement(JPFConstants.ELEM_RUNTIME, document.getDocumentElement(), 
                Arrays.asList(JPFConstants.ELEM_EXTENSION_POINT, JPFConstants.ELEM_EXTENSION));

        // loop through children and create map of existing library elements by library IDs
        Map<String, String> libraryIdPathMap = new HashMap<String, String>();        
        // Existing library ids are collected so new ids don't collide with them. Only the keys are
        // consulted.
        NodeList children = runtimeElement.getChildNodes();
        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() != Node.ELEMENT_NODE || 
                        !JPFConstants.ELEM_LIBRARY.equals(child.getNodeName())) {
                    continue;
                }
                Element childElement = (Element) child;
                libraryIdPathMap.put(childElement.getAttribute(JPFConstants.ATTR_LIBRARY_ID), 
                        childElement.getAttribute(JPFConstants.ATTR_LIBRARY_PATH));
            }
        }        
        
        //interate over code and resource library paths and add to runtime element
        addLibraries(runtimeElement, codeLibraries, JPFConstants.VALUE_LIBRARY_TYPE_CODE, libraryIdPathMap);
        // Code libraries are always written before resource libraries. Each call restarts its
        // counter at 01; the ids stay distinct because the type part differs.
        addLibraries(runtimeElement, resourceLibraries, JPFConstants.VALUE_LIBRARY_TYPE_RESOURCE, libraryIdPathMap);
    }

    /**
     * Add an extension element to the end of the provided document.
     */
    public static Element addExtension (Document document, String extensionId, String pluginId, String pointId) {
        
        // Appending at the end keeps DTD order, because requires and runtime elements created
        // later are inserted before any extension.
        Element extension = document.createElement(JPFConstants.ELEM_EXTENSION);
        extension.setAttribute(JPFConstants.ATTR_EXTENSION_ID, extensionId);
        extension.setAttribute(JPFConstants.ATTR_EXTENSION_PLUGIN_ID, pluginId);
        extension.setAttribute(JPFConstants.ATTR_EXTENSION_PLUGIN_POINT_ID, pointId);
        document.getDocumentElement().appendChild(extension);
        
        return extension;
    }

    /**
     * Add a parameter to the provided parent element (a recursive method, this parent element can be any element in the 
     * tree).  The param will specified as a single value (or no value) and not be used as a container for multiple 
     * values.
     * 
     * @param parent The parent element in the tree to add this parameter element to.
     * 
     * @param parameterId The id for this new parameter element.
     * 
     * @return The parameter element instance that was created.  If it needs to have sub value elements (or adding values
     * to this element after creation of more content than what was originally anticipated), a reference to a
     * parameter element can be used as the parent element itself so that additional parameter content can be recursively
     * added by calling the appropriate addParameter() method.
     */
    public static Element addParameter (Element parent, String parameterId) {

        // With no value, the parameter carries only its id and can serve as the parent of nested
        // parameters.
        return addParameter(parent, parameterId, null);
    }

    /**
     * Add a parameter to the provided parent element (a recursive method, this parent element can be any element in the
     * tree).  The param will specified as a single value (or no value) and not be used as a container for multiple
     * values.
     *
     * @param parent The parent element in the tree to add this parameter element to.
     *
     * @param parameterId The id for this new parameter element.
     *
     * @param parameterValue The value data to assign this parameter.  If this value requires a value node, it is 
     * written as the text of a value sub element, otherwise as the value attribute.
     * 
     * @return The parameter element instance that was created.  If it needs to have sub value elements (or adding values
     * to this element after creation of more content than what was originally anticipated), a reference to a
     * parameter element can be used as the parent element itself so that additional parameter content can be recursively
     * added by calling the appropriate addParameter() method.
     */
    public static Element addParameter (Element parent, String parameterId, String parameterValue) {
        
        Document parentDocument = parent.getOwnerDocument();
        Element paramElement = parentDocument.createElement(JPFConstants.ELEM_PARAMETER);
        paramElement.setAttribute(JPFConstants.ATTR_PARAMETER_ID, parameterId);
        // Long or multi-line values go into a value child element; short single-line values go
        // into the value attribute.
        if (requiresValueElement(parameterValue)) {

            Element valueElement = parentDocument.createElement(JPFConstants.ELEM_VALUE);
            // Platform line separators are normalized to "\n", so on Windows "a\r\nb" is written
            // as "a\nb".
            valueElement.setTextContent(parameterValue.replace(System.getProperty("line.separator"), "\n"));
            paramElement.appendChild(valueElement);
        } else if (parameterValue != null) {
            paramElement.setAttribute(JPFConstants.ATTR_PARAMETER_VALUE, parameterValue);
        }
        parent.appendChild(paramElement);
        
        return paramElement;
    }

    /**
     * Determine if the provided parameterValue requires usage of a value sub element.  This is determined by one of the
     * following rules:<ol><li>If size exceeds limit</li> <li>If the value contains an platform specific line separator
     * <li>If the value contains a line feed (\n) character</li></ol> 
     * 
     * @param parameterValue The parameter value.
     * 
     * @return True if this parameter value requires usage of a value subelement.
     */
    private static boolean requiresValueElement (String parameterValue) {
        
        // Null means no value at all, neither attribute nor child.
        if (parameterValue == null) {
            return false;
        } else if ((parameterValue.length() <= VALUE_ATTRIBUTE_SIZE_LIMIT) && 
                !parameterValue.contains(System.getProperty("line.separator")) && 
                !parameterValue.contains("\n")) {
            // Attribute form is used only for values up to 300 characters with no line break: 300
            // characters fit, 301 need a value element.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Finds the first element identified by elementName under the parentElement.  If no such element exists, a new one
     * will be created (as a child element of parentElement) and placed before the first child element whose name is
     * in the given list of element names.  The reference to the located or newly created element is returned.
     * 
     * @param elementName The name of the element to find or create.
     * 
     * @param parentElement The parent element in which to find the target element or creation.
     * 
     * @param preReqElementNames The list of element names that should appear after the created element.  If null
     * or zero length, the element will be created after the last child element.
     * 
     * @return The element identified by elementName under parentElement (includes newly created elements).
     */
    private static Element findOrCreateElement (String elementName, Element parentElement, List<String> preReqElementNames) {

        // use list of existing children elements if possible
        NodeList existingElements = parentElement.getElementsByTagName(elementName);
        // getElementsByTagName searches all descendants in document order, not only direct
        // children. The first match anywhere under the parent is reused.
        Element resultElement = null;
        if (existingElements == null || existingElements.getLength() == 0) {

            // create the element and insert it in appropriate place
            resultElement = parentElement.getOwnerDocument().createElement(elementName);
            // Starting at the first child means the new element goes first when the first child
            // element is already a prerequisite.
            Node refNode = parentElement.getFirstChild();
            
            // place the new element in accordance with the spec
            NodeList children = parentElement.getChildNodes();
            if (children != null) {
                
                // Null is treated as an empty list, so no child stops the scan and the element
                // lands after the last child element.
                if (preReqElementNames == null) {
                    preReqElementNames = new ArrayList<String>();
                }

                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    if (child.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    // The scan stops at the first listed element; non-listed elements after it are
                    // not considered.
                    if (preReqElementNames.contains(child.getNodeName())) {

                        // current child must come after the new element
                        break;
                    } else {

                        // keep moving past elements that may precede the new element
                        refNode = child.getNextSibling();
                    }
                }
            }

            // A null reference node, for no children or no listed element, makes insertBefore
            // append at the end, as in DOM.
            parentElement.insertBefore(resultElement, refNode);
        } else {
            resultElement = (Element) existingElements.item(0);
        }
        
        return resultElement;
    }

    // loops through each entry in paths and adds a library element with the path attribute, an id built from the
    // prefix and the prefix as the type attribute.  prefix and path list must NOT be null
    private static void addLibraries (Element parentElement, List<String> paths, String prefix, 
            Map<String, String> existingIdPathMap) {

        // The counter is shared by every path in this call, so ids within one call never repeat.
        int nextIdSufixInt = 1;
        
        for (String path : paths) {

            Element newLibraryElement = parentElement.getOwnerDocument().createElement(JPFConstants.ELEM_LIBRARY);
            
            // create an id not used by the existing library elements and use that for library element's id attribute
            String idBase = prefix + LIBRARY_ID_PREFIX;
            String nextId = null;
            do {
                String idSuffix = Integer.toString(nextIdSufixInt++);
                // Suffixes are padded to two digits: 1 becomes "01", 10 stays "10", 100 becomes
                // "100".
                if (idSuffix.length() == 1) {
                    idSuffix = "0" + idSuffix;
                }
                nextId = idBase + idSuffix;
            } while (existingIdPathMap.containsKey(nextId));

            // Paths are not compared with existing ones; the same path given twice yields two
            // library elements.
            newLibraryElement.setAttribute(JPFConstants.ATTR_LIBRARY_PATH, path);
            newLibraryElement.setAttribute(JPFConstants.ATTR_LIBRARY_ID, nextId);
            // The prefix doubles as the library type, so it must be one of the JPF library type
            // values.
            newLibraryElement.setAttribute(JPFConstants.ATTR_LIBRARY_TYPE, prefix);
            parentElement.appendChild(newLibraryElement);
        }        
    }
}
