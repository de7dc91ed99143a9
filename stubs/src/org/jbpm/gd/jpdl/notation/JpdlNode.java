/*
 * Stand-in for the process designer's jPDL notation (node), written from the project's callers:
 * the kind the jPDL diagrams use, registered in plugin.xml.
 */
package org.jbpm.gd.jpdl.notation;

import org.jbpm.gd.common.notation.Node;

public class JpdlNode extends Node {
}
