package com.sysavio.watchpoint.studio.validation.rules.template.graph;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.ForkPathLabeler;
import com.sysavio.watchpoint.studio.validation.graph.GraphFactory;
import com.sysavio.watchpoint.studio.validation.graph.IWatchPointGraph;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointDecorator;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.graph.WorkflowTemplateGraph;

import edu.uci.ics.jung.algorithms.connectivity.BFSDistanceLabeler;
import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.utils.UserData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Validates the structure of fork-join pairs in a workflow template graph:
 * matching fork and join counts, fork nesting, single fork-join mapping,
 * reachability of the join and disjointness of the fork subgraphs.
 *
 */
public class TemplateForkJoinValidationRule implements IValidationRule<WorkflowTemplateGraph> {

    /**
     * A fork whose nest level, as reported by the labeler, is above 1 is rejected.
     */
    private static final int MAX_ALLOWED_FORK_NEST_LEVEL = 1;

    /**
     * The per-fork validity flag is stored on the copied graph's vertices under this key.
     */
    private static final String FORK_VALID_KEY = "fork.isValid";

    public List<ValidationMessage> validateRule(WorkflowTemplateGraph twGraph) {

        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

        // copy graph in order to makes some changes, subgraph labeling which
        // may also add some decorator values
        twGraph = (WorkflowTemplateGraph)twGraph.copy();

        // decorate concurrent path subgraphs rooted in all fork vertices
        ForkPathLabeler fPLabeler = new ForkPathLabeler();
        // Labeling must run before any labeler query, because every check below reads its results.
        fPLabeler.labelForkPaths(twGraph);

        // decorator indicating fork-joins with structural problems
        WatchPointDecorator<String, Boolean> isValid = new WatchPointDecorator<String, Boolean>(FORK_VALID_KEY, UserData.SHARED);

        // fork and join counts must match
        validateForkJoinCount(fPLabeler, messages);

        // analyze each fork vertex
        Set<Vertex> forkVertices = fPLabeler.getForkVertices();
        // Each fork is marked valid first. Later loops read this flag, so every fork needs a value
        // before the join loop or the second fork loop runs.
        for (Vertex forkVertex : forkVertices) {

            // assume fork is valid
            isValid.setValue(true, forkVertex);

            // limit fork nesting to sane values
            validateForkNestLevel(forkVertex, fPLabeler, messages, isValid);

            // allow only a single join for a given fork
            validateForkToSingleJoin(forkVertex, fPLabeler, messages, isValid);
        }

        // analyze each join vertex
        Set<Vertex> joinVertices = fPLabeler.getJoinVertices();
        // This runs after all fork checks so it can invalidate forks already marked valid. It must
        // finish before the loop below.
        for (Vertex joinVertex : joinVertices) {

            // allow only a single fork for a given join
            validateJoinFromSingleFork(joinVertex, fPLabeler, messages, isValid);
        }

        // analyze further forks that assume they have a valid join structure
        for (Vertex forkVertex : forkVertices) {

            // this fork has a join mapping problem -- skip it
            if (! isValid.getValue(forkVertex)) continue;

            // find join vertex and fork subgraph for this fork
            Vertex joinVertex = getJoinVertex(forkVertex, fPLabeler);
            // The subgraph holds the fork, its join and every vertex the labeler reports as
            // reachable from the fork.
            Set<Vertex> forkGravtices = getForkGraphVertices(forkVertex, fPLabeler);

            // ensure there is at least one path from the fork which leads to the join
            validateForkJoinReachability(forkVertex, joinVertex, forkGravtices, fPLabeler, messages, isValid);

            // we may abort validation if fork has no feasible path to join transition
            if (! isValid.getValue(forkVertex)) continue;

            // ensure that in fork subgraph the fork cannot be reached before a potential join
            // and the join cannot be reached before a potential fork
            validateForkSubgraphDisjoint(forkVertex, joinVertex, forkGravtices, fPLabeler, messages, isValid);

            // we may abort validation if fork subgraph is not valid
            if (! isValid.getValue(forkVertex)) continue;

            // ensure that transition subgraphs dont lead to same vertices (avoids multiple
            // threads from the same fork)
            validateForkTransitionsDisjoint(forkVertex, fPLabeler, messages, isValid);
        }

        return messages;
    }


    /**
     * A count mismatch is reported once against the whole graph and invalidates no fork.
     */
    private void validateForkJoinCount(ForkPathLabeler fPLabeler, List<ValidationMessage> messages) {

        int forkCnt = fPLabeler.getForkVertices().size();
        int joinCnt = fPLabeler.getJoinVertices().size();

        if (forkCnt != joinCnt) {

            Object element = WatchPointGraphUtils.getElement(fPLabeler.getGraph());
            ValidationMessageCode code = ValidationMessageCode.TEMPLATE_FORK_JOIN_UNEQUAL;
            ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
            messages.add(message);
        }
    }


