/*
 * Builds the diagram page inside NodeDefinitionEditor: a sash with the graphical viewer, plus a
 * palette only for super-state definitions. It reads the model and edit domain from the owning
 * editor and never reports itself dirty. On save it renders the printable layers to a JPEG beside
 * the input file and refreshes the folder that holds it.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.eclipse.core.resources.IFile;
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
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.jbpm.gd.common.editor.OutlineViewer;

@SuppressWarnings("restriction")
public class NodeDefinitionGraphPage extends EditorPart {
	
	/**
	 * Owning editor; supplies the root container, the edit domain and the graphical viewer
	 * factory.
	 */
	private NodeDefinitionEditor editor;
	private NodeDefinitionGraphicalViewer graphicalViewer;
	private OutlineViewer outlineViewer;
	/**
	 * Constructor for NodeDefinitionGraphPage.
	 */
	public NodeDefinitionGraphPage(NodeDefinitionEditor editor) {
		super();
		this.editor = editor;
	}
	
	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {
		SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
		// Needs the root container set by the editor's initSourcePage. SuperState definitions get
		// a palette at 15% of the width beside the viewer at 85%; other types show the viewer
		// alone at full width.
		if(((NodeDefinition)editor.getRootContainer().getSemanticElement()).getNodeType() == NodeDefinitionType.SuperState) {
			addPalette(sashForm);
			addModelViewer(sashForm);			
			sashForm.setWeights(new int[] {15, 85});
		} else {
				addModelViewer(sashForm);
				sashForm.setWeights(new int[] {100});

		}

	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
	}

	/**
	 * Called by the editor's doSave. It also records the diagram size on the root container before
	 * the editor saves the notation data.
	 */
	public void doSave(IProgressMonitor progressMonitor) {
		SWTGraphics g = null;
		GC gc = null;
		Image img = null;
		IFigure printableLayers = ((LayerManager) graphicalViewer.getEditPartRegistry().get(
				LayerManager.ID)).getLayer(
				LayerConstants.PRINTABLE_LAYERS);
		try {
			Rectangle r = printableLayers.getBounds();
			editor.getRootContainer().setDimension(new Dimension(r.width, r.height));
			// The image matches the layer bounds. Example: bounds at (20,30) with size 400x300
			// give a 400x300 image, and the translate by (-20,-30) puts the top-left of the bounds
			// at the image origin.
			img = new Image(Display.getDefault(), r.width, r.height);
			gc = new GC(img);
			g = new SWTGraphics(gc);
			g.translate(r.x * -1, r.y * -1);
			printableLayers.paint(g);
			ImageLoader imgLoader = new ImageLoader();
			imgLoader.data = new ImageData[] { img.getImageData() };
			imgLoader.save(getImageSavePath(), SWT.IMAGE_JPEG);
			// Refreshes the parent folder one level deep so the workspace picks up the newly
			// written JPEG.
			refreshProcessFolder();
		} finally {
		    // SWT graphics, GC and image hold native resources, so all three are disposed even
		    // when painting or saving throws.
		    if (g != null) {
		    	g.dispose();
		    }
		    if (gc != null) {    
		    	gc.dispose();
		    }
		    if (img != null) {
		    	img.dispose();
		    }
		}  
		
		
		
	}

	public void doSaveAs() {
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#init(IEditorSite, IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only stores site and input; the page lives inside the multi-page editor, which does the
		// real initialisation.
		setSite(site);
		setInput(input);
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		// Always false; dirtiness is tracked by NodeDefinitionEditor.
		return false;
	}
	
	/**
	 * Returns the designerModelViewer.
	 * @return NodeDefinitionGraphicalViewer
	 */
	public NodeDefinitionGraphicalViewer getDesignerModelViewer() {
		return graphicalViewer;
	}
	
	
	/**
	 * Returns the outlineViewer.
	 * @return OutlineViewer
	 */
	public OutlineViewer getOutlineViewer() {
		return outlineViewer;
	}	
	
	
	/**
	 * Returns the editor.
	 * @return NodeDefinitionEditor
	 */
	public NodeDefinitionEditor getEditor() {
		return editor;
	}
	
	/**
	 * Adds the graphical viewer.
	 */
	private void addModelViewer(Composite parent) {
		// The viewer comes from the editor's factory method and becomes the site's selection
		// provider.
		graphicalViewer = editor.createGraphicalViewer();
		graphicalViewer.initControl(parent);
		getSite().setSelectionProvider(graphicalViewer);
	}
	
	/**
	 * Adds the palette-viewer.
	 */
	private void addPalette(Composite parent) {
		PaletteViewer paletteViewer = new PaletteViewer();
		paletteViewer.createControl(parent);
		// The palette is attached to the editor's shared edit domain, with entries from
		// NodeDefinitionPaletteRoot.
		editor.getEditDomain().setPaletteViewer(paletteViewer);
		editor.getEditDomain().setPaletteRoot(new NodeDefinitionPaletteRoot(editor));
	}

	/**
	 * Refreshes the process-folder.
	 */
	private void refreshProcessFolder() {
		try { 
			((FileEditorInput)getEditorInput()).getFile().getParent().refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
			// A failed refresh is only printed; the image has already been written and the save
			// continues.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the save-path for the image.
	 */
	private String getImageSavePath() {
		String imageFileName = null;
		IFile file = ((FileEditorInput)getEditorInput()).getFile();
		String gpdFileName  = file.getName();
		// Example: ".gpd.foo.xml" (12 characters) gives substring(5, 9) = "foo." plus "jpg", which
		// is "foo.jpg". Requiring more than 7 characters keeps the end index from falling below
		// the start index.
		if (gpdFileName.startsWith(".gpd.") && gpdFileName.length() > 7) {
			imageFileName = gpdFileName.substring(5, gpdFileName.length() - 3) + "jpg";
		} else {
			imageFileName = editor.getDefaultImageFileName();
		}
		
		// Drops the file name from the raw location, so the image is written into the same folder
		// as the input file.
		return file.getRawLocation()
			.removeLastSegments(1)
			.append(imageFileName)
			.toOSString();
	}
	
	
}
