/*
 * Part of the process designer stand-in, written from the project's callers: an element that may
 * hold a <description> (nodes and tasks), as the description property composite edits it.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.SemanticElement;

public interface DescribableElement extends SemanticElement {

	Description getDescription();

	void setDescription(Description description);
}
