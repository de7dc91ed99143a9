/*
 * Stand-in for the multi-page XML editor of the XML editing tools, written from the project's
 * callers: a multi-page editor whose first page is the XML source, a StructuredTextEditor on the
 * editor's input. Saving saves that page. The workbench's Undo, Redo and Delete act on the active
 * page: the source page's own actions, or on any other page the editor's (its ActionRegistry).
 */
package org.eclipse.wst.xml.ui.internal.tabletree;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

public class XMLMultiPageEditorPart extends MultiPageEditorPart {

	private StructuredTextEditor sourcePage;

	public XMLMultiPageEditorPart() {
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		setPartName(input.getName());
	}

	protected void createPages() {
		sourcePage = new StructuredTextEditor();
		try {
			int index = addPage(sourcePage, getEditorInput());
			setPageText(index, "Source");
		} catch (PartInitException e) {
			throw new IllegalStateException("Cannot open the XML source page", e);
		}
	}

	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		IActionBars bars = getEditorSite().getActionBars();
		ActionRegistry registry = getAdapter(ActionRegistry.class);
		for (ActionFactory action : new ActionFactory[] { ActionFactory.UNDO, ActionFactory.REDO, ActionFactory.DELETE }) {
			bars.setGlobalActionHandler(action.getId(), getEditor(newPageIndex) == sourcePage
					? sourcePage.getAction(action.getId()) : registry.getAction(action.getId()));
		}
		bars.updateActionBars();
	}

	public void doSave(IProgressMonitor monitor) {
		sourcePage.doSave(monitor);
	}

	/** Not offered: see isSaveAsAllowed. */
	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
