/*
 * Marker subtype of resource-type elements; it adds no methods.
 */
package com.sysavio.watchpoint.studio.ui.model;

public interface IHumanResourceTypeElement extends IResourceTypeElement {
}
