/*
 * Stand-in for the process designer's property section base, written from the project's callers:
 * the tabbed properties' section base, as it is.
 */
package org.jbpm.gd.common.properties;

public abstract class AbstractPropertySection extends org.eclipse.ui.views.properties.tabbed.AbstractPropertySection {
}
