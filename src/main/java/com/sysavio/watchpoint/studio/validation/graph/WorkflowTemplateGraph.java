/*
 * Sparse directed graph that GraphFactory builds for a WorkflowTemplate model.
 */
package com.sysavio.watchpoint.studio.validation.graph;

import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;

public class WorkflowTemplateGraph extends DirectedSparseGraph implements IWatchPointGraph {

}
