package com.sysavio.watchpoint.studio.ui.actionconfig;

import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.jbpm.gd.common.model.GenericElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads action configuration xml.
 *
 */
class ActionConfigurationReader {
    private static final Logger logger = Logger.getLogger(ActionConfigurationReader.class);
    private static final String RESOURCE_NAME = "/ActionClasses.xml";
    /**
     * Selects the name attribute of every class element at any depth. Each non-blank value yields
     * one map entry.
     */
    private static final String ACTION_CLASSES_XPATH = "//class/@name";

    private IValidationService validationService;

    /**
     * Constructor.
     */
    public ActionConfigurationReader() {
        validationService = ValidationServiceFactory.createFactory().createValidationService();
    }

    /**
     * Read the action configuration xml and return a map of the Configurations contained within it.
     *
     * @return Map containing the Configurations where the fully qualified class name is the key and a corresponding ActionClassConfiguration object is the map value.
     * @throws ActionConfigurationException If an error occurs and the configuration cannot be read.
     */
    public Map<String, ActionClassConfiguration> read() throws ActionConfigurationException {
        Map<String, ActionClassConfiguration> ret = new HashMap<String, ActionClassConfiguration>();

        try {
            // The leading slash resolves the resource from the classpath root. A missing resource
            // or a parse error is reported through the catch below.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(this.getClass().getResourceAsStream(RESOURCE_NAME));
            XPath xPath = XPathFactory.newInstance().newXPath();

            // Loop through all Action Classes.
            NodeList actionClassNodeList = (NodeList)xPath.evaluate(ACTION_CLASSES_XPATH, doc, XPathConstants.NODESET);
            int actionClassCount = (actionClassNodeList != null) ? actionClassNodeList.getLength() : 0;
            for (int a = 0; a < actionClassCount; a++) {
                String className = actionClassNodeList.item(a).getNodeValue();

                // Blank names are skipped because they would produce an unusable map key.
                if ((className != null) && (className.trim().length() != 0)) { // Ensure the class name is not null (might not be possible via the XPath but just making sure it doesn't cause conditions below to evaluate incorrectly).

                    NodeList variableNodeList =
                        (NodeList)xPath.evaluate("//class[@name='" + className + "']/variable", doc, XPathConstants.NODESET);
                    List<ActionVariableConfiguration> variables = new ArrayList<ActionVariableConfiguration>();
                    List<String> variableNames = new ArrayList<String>();
                    int variableCount = (variableNodeList != null) ? variableNodeList.getLength() : 0;
                    // Loop through the variables defined for the current Action Class.
                    for (int b = 0; b < variableCount; b++) {
                        Node variableNode = variableNodeList.item(b);
                        if (variableNode instanceof Element) {
                            Element variableElement = (Element)variableNode;

                            // A missing name attribute yields an empty string, which is passed to
                            // the validator as the name.
                            String name = variableElement.getAttribute("name");
                            // Ensure that variable names are valid.
                            if (isInvalidVariableName(name)) {
                                String message = "The Action Class with name: " + className + " contains a variable with an invalid name: " + name
                                    + ", skipping variable.";
                                logger.warn(message);
                            } else if (variableNames.contains(name)) { // Ensure that variable names are unique.
                                String message = "The Action Class with name: " + className + " contains a more than one variable with name: "
                                    + name + ", skipping duplicate variables.";
                                logger.warn(message);
                            } else {
                                // True only for "true" in any letter case. A missing or other
                                // value makes the variable optional.
                                boolean required = Boolean.parseBoolean(variableElement.getAttribute("required"));
                                // An empty string, not null, when the attribute is absent.
                                String validationRule = variableElement.getAttribute("validationRule");
                                variables.add(new ActionVariableConfiguration(name, required, validationRule));
                            }
                        }
                    }
                    // Create the Action Class configuration.
                    ret.put(className, new ActionClassConfiguration(className, variables));
                }
            }

        } catch (Exception e) {
            // Any failure aborts the whole read, so no partial map is ever returned.
            throw new ActionConfigurationException("Failed to load Action Class configuration from file: " + RESOURCE_NAME, e);
        }

        return ret;
    }

    /**
     * Validate the variable name.
     *
     * @param variableName
     * @return true if the name is invalid, false otherwise.
     */
    private boolean isInvalidVariableName(String variableName) {
        // The name is wrapped in a GenericElement only to reuse the validation service's variable
        // name rules. Any returned message marks the name invalid.
        GenericElement element = new GenericElement();
        element.setName(variableName);

        List<?> messages = validationService.validateActionVariableName(element);

        if (messages != null && messages.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

}