    private void validateForkNestLevel(Vertex forkVertex, ForkPathLabeler fPLabeler, List<ValidationMessage> messages,
            WatchPointDecorator<String, Boolean> isValid) {

        int nestLevel = fPLabeler.getForkNestLevel(forkVertex);
        if (nestLevel > MAX_ALLOWED_FORK_NEST_LEVEL) {

            Object element = WatchPointGraphUtils.getElement(forkVertex);
            ValidationMessageCode code = ValidationMessageCode.INVALID_FORK_NEST_LEVEL;
            ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
            messages.add(message);

            isValid.setValue(false, forkVertex);
        }
    }


    private void validateForkToSingleJoin(Vertex forkVertex, ForkPathLabeler fPLabeler, List<ValidationMessage> messages,
            WatchPointDecorator<String, Boolean> isValid) {

        Set<Vertex> joins = fPLabeler.getJoinVertices(forkVertex);
        // A null join set is treated as having no join.
        int joinCnt = joins != null  ? joins.size() : 0;

        // Exactly one join is required. After that, every outgoing transition must itself lead to
        // a join. The first transition that does not is reported, and checking stops.
        if (joinCnt == 1) {

            // every fork transition must lead to the join
            for (Edge outgoingTransition : (Set<Edge>) forkVertex.getOutEdges() ) {

                Set<Vertex> transJoins = fPLabeler.getJoinVertices(outgoingTransition);
                if (transJoins.size() == 0) {

                    Object element = WatchPointGraphUtils.getElement(forkVertex);
                    ValidationMessageCode code = ValidationMessageCode.FORK_TRANSITION_MISSING_JOIN_PAIR;
                    ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
                    messages.add(message);

                    isValid.setValue(false, forkVertex);
                    return;
                }
            }

            return;
        }

        Object element = WatchPointGraphUtils.getElement(forkVertex);
        ValidationMessageCode code = joinCnt == 0
            ? ValidationMessageCode.FORK_MISSING_JOIN_PAIR
            : ValidationMessageCode.FORK_MAPPED_TO_MANY_JOINS;

        ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
        messages.add(message);

        isValid.setValue(false, forkVertex);
    }


    private void validateJoinFromSingleFork(Vertex joinVertex, ForkPathLabeler fPLabeler,
            List<ValidationMessage> messages, WatchPointDecorator<String, Boolean> isValid) {

        Set<Vertex> forks = fPLabeler.getForkVertices(joinVertex);
        int forkCnt = forks != null  ? forks.size() : 0;

        if (forkCnt != 1) {

            Object element = WatchPointGraphUtils.getElement(joinVertex);
            ValidationMessageCode code = forkCnt == 0
                ? ValidationMessageCode.JOIN_MISSING_FORK_PAIR
                : ValidationMessageCode.JOIN_MAPPED_TO_MANY_FORKS;

            ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
            messages.add(message);

            // A join with no fork is reported but invalidates nothing. A join shared by several
            // forks invalidates all of them.
            if (forkCnt > 1) {

                // all forks are invalid
                for (Vertex forkVertex : forks) {
                    isValid.setValue(false, forkVertex);
                }
            }
        }
    }


    private void validateForkJoinReachability(Vertex forkVertex, Vertex joinVertex, Set<Vertex> forkGravtices, ForkPathLabeler fPLabeler,
            List<ValidationMessage> messages, WatchPointDecorator<String, Boolean> isValid) {

        IWatchPointGraph origGraph = fPLabeler.getGraph();

        // create revers graph on fork subgraph only
        GraphFactory graphFactory = GraphFactory.createFactory();
        // In the reversed graph, a breadth-first search from the join visits exactly those
        // vertices that can reach the join. Vertices outside the fork subgraph are removed, so
        // paths that leave the subgraph do not count.
        IWatchPointGraph reverseGraph = graphFactory.createReverseGraph(origGraph);
        for (Vertex origGraphVertex : (Set<Vertex>) origGraph.getVertices()) {

            // remove extra vertices
            if (forkGravtices.contains(origGraphVertex)) continue;

            // This maps the original vertex to its counterpart in the reversed graph.
            Vertex reverseGraphVertex = (Vertex) origGraphVertex.getEqualVertex(reverseGraph);
            reverseGraph.removeVertex(reverseGraphVertex);
        }

        // label backward fork-specific distances
        BFSDistanceLabeler distanceLabeler = new BFSDistanceLabeler("fork.subgraph.distance");
        // The join is never null here, because only forks with exactly one join keep their valid
        // flag.
        Vertex destination = (Vertex) joinVertex.getEqualVertex(reverseGraph);
        distanceLabeler.labelDistances(reverseGraph, destination);
        Set<Vertex> unvisitedVertices = distanceLabeler.getUnivistedVertices();

        // fork graph contains a vertex not reachable from the join
        if (unvisitedVertices.size() > 0) {

            Object element = WatchPointGraphUtils.getElement(forkVertex);
            ValidationMessageCode code = ValidationMessageCode.FORK_PATH_MISSING_JOIN;
            ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
            messages.add(message);

            isValid.setValue(false, forkVertex);
        }
    }


