package com.sysavio.watchpoint.studio.validation.graph;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.utils.UserData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.Join;

/**
 * Labels fork/join structure by attaching decorations: each fork vertex and each of its out edges
 * get the vertices they reach and their matching joins, each fork gets a nest level, and each join
 * gets the forks it closes.
 */
public class ForkPathLabeler {

    /**
     * Keys used when the constructor receives null for the matching argument.
     */
    public static final String DEFAULT_FORK_NEST_LEVEL_KEY = "fork.NestLevel";
    public static final String DEFAULT_JOIN_VERTICES_KEY = "fork.JoinVertices";
    public static final String DEFAULT_REACHABLE_VERTICES_KEY = "fork.reachableVertices";
    public static final String DEFAULT_FORK_VERTICES_KEY = "join.ForkVertices";

    /**
     * A default ForkPathLabeler is constructed with this constructor.
     */
    public ForkPathLabeler() {
        // All null, so every key falls back to its default.
        this(null, null, null, null);
    }

    /**
     * Constructs a ForkPathLabeler with the described arguments.
     * 
     * @param nestLevelKeyArg
     *            The String key to be used with the fork-vertex nest level decorator.
     * @param joinVerticesKeyArg
     *            The String key for the fork-transition join vertices decorator.
     * @param reachableVerticesKeyArg
     *            The String key for the fork-transition reachable vertices decorator.
     * @param forkVerticesKeyArg
     *            The String key for the join-vertex fork vertices decorator.
     */
    public ForkPathLabeler(String nestLevelKeyArg, String joinVerticesKeyArg, String reachableVerticesKeyArg,
            String forkVerticesKeyArg) {

        forkNestLevelKey = (nestLevelKeyArg != null) ? nestLevelKeyArg : DEFAULT_FORK_NEST_LEVEL_KEY;
        joinVerticesKey = (joinVerticesKeyArg != null) ? joinVerticesKeyArg : DEFAULT_JOIN_VERTICES_KEY;
        reachableVerticesKey = (reachableVerticesKeyArg != null) ? reachableVerticesKeyArg : DEFAULT_REACHABLE_VERTICES_KEY;
        forkVerticesKey = (forkVerticesKeyArg != null) ? forkVerticesKeyArg : DEFAULT_FORK_VERTICES_KEY;

        // SHARED copy action: a copied graph refers to the same decoration objects as the
        // original.
        nestLevelDecorator = new WatchPointDecorator<String, Integer>(forkNestLevelKey, UserData.SHARED);
        joinVerticesDecorator = new WatchPointDecorator<String, Set<Vertex>>(joinVerticesKey, UserData.SHARED);
        reachableVerticesDecorator = new WatchPointDecorator<String, Set<Vertex>>(reachableVerticesKey, UserData.SHARED);
        forkVerticesDecorator = new WatchPointDecorator<String, Set<Vertex>>(forkVerticesKey, UserData.SHARED);

    }

    /**
     * @return Returns the graph.
     */
    public IWatchPointGraph getGraph() {
        return graph;
    }

    /**
     * @return Returns the forkVertices.
     */
    public Set<Vertex> getForkVertices() {
        // Null until labelForkPaths has run; each run replaces the set rather than clearing it.
        return forkVertices;
    }

    /**
     * @return Returns the joinVertices.
     */
    public Set<Vertex> getJoinVertices() {
        return joinVertices;
    }

    /**
     * Retrieves the join vertices for a fork vertex.
     * 
     * @param vertex
     *            A vertex corresponding to a fork element.
     * @return the join vertices set as a decoration of the vertex.
     */
    public Set<Vertex> getJoinVertices(Vertex vertex) {
        return joinVerticesDecorator.getValue(vertex);
    }

    /**
     * Retrieves the vertices reachable by starting at a fork vertex.
     * 
     * @param vertex
     *            A vertex corresponding to a fork element.
     * @return the reachable vertices set as a decoration of the vertex.
     */
    public Set<Vertex> getReachableVertices(Vertex vertex) {
        return reachableVerticesDecorator.getValue(vertex);
    }

    /**
     * Retrieves the join vertices for a fork edge.
     * 
     * @param edge
     *            A edge corresponding to a fork transition.
     * @return the join vertices set as a decoration of the edge.
     */
    public Set<Vertex> getJoinVertices(Edge edge) {
        return joinVerticesDecorator.getValue(edge);
    }

