package com.sysavio.watchpoint.studio.dto;

/**
 * 
 * The types of Node Definitions allowed in the system
 * 
 * SingleNode 		The Node Definition is only a single node, no children
 * SuperState       The Node Definition has children nodes that make up the super state node
 *
 */
public enum NodeDefinitionType implements IWatchPointDTO {
	SingleNode, SuperState
}
