/*
 * Stand-in for the process designer's jPDL model (fork), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

public class Fork extends AbstractNode {

	public String getNamePrefix() {
		return "fork";
	}
}
