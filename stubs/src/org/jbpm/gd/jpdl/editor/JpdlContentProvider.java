/*
 * Stand-in for the process designer's jPDL content provider, written from the project's callers:
 * the content provider of process definitions ("processdefinition.xml" with "gpd.xml").
 */
package org.jbpm.gd.jpdl.editor;

import org.jbpm.gd.common.editor.AbstractContentProvider;

public class JpdlContentProvider extends AbstractContentProvider {

	public JpdlContentProvider() {
	}
}
