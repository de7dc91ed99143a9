/*
 * Stand-in for the process designer's jPDL model (join), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

public class Join extends AbstractNode {

	public String getNamePrefix() {
		return "join";
	}
}
