/*
 * Part of the process designer stand-in, written from the project's callers: the "Diagram" page
 * of an Editor, the editor's palette beside its graphical viewer. Saving writes the diagram as an
 * image next to the input (the editor's default image file name) and gives the diagram its size.
 */
package org.jbpm.gd.common.editor;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.part.EditorPart;
import org.jbpm.gd.jpdl.Logger;

public class GraphPage extends EditorPart {

	private final Editor editor;
	private GraphicalViewer graphicalViewer;

	public GraphPage(Editor editor) {
		this.editor = editor;
	}

	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
	}

	public void createPartControl(Composite parent) {
		SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
		PaletteViewer paletteViewer = new PaletteViewer();
		paletteViewer.createControl(sashForm);
		editor.getEditDomain().setPaletteViewer(paletteViewer);
		editor.getEditDomain().setPaletteRoot(new PaletteRoot(editor.getContributorId(),
				editor.getSemanticElementFactory(), editor.getNotationElementFactory()));
		graphicalViewer = editor.createGraphicalViewer();
		graphicalViewer.initControl(sashForm);
		getSite().setSelectionProvider(graphicalViewer);
		sashForm.setWeights(new int[] { 15, 85 });
	}

	public GraphicalViewer getGraphicalViewer() {
		return graphicalViewer;
	}

	public void setFocus() {
		if (graphicalViewer != null) {
			graphicalViewer.getControl().setFocus();
		}
	}

	public void doSave(IProgressMonitor monitor) {
		IFigure layers = ((LayerManager) graphicalViewer.getEditPartRegistry().get(LayerManager.ID))
				.getLayer(LayerConstants.PRINTABLE_LAYERS);
		Rectangle bounds = layers.getBounds();
		editor.getRootContainer().setDimension(new Dimension(bounds.width, bounds.height));
		if (!(getEditorInput() instanceof IPathEditorInput) || bounds.width <= 0 || bounds.height <= 0) {
			return;
		}
		Image image = new Image(Display.getDefault(), bounds.width, bounds.height);
		GC gc = new GC(image);
		SWTGraphics graphics = new SWTGraphics(gc);
		try {
			graphics.translate(-bounds.x, -bounds.y);
			layers.paint(graphics);
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { image.getImageData() };
			loader.save(((IPathEditorInput) getEditorInput()).getPath().removeLastSegments(1)
					.append(editor.getDefaultImageFileName()).toOSString(), SWT.IMAGE_JPEG);
			if (getEditorInput() instanceof IFileEditorInput) {
				((IFileEditorInput) getEditorInput()).getFile().getParent().refreshLocal(IResource.DEPTH_ONE, null);
			}
		} catch (CoreException e) {
			Logger.logError("Cannot refresh the diagram image's folder", e);
		} finally {
			graphics.dispose();
			gc.dispose();
			image.dispose();
		}
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/** The editor keeps the diagram's dirty state. */
	public boolean isDirty() {
		return false;
	}
}
