package com.sysavio.watchpoint.studio.validation.graph;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.utils.UserDataContainer;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Accessors for the model object stored under IWatchPointGraph.ELEMENT_KEY on graphs, vertices and
 * edges.
 */
public final class WatchPointGraphUtils {

    // Hide the constructor.
    private WatchPointGraphUtils() {
        super();
    }

    /**
     * Returns the element Object contained as data in a UserDataContainer.
     * 
     * @param userDataContainerArg
     *            The not null UserDataContainer containing the element object held in the element key.
     * @return the user datum for the element key as an Object.
     */
    public static Object getElement(UserDataContainer userDataContainerArg) {
        // Returns null when nothing is stored, as on edges made by createReverseGraph.
        return userDataContainerArg.getUserDatum(IWatchPointGraph.ELEMENT_KEY);
    }

    /**
     * Retrieves the WorkflowTemplate element from a WorkflowTemplateGraph.
     * 
     * @param templateGraphArg
     *            The graph containing the element object of type WorkflowTemplate.
     * @return the elemented WorkflowTemplate.
     */
    public static WorkflowTemplate getWTGraphElement(WorkflowTemplateGraph templateGraphArg) {
        return (WorkflowTemplate) getElement(templateGraphArg);
    }

    /**
     * Retrieves the NodeElement model-level element from a vertex.
     * 
     * @param vertexArg
     *            The vertex containing the NodeElement element.
     * @return the NodeElement element.
     */
    public static NodeElement getWTVertexElement(Vertex vertexArg) {
        // These casts throw ClassCastException if the stored element has another type; a missing
        // element comes back as null.
        return (NodeElement) getElement(vertexArg);
    }

    /**
     * Retrieves the Transition model-level element from an edge.
     * 
     * @param edgeArg
     *            The edge containing the Transition element.
     * @return the elemented Transition.
     */
    public static Transition getWTEdgeElement(Edge edgeArg) {
        return (Transition) getElement(edgeArg);
    }
}