    /**
     * Retrieves the vertices reachable by starting at a fork transition.
     * 
     * @param edge
     *            An edge corresponding to a fork transition.
     * @return the reachable vertices set as a decoration of the edge.
     */
    public Set<Vertex> getReachableVertices(Edge edge) {
        return reachableVerticesDecorator.getValue(edge);
    }

    /**
     * Retrieves the fork vertices for a join vertex.
     * 
     * @param vertex
     *            A vertex corresponding to a join element.
     * @return the fork vertices set as a decoration of the vertex.
     */
    public Set<Vertex> getForkVertices(Vertex vertex) {
        return forkVerticesDecorator.getValue(vertex);
    }

    /**
     * Retrieves the fork vertice nesting level.
     * 
     * @param vertex
     *            A vertex corresponding to a fork element.
     * @return the fork vertex nest level set as a decoration of the vertex.
     */
    public int getForkNestLevel(Vertex vertex) {
        // Throws NullPointerException if the vertex has no nest level, that is, it is not a fork
        // or labelForkPaths has not run.
        return nestLevelDecorator.getValue(vertex).intValue();
    }

    /**
     * Labels the paths of a fork transition and identifies the matching join nodes.
     * 
     * @param graph
     *            The graph to be labeled.
     */
    public void labelForkPaths(IWatchPointGraph graph) {
        // initialize puts fresh empty sets on every fork, out edge and join first, so a second run
        // does not add to results from an earlier one.
        initialize(graph);
        for (Vertex vertex : forkVertices) {
            // These are the same set objects stored on the fork, so the addAll calls below update
            // its decorations in place.
            Set<Vertex> reachableVertices = reachableVerticesDecorator.getValue(vertex);
            Set<Vertex> joinVertices = joinVerticesDecorator.getValue(vertex);

            for (Iterator<Edge> i = vertex.getOutEdges().iterator(); i.hasNext();) {
                Edge anEdge = i.next();
                labelForkTransition(vertex, anEdge);

                // Update fork reachability and join vertices to include
                // the values from this transition.
                reachableVertices.addAll(reachableVerticesDecorator.getValue(anEdge));
                joinVertices.addAll(joinVerticesDecorator.getValue(anEdge));
            }
            // Back-link: a join reached from several forks collects all of them.
            for (Iterator<Vertex> j = joinVertices.iterator(); j.hasNext();) {
                Vertex aJoinVertex = j.next();
                forkVerticesDecorator.getValue(aJoinVertex).add(vertex);
            }
        }
    }

    /**
     * Initializes the argument fork vertex, outgoing fork edges, and all join vertices.
     * 
     * @param graphArg
     *            The graph to be initialized.
     */
    protected void initialize(IWatchPointGraph graphArg) {
        graph = graphArg;
        forkVertices = new HashSet<Vertex>();
        joinVertices = new HashSet<Vertex>();
        for (Iterator<Vertex> i = graph.getVertices().iterator(); i.hasNext();) {
            Vertex aVertex = i.next();
            Object anElem = WatchPointGraphUtils.getElement(aVertex);

            if (anElem instanceof Fork) {
                forkVertices.add(aVertex);

                // Every fork starts at level 1; traversals from other forks raise it to the
                // deepest level at which it is reached.
                nestLevelDecorator.setValue(1, aVertex);
                joinVerticesDecorator.setValue(new HashSet<Vertex>(), aVertex);
                reachableVerticesDecorator.setValue(new HashSet<Vertex>(), aVertex);

                for (Iterator<Edge> j = aVertex.getOutEdges().iterator(); j.hasNext();) {
                    Edge anEdge = j.next();

                    // Each out edge gets its own sets; VertexVisitorState fills these same objects
                    // during traversal.
                    joinVerticesDecorator.setValue(new HashSet<Vertex>(), anEdge);
                    reachableVerticesDecorator.setValue(new HashSet<Vertex>(), anEdge);
                }

            } else if (anElem instanceof Join) {
                joinVertices.add(aVertex);
                forkVerticesDecorator.setValue(new HashSet<Vertex>(), aVertex);
            }
        }
    }

