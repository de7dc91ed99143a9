/*
 * Stand-in for the process designer's jPDL model (cancel-timer), written from the project's callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.AbstractNamedElement;

public class CancelTimer extends AbstractNamedElement implements ActionElement {
}
