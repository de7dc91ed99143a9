package com.sysavio.watchpoint.studio.ui.actionconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Models an ActionClassConfiguration. For use within the ActionConfigurationManager.
 *
 */
public class ActionClassConfiguration {

    private String className;
    /**
     * Never null. The constructors and setVariables only clear and refill this list, so a caller's
     * list is never kept.
     */
    private List<ActionVariableConfiguration> variables = new ArrayList<ActionVariableConfiguration>();

    /**
     * Constructor which takes just the class name for access to a "clean" configuration i.e. no variables defined.
     *
     * @param className Fully qualified class name.
     */
    public ActionClassConfiguration(String className) {
        // Same as passing null variables: the configuration starts with an empty list.
        this (className, null);
    }

    /**
     * Full Constructor which defines the class name, optionally it can also define all the variables that the Action Class uses.
     *
     * This constructor is configured defensively so that it creates copies of the data passed in so that this object manages all
     * the data (in this case the List reference).
     *
     * @param className Fully qualified class name.
     * @param variables Optional list (can be null) of variable configuration for the Action Class.
     */
    public ActionClassConfiguration(String className, List<ActionVariableConfiguration> variables) {
        this.className = className;
        setVariables(variables);
    }

    /**
     * The Action Class name for the Action Configuration in this object.
     *
     * @return Fully qualified class name.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Returns a list containing all the variables that this Action Class defines. If no variables are defined then return a empty list, it will not
     * return null.
     *
     * Configured defensively.
     *
     * @return List of Action Variable Configurations.
     */
    public List<ActionVariableConfiguration> getVariables() {
        // Returns a copy, so changes to the returned list do not affect this configuration. The
        // variable objects themselves are shared.
        return new ArrayList<ActionVariableConfiguration>(variables);
    }

    /**
     * Set (or change) the list of Action Variable Configurations that this Action Class has.
     *
     * @param variables List of Action Variable Configurations. Null indicates the variables should be cleared (no variables).
     */
    protected void setVariables(List<ActionVariableConfiguration> variables) {
        // Clearing first makes this a replacement, never an append. A null argument leaves the
        // list empty.
        this.variables.clear();

        if (variables != null) {
            this.variables.addAll(variables);
        }
    }

}
