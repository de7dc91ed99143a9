/*
 * Sparse directed graph that GraphFactory builds for a NodeDefinition model.
 */
package com.sysavio.watchpoint.studio.validation.graph;

import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;

public class NodeDefinitionGraph extends DirectedSparseGraph implements IWatchPointGraph {

}
