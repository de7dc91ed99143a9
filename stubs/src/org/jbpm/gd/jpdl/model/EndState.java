/*
 * Stand-in for the process designer's jPDL model (end-state), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

public class EndState extends AbstractNode {

	public String getNamePrefix() {
		return "end-state";
	}
}
