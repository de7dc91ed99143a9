/*
 * Stand-in for the process designer's jPDL model (what an event or a transition runs: action, script, create-timer, cancel-timer), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.SemanticElement;

public interface ActionElement extends SemanticElement {
}
