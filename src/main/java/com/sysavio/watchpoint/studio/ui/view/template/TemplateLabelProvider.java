package com.sysavio.watchpoint.studio.ui.view.template;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.util.Utility;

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
		
		// A new Image is built on every call, from the current display.
		if (templateDTO.isExportable()) {
			image = new Image(Display.getCurrent(), 
					Utility.getImageDescriptor(PUBLISHED_IMAGE_PATH).getImageData());
			
		} else if (templateDTO.getLock() == null) {
			image = new Image(Display.getCurrent(), 
					Utility.getImageDescriptor(STANDARD_IMAGE_PATH).getImageData());
			
		} else if (templateDTO.getLock().getOwnerId().equals(Utility.getUserName())) {
			image = new Image(Display.getCurrent(), 
					Utility.getImageDescriptor(LOCKEDBYME_IMAGE_PATH).getImageData());
			
		} else {
			image = new Image(Display.getCurrent(), 
					Utility.getImageDescriptor(LOCKED_IMAGE_PATH).getImageData());
		}
		
		return image;
	}
}