    /**
     * Labels a fork transition.
     * 
     * @param vertex
     *            The fork vertex.
     * @param edge
     *            The out edge of the fork vertex to be traversed.
     */
    protected void labelForkTransition(Vertex vertex, Edge edge) {
        // Traversal starts at the edge's target, not at the fork itself.
        Vertex forkOutEdgeInitialVertex = edge.getOpposite(vertex);
        VertexVisitorState state = new VertexVisitorState(vertex, edge);
        visitVertex(forkOutEdgeInitialVertex, state);
        // The state holds the sets created in initialize, so this stores the filled objects back
        // under the same keys.
        joinVerticesDecorator.setValue(state.joinVertices, edge);
        reachableVerticesDecorator.setValue(state.reachableVertices, edge);
    }

    /**
     * Visits the vertex and all its descendants indicating the list of vertices reachable by the vertex and all
     * descendants.
     * 
     * @param vertexArg
     *            The elemented vertex to process.
     * @param stateArg
     *            The VertexVisitorState argument describing the state of this visitation for this label fork transition.
     */
    private void visitVertex(Vertex vertexArg, VertexVisitorState stateArg) {
        // Return if the vertex has been reached previously as part of this fork transition
        if (stateArg.reachableVertices.contains(vertexArg)) {
            // A vertex already reached on this transition is not handled again, which ends cycles;
            // the first visit decides its handling even if a later path arrives at another level.
            return;
        }
        // Paths that loop back to the starting fork end there.
        if (vertexArg.equals(stateArg.forkVertex)) {
            return;
        }
        // Handle a join vertex
        Object anElem = WatchPointGraphUtils.getElement(vertexArg);
        // A join at the start level is the match for this fork: it is recorded, left out of the
        // reachable set, and not followed further. A join at any other level closes a nested fork
        // and lowers the level by one.
        if (anElem instanceof Join) {
            if (stateArg.currentNestLevel == stateArg.startNestLevel) {
                stateArg.joinVertices.add(vertexArg);
                return;
            }
            stateArg.currentNestLevel -= 1;
        }
        // Handle a Fork vertex
        else if (anElem instanceof Fork) {
            // Example: from a fork at level 1, reaching fork B makes the level 2 and raises B's
            // stored level to 2 if lower; the join closing B brings it back to 1, and the next
            // join is the match.
            stateArg.currentNestLevel += 1;
            // Set the nest level
            int nestLevel = nestLevelDecorator.getValue(vertexArg).intValue();
            if (stateArg.currentNestLevel > nestLevel) {
                nestLevelDecorator.setValue(stateArg.currentNestLevel, vertexArg);
            }
        }

        // Marked before recursing so cycles through this vertex stop at the check above.
        stateArg.reachableVertices.add(vertexArg);
        int savedCurrentNestLevel = stateArg.currentNestLevel;
        // Process the descendants; restore the nest level to before handling
        // the current linearly reachable set; the next reachable path could be a new join path.
        for (Iterator<Vertex> i = vertexArg.getSuccessors().iterator(); i.hasNext();) {
            visitVertex(i.next(), stateArg);
            // Each successor branch starts at this vertex's level, not at the level where the
            // previous branch ended.
            stateArg.currentNestLevel = savedCurrentNestLevel;
        }
    }

    /**
     * Per-transition traversal state. The two sets are the edge's own decoration sets, so
     * additions land on the edge directly.
     */
    private class VertexVisitorState {
        
        VertexVisitorState(Vertex forkVertex, Edge edge) {
            this.forkVertex = forkVertex;
            joinVertices = ForkPathLabeler.this.joinVerticesDecorator.getValue(edge);
            reachableVertices = ForkPathLabeler.this.reachableVerticesDecorator.getValue(edge);
            // The fork's level as it stands when this transition is labeled.
            startNestLevel = ForkPathLabeler.this.nestLevelDecorator.getValue(forkVertex).intValue();

            currentNestLevel = startNestLevel;
        }

        private Set<Vertex> joinVertices;
        private Set<Vertex> reachableVertices;
        private Vertex forkVertex;
        private int currentNestLevel;
        private int startNestLevel;
    }

    private String forkNestLevelKey;
    private String joinVerticesKey;
    private String reachableVerticesKey;
    private String forkVerticesKey;
    private WatchPointDecorator<String, Integer> nestLevelDecorator;
    private WatchPointDecorator<String, Set<Vertex>> joinVerticesDecorator;
    private WatchPointDecorator<String, Set<Vertex>> reachableVerticesDecorator;
    private WatchPointDecorator<String, Set<Vertex>> forkVerticesDecorator;
    private Set<Vertex> forkVertices;
    private Set<Vertex> joinVertices;
    private IWatchPointGraph graph;
}
