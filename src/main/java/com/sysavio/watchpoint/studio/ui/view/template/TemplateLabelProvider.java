package com.sysavio.watchpoint.studio.ui.view.template;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Label provider for templates.
 */
public class TemplateLabelProvider extends LabelProvider implements ILabelProvider {

	private static final String STANDARD_IMAGE_PATH = "template.png";
	private static final String LOCKED_IMAGE_PATH = "template_locked_else.png";
	private static final String LOCKEDBYME_IMAGE_PATH = "template_locked_self.png";
	private static final String PUBLISHED_IMAGE_PATH = "template_published.png";

	private final Map<String, Image> images = new HashMap<String, Image>();

	@Override
	public String getText(final Object element) {
		return ((WorkflowTemplateDTO) element).getName();
	}

	/**
	 * Published takes precedence over any lock. After it come unlocked, then locked by the current
	 * user, then locked by anyone else.
	 */
	@Override
	public Image getImage(final Object element) {
		Image image = null;
		WorkflowTemplateDTO templateDTO = (WorkflowTemplateDTO) element;
		
		// Each Image is built once, from the current display, and reused until dispose.
		if (templateDTO.isExportable()) {
			image = getCachedImage(PUBLISHED_IMAGE_PATH);
			
		} else if (templateDTO.getLock() == null) {
			image = getCachedImage(STANDARD_IMAGE_PATH);
			
		} else if (templateDTO.getLock().getOwnerId().equals(Utility.getUserName())) {
			image = getCachedImage(LOCKEDBYME_IMAGE_PATH);
			
		} else {
			image = getCachedImage(LOCKED_IMAGE_PATH);
		}
		
		return image;
	}

	private Image getCachedImage(final String path) {
		Image image = images.get(path);
		if (image == null) {
			image = new Image(Display.getCurrent(), Utility.getImageDescriptor(path).getImageData());
			images.put(path, image);
		}
		return image;
	}

	@Override
	public void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
		super.dispose();
	}
}
