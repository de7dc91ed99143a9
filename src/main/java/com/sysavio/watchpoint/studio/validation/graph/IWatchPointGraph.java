/*
 * Directed graph type whose elements share one model-element user-data key.
 */
package com.sysavio.watchpoint.studio.validation.graph;

import edu.uci.ics.jung.graph.DirectedGraph;

public interface IWatchPointGraph extends DirectedGraph {

    public static final String ELEMENT_KEY = "element";

}
