package com.sysavio.watchpoint.studio.ui.actionconfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Manages loading of ActionClasses.xml in order to make the configuration available in an
 * efficient and easy to retrieve manner.
 *
 */
public final class ActionConfigurationManager {
    private static final Logger logger = Logger.getLogger(ActionConfigurationManager.class);
    /**
     * Created eagerly when the class loads, so the configuration file is read once. A failed read
     * is not retried and leaves the manager empty.
     */
    private static ActionConfigurationManager instance = new ActionConfigurationManager();
    private Map<String, ActionClassConfiguration> actionClasses;

    public static ActionConfigurationManager getInstance() {
        return instance;
    }

    private ActionConfigurationManager() {

        initialize();
    }

    /**
     * Return an Action Class Configuration based on the className passed in.
     *
     * @param className Fully qualified name of the class to be retrieved (as defined in the configuration file).
     * @return ActionClassConfiguration or null if the className could not be retrieved.
     */
    public synchronized ActionClassConfiguration getActionClass(String className) {

        // actionClasses is null only when the read failed. Lookups then return null, the same as
        // for an unknown name.
        if ((actionClasses == null) || (className == null)) {
            return null;
        }

        return actionClasses.get(className);
    }

    /**
     * Return a List of all the Action Class Configurations in an alphabetical order.
     *
     * @return List of Action Class Configurations sorted by class name, never null.
     */
    public synchronized List<ActionClassConfiguration> getAllActionClasses() {
        List<ActionClassConfiguration> ret = new ArrayList<ActionClassConfiguration>();

        if (actionClasses != null) {
            ret.addAll(actionClasses.values());
            // String.compareTo makes the order case-sensitive, so "Zeta" sorts before "alpha".
            Collections.sort(ret, new ActionClassComparator());
        }

        return ret;
    }

    /**
     * Initialize the necessary configuration.
     */
    private void initialize() {
        // Reset first so a failed read leaves null rather than a partial map.
        actionClasses = null;

        try {
            actionClasses = new ActionConfigurationReader().read();
        } catch (ActionConfigurationException e) {
            logger.error("Failed to read the Action Class Configuration, no pre-configured Action Classes available.", e);
        }
    }

    private class ActionClassComparator implements Comparator<ActionClassConfiguration> {
        public int compare(ActionClassConfiguration o1, ActionClassConfiguration o2) {
            return o1.getClassName().compareTo(o2.getClassName());
        }
    }

}
