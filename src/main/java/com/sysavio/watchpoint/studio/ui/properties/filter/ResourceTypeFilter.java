/*
 * Accepts any element that implements IResourceTypeElement. The container is not consulted, and a
 * null element fails the instanceof test.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.model.IResourceTypeElement;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Determines if an object supports a resource type.
 *
 */
public class ResourceTypeFilter extends WPPropertyFilter {
    protected boolean selectModelElement(SemanticElement modelElement) {
        return modelElement instanceof IResourceTypeElement;
    }
}
