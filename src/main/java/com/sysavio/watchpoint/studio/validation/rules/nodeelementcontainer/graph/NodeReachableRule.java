package com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.graph.GraphFactory;
import com.sysavio.watchpoint.studio.validation.graph.IWatchPointGraph;

import edu.uci.ics.jung.algorithms.connectivity.BFSDistanceLabeler;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.utils.GraphUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Abstract implementation of a validation rule which ensures nodes on a graph are reachable from 
 * the nodes which form the roots of the graph, and can reach nodes which form the sinks of the graph.
 */
public abstract class NodeReachableRule<G extends IWatchPointGraph> implements IValidationRule<G>
{
    /**
     * Runs two separate searches, forward from the roots and backward from the sinks. Each search
     * reports its unvisited vertices to the subclass.
     */
    public List<ValidationMessage> validateRule(G graph)
    {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        
        //  Get the source vertices (roots)
        Set<Vertex> roots = getRootVertices(graph);
        
        //  Get the vertices which have no outbound edges (sinks)
        Set<Vertex> sinks = getSinkVertices(graph);

        //  Configure a breadth-first search for use during the graph analysis
        BFSDistanceLabeler bfsDistanceLabeler = new BFSDistanceLabeler("distance");
        
        //  Check that all graph nodes can be reached from the root nodes           
        if ((roots != null) && (roots.size() > 0))
        {
            // A null or empty root set skips this check. The search runs on a copy, so whatever it
            // records stays off the graph passed in. The unvisited vertices handed on belong to
            // that copy.
            IWatchPointGraph directedGraph = (IWatchPointGraph)graph.copy();
            bfsDistanceLabeler.labelDistances(directedGraph, GraphUtils.getEqualVertices(roots, directedGraph));
            
            //  Get any vertices which are not visited, as a result of the breadth first search
            Set<Vertex> notReachableFromRoot = bfsDistanceLabeler.getUnivistedVertices();
            
            //  Validate nodes which are not reachable from the graph's root nodes
            validateNodesUnreachableFromRoot(notReachableFromRoot, messages);
        }
        
        //  Check that all graph nodes can reach the sink nodes
        if (sinks.size() > 0)
        {
            //  Search the reversed graph starting from its copies of the sink vertices
            IWatchPointGraph reversedGraph = GraphFactory.createFactory().createReverseGraph(graph);
            // Being reached from a sink in the reversed graph means being able to reach that sink
            // in the original graph. The sinks are first swapped for their equal vertices in the
            // reversed graph, because the search walks that graph. An empty sink set skips this
            // check. The unvisited vertices handed on belong to the reversed graph.
            bfsDistanceLabeler.labelDistances(reversedGraph, GraphUtils.getEqualVertices(sinks, reversedGraph));
            
            //  Get any vertices which are not visited, as a result of the breadth first search
            Set<Vertex> cannotReachEnd = bfsDistanceLabeler.getUnivistedVertices();
            
            //  Validate nodes which cannot reach the graph's sink nodes
            validateNodesUnreachableToSink(cannotReachEnd, messages);
        }
        
        return messages;
    }

    /**
     * Get a set of vertices representing the root vertices of the graph.
     * 
     * @param graph the graph for which to get the root vertices
     * @return the set of root vertices
     */
    protected abstract Set<Vertex> getRootVertices(G graph);

    /**
     * Get a set of vertices representing the sink vertices of the graph.
     * 
     * @param graph the graph for which to get the sink vertices
     * @return the set of sink vertices
     */
    protected abstract Set<Vertex> getSinkVertices(G graph);
    
    /**
     * Validate that all nodes represented by the unreachable vertices (from the root of the graph), are reachable.
     * 
     * @param unreachableVertices the set of unreachable vertices (from the root of the graph)
     * @param messages the list of messages, onto which any new validation messages should be appended
     */
    protected abstract void validateNodesUnreachableFromRoot(Set<Vertex> unreachableVertices, List<ValidationMessage> messages);

    /**
     * Validate that all nodes represented by the unreachable vertices (to the sink of the graph), are reachable.
     * 
     * @param unreachableVertices the set of unreachable vertices (to the sink of the graph)
     * @param messages the list of messages, onto which any new validation messages should be appended
     */
    protected abstract void validateNodesUnreachableToSink(Set<Vertex> unreachableVertices, List<ValidationMessage> messages);
}
