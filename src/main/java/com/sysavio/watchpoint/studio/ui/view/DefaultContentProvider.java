/*
 * Lets a flat array or collection input be shown in a tree viewer: ArrayContentProvider supplies
 * the elements, and every element reports no children and no parent, so nothing expands.
 */
package com.sysavio.watchpoint.studio.ui.view;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Implementation for non-tree viewers.
 * 
 */
public class DefaultContentProvider extends ArrayContentProvider implements ITreeContentProvider {


	@Override
	public Object[] getChildren(Object parentElement) {
		return null;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}
}
