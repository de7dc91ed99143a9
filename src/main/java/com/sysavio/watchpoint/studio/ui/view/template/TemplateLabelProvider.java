/*
 * Gives each template tree node its name as the label and an icon chosen from the template's
 * state. The checks run in order: exportable first, then unlocked, then locked by the current
 * user, then locked by someone else. Images come from a LocalResourceManager tied to the JFace
 * resource registry.
 */
package com.sysavio.watchpoint.studio.ui.view.template;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for templates.
 */
public class TemplateLabelProvider extends LabelProvider implements ILabelProvider {

	private static final String STANDARD_IMAGE_PATH = "template.png";
	private static final String LOCKED_IMAGE_PATH = "template_locked_else.png";
	private static final String LOCKEDBYME_IMAGE_PATH = "template_locked_self.png";
	private static final String PUBLISHED_IMAGE_PATH = "template_published.png";

	private final ResourceManager resources = new LocalResourceManager(JFaceResources.getResources());

	@Override
	public String getText(final Object element) {
		return ((WorkflowTemplateDTO) element).getName();
	}

	@Override
	public Image getImage(final Object element) {
		Image image = null;
		WorkflowTemplateDTO templateDTO = (WorkflowTemplateDTO) element;
		
		// The resource manager builds each Image once and disposes it with this provider.
		if (templateDTO.isExportable()) {
			// Exportable wins over lock state, so an exportable template gets the published icon
			// even when it holds a lock.
			image = resources.createImage(Utility.getImageDescriptor(PUBLISHED_IMAGE_PATH));
			
		} else if (templateDTO.getLock() == null) {
			image = resources.createImage(Utility.getImageDescriptor(STANDARD_IMAGE_PATH));
			
		} else if (templateDTO.getLock().getOwnerId().equals(Utility.getUserName())) {
			// The owner check runs only once a lock is known to exist. A lock whose owner ID
			// equals the current user name gets the self-locked icon.
			image = resources.createImage(Utility.getImageDescriptor(LOCKEDBYME_IMAGE_PATH));
			
		} else {
			image = resources.createImage(Utility.getImageDescriptor(LOCKED_IMAGE_PATH));
		}
		
		return image;
	}

	@Override
	public void dispose() {
		// Images returned by getImage become unusable once the manager is disposed.
		resources.dispose();
		super.dispose();
	}
}
