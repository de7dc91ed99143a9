package com.sysavio.watchpoint.studio.validation.graph;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import edu.uci.ics.jung.graph.DirectedEdge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.SimpleDirectedSparseVertex;
import edu.uci.ics.jung.utils.GraphUtils;
import edu.uci.ics.jung.utils.UserData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Builds JUNG directed graphs from workflow models: one vertex per node element and one edge per
 * distinct source and target pair, each holding its model object under
 * IWatchPointGraph.ELEMENT_KEY.
 */
public class GraphFactory {

    public static GraphFactory createFactory() {
        return new GraphFactory();
    }

    /**
     * Constructs a base GraphFactory object.
     */
    protected GraphFactory() {
    }

    /**
     * Factory method that creates an appropriate IWatchpointGraph based on the argument type, and calls the appropriate
     * buildGraph routine to initialize it.
     * 
     * @param modelArg
     *            The not null object of type WorkflowTemplate or NodeDefinition used to initialize an IWatchpointGraph.
     *            Any object not of type one of these classes will cause an IllegalArgumentException to be thrown.
     * @return An IWatchpointGraph representing modelArg.
     * @throws java.lang.IllegalArgumentException
     */
    public IWatchPointGraph createGraph(Object modelArg) {
        IWatchPointGraph aWPGraph = null;
        // Both model types are NodeElementContainers and are built the same way; only the graph
        // class differs.
        if (modelArg instanceof WorkflowTemplate) {
            aWPGraph = new WorkflowTemplateGraph();
            buildGraph((WorkflowTemplate) modelArg, aWPGraph);
        } else if (modelArg instanceof NodeDefinition) {
            aWPGraph = new NodeDefinitionGraph();
            buildGraph((NodeDefinition) modelArg, aWPGraph);
        } else {
            // Null and any other type are both rejected; the message names the rejected class.
            String desc = (modelArg == null) ? "a null object." : new StringBuilder("an object of type: ").append(
                    modelArg.getClass().getName()).append(".").toString();

            throw new IllegalArgumentException(new StringBuilder("Cannot build a graph for ").append(desc).toString());
        }

        return aWPGraph;
    }
    
    /**
     * Returns a copy with every edge reversed. The reversed edges carry no model element, so
     * getElement on them returns null.
     */
    public <T extends IWatchPointGraph> T createReverseGraph(T graphArg) {
        T aRet = (T) (graphArg.copy());
        Set<DirectedEdge> edges = (Set<DirectedEdge>) aRet.getEdges();
        // New edges are collected first and swapped in afterwards; they join the copy's vertices,
        // taken from the copy's edges.
        Set<DirectedEdge> revEdges = new HashSet<DirectedEdge>();
        for (DirectedEdge e : edges) {
            DirectedEdge revEdge = createEdge(e.getDest(), e.getSource(), null);
            revEdges.add(revEdge);
        }
        GraphUtils.removeEdges(aRet, edges);
        GraphUtils.addEdges(aRet, revEdges);
        return aRet;
    }

    /**
     * Constructs a basic WatchPoint graph structure given the model-level NodeElementContainer argument.
     * 
     * @param nodeContainerArg
     *            The not null NodeElementContainer from which graph should be initialized.
     */
    private void buildGraph(NodeElementContainer nodeContainerArg, IWatchPointGraph graphArg) {
        NodeElement[] nodeElements = nodeContainerArg.getNodeElements();
        // A container with no node array yields an empty graph that still holds the container.
        int nodeElemCnt = (nodeElements != null) ? nodeElements.length : 0;

        // Store the elemented argument for later retrieval
        graphArg.addUserDatum(IWatchPointGraph.ELEMENT_KEY, nodeContainerArg, UserData.SHARED);

        // First pass creates the Vertexes of the NodeElementContainer constructing
        // an array of all the vertexes.
        Vertex[] vertexes = new Vertex[nodeElemCnt];
        // All vertices must exist before the edge pass, because transitions name their target and
        // findVertex searches the graph.
        for (int i = 0; i < nodeElemCnt; ++i) {
            vertexes[i] = createVertex(nodeElements[i]);
            graphArg.addVertex(vertexes[i]);
        }

        // Second pass builds the edges of the graph representing each Transition as an Edge.
        for (int u = 0; u < nodeElemCnt; ++u) {
            Transition[] transitions = nodeElements[u].getTransitions();
            int transCnt = (transitions != null) ? transitions.length : 0;
            for (int t = 0; t < transCnt; ++t) {
                Transition aTrans = transitions[t];
                // Each target name must match a node in this container; findVertex returns null
                // otherwise.
                Vertex toV = findVertex(graphArg, aTrans.getTo());

                DirectedEdge ab = null;
                
                // Add the edge unless the target is missing or one already exists.
                if (toV != null && !toV.isSuccessorOf(vertexes[u])) {
                    ab = createEdge(vertexes[u], toV, aTrans);
                    graphArg.addEdge(ab);
                }
            }
        }
    }

    /**
     * Constructs a default Vertex initialized with an elementArg.
     * 
     * @param modelElementArg
     *            An instance of Object representing the model-level instance.
     * @return a default Vertex initialized with an modelElementArg.
     */
    private Vertex createVertex(Object modelElementArg) {
        Vertex aRet = new SimpleDirectedSparseVertex();
        // SHARED: a copied graph's vertex refers to the same model object.
        aRet.addUserDatum(IWatchPointGraph.ELEMENT_KEY, modelElementArg, UserData.SHARED);
        return aRet;
    }

    /**
     * Creates a new edge from source to destination, associated with the possibly null modelElementArg.
     * 
     * @param sourceArg
     *            The source Vertex containing the edge.
     * @param destArg
     *            The destination Vertex containing the edge.
     * @param modelElementArg
     *            The possibly null model element associated with the vertex and edge.
     * @return The new not-null edge.
     */
    private DirectedEdge createEdge(Vertex sourceArg, Vertex destArg, Object modelElementArg) {
        DirectedEdge ab = new DirectedSparseEdge(sourceArg, destArg);
        // createReverseGraph passes null, so its edges carry no element datum.
        if (modelElementArg != null) {
            ab.addUserDatum(IWatchPointGraph.ELEMENT_KEY, modelElementArg, UserData.SHARED);
        }
        return ab;
    }

    /**
     * Searches the vertexes in graphArg for one whose elemented element's name is equal to toArg.
     * 
     * @param graphArg
     *            A not-null IWatchpointGraph in which to search for the appropriate Vertex.
     * @param toArg
     *            A not-null String name value matching the jbpm element's toArg attribute.
     * @return the found vertex whose name is equal to toArg, otherwise null.
     */
    private Vertex findVertex(IWatchPointGraph graphArg, String toArg) {
        Vertex ret = null;

        // Linear scan: with duplicate names the first vertex in iteration order wins, and building
        // the graph is quadratic in node count. Vertices without an element or name never match,
        // and a null toArg matches nothing.
        for (Iterator<Vertex> i = graphArg.getVertices().iterator(); i.hasNext();) {
            Vertex aVertex = i.next();
            NodeElement aVertexElem = (NodeElement) aVertex.getUserDatum(IWatchPointGraph.ELEMENT_KEY);
            String elemName = aVertexElem != null ? aVertexElem.getName() : null;
            if (elemName != null && elemName.equals(toArg)) {
                ret = aVertex;
                break;
            }
        }
        return ret;
    }
}