    private void validateForkSubgraphDisjoint(Vertex forkVertex, Vertex joinVertex, Set<Vertex> forkGravtices,
            ForkPathLabeler fPLabeler, List<ValidationMessage> messages, WatchPointDecorator<String, Boolean> isValid) {

        boolean isForkValid = true;

        // iterate over all fork subgraph vertices
        for (Vertex forkVertex_i : forkGravtices) {

            // flags mark the fork and the join vertex themselves
            boolean isStartFork = forkVertex_i.equals(forkVertex);
            boolean isEndFork = forkVertex_i.equals(joinVertex);

            // iterate over all predecessors
            for (Vertex prevVertex : (Set<Vertex>) forkVertex_i.getPredecessors()) {

                // predecessor vertex is within fork graph
                boolean isInsideForkGraph_i = forkGravtices.contains(prevVertex);

                if (isStartFork) {

                    // start fork allows only the end join to come from inside the fork graph
                    if (isInsideForkGraph_i && ! prevVertex.equals(joinVertex)) {

                        Object element = WatchPointGraphUtils.getElement(forkVertex);
                        ValidationMessageCode code = ValidationMessageCode.FORK_REACHED_FROM_FORK_SUBGRAPH;
                        ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
                        messages.add(message);
                        isForkValid = false;
                    }

                } else if (isEndFork) {

                    // empty path to join
                    if (prevVertex.equals(forkVertex)) {

                        Object element = WatchPointGraphUtils.getElement(forkVertex);
                        ValidationMessageCode code = ValidationMessageCode.FORK_JOIN_PATH_EMPTY;
                        ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
                        messages.add(message);
                        isForkValid = false;
                    }
                    // fork subgraph re-entrant path from outside of the fork graph
                    else if (! isInsideForkGraph_i) {

                        Object element = WatchPointGraphUtils.getElement(joinVertex);
                        ValidationMessageCode code = ValidationMessageCode.JOIN_REACHED_OUTSIDE_FORK_SUBGRAPH;
                        ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
                        messages.add(message);
                        isForkValid = false;
                    }

                } else if (!isInsideForkGraph_i){

                    // any fork subgraph node re-entrant path from outside of the fork graph
                    Object element = WatchPointGraphUtils.getElement(forkVertex);
                    ValidationMessageCode code = ValidationMessageCode.FORK_SUBGRAPH_REACHED_OUTSIDE_FORK_SUBGRAPH;
                    ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
                    messages.add(message);
                    isForkValid = false;
                }

                // just one illegal predecessor is enough
                if (!isForkValid) {

                    isValid.setValue(false, forkVertex);
                    return;
                }
            }
        }
    }


    private void validateForkTransitionsDisjoint(Vertex forkVertex, ForkPathLabeler fPLabeler,
            List<ValidationMessage> messages, WatchPointDecorator<String, Boolean> isValid) {

        boolean isForkValid = true;
        Set<Vertex> reachableVertices = new HashSet<Vertex>();

        // The reachable set of the first transition is taken whole. Each later set is checked
        // vertex by vertex against all vertices gathered so far. The first shared vertex is
        // reported, and checking stops.
        for (Edge outgoingTrans : (Set<Edge>) forkVertex.getOutEdges()) {

            Set<Vertex> newReachableVertices = fPLabeler.getReachableVertices(outgoingTrans);

            // ensure newly added vertices dont overlap with previously signaled vertices
            if (reachableVertices.size() != 0) {

                // check each reachable vertex
                for (Vertex reachedVertex : newReachableVertices) {

                    if (reachableVertices.contains(reachedVertex)) {

                        Object element = WatchPointGraphUtils.getElement(forkVertex);
                        ValidationMessageCode code = ValidationMessageCode.FORK_TRANSITIONS_OVERLAP_NODES;
                        ValidationMessage message = new ValidationMessage(element, ValidationMessageType.Error, code);
                        messages.add(message);
                        isForkValid = false;
                        break;
                    }

                    reachableVertices.add(reachedVertex);
                }
            }
            // first transition is assumed valid
            else reachableVertices.addAll(newReachableVertices);

            if (!isForkValid) {

                isValid.setValue(false, forkVertex);
                break;
            }
        }
    }


    private Vertex getJoinVertex(Vertex forkVertex, ForkPathLabeler fPLabeler) {

        Vertex join = null;

        Set<Vertex> joinVertices = fPLabeler.getJoinVertices(forkVertex);
        if (joinVertices != null && joinVertices.size() > 0) {

            // With several joins the iteration order decides which one is picked. Null is returned
            // when there is none.
            join = joinVertices.iterator().next();
        }

        return join;
    }


    private Set<Vertex> getForkGraphVertices(Vertex forkVertex, ForkPathLabeler fPLabeler) {

        Set<Vertex> forkSubgraphVertices = new HashSet<Vertex>();

        // fork baggage
        forkSubgraphVertices.add(forkVertex);
        // This assumes a non-null join set. That holds because the method is only called for forks
        // still marked valid, and each of those has exactly one join.
        forkSubgraphVertices.addAll(fPLabeler.getJoinVertices(forkVertex));

        // fork subgraph
        forkSubgraphVertices.addAll(fPLabeler.getReachableVertices(forkVertex));

        return forkSubgraphVertices;
    }
}
