package com.sysavio.watchpoint.studio.ui.view.resourcegroup;

import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The Resource Group Label Provider extends the base Label Provider with
 * label and image information specific to Resource Groups.
 */
public class ResourceGroupLabelProvider extends LabelProvider {

    private static final String RESOURCE_TYPE_IMAGE_PATH = "resource_type.png";
    private static final String RESOURCE_GROUP_IMAGE_PATH = "resource_group.png";

    private final ResourceManager resources = new LocalResourceManager(JFaceResources.getResources());

    public String getText(Object element) {
        String label = null;
        if (element instanceof ResourceType) {
            ResourceType type = (ResourceType) element;
            // Label is the name followed by the system id in brackets, for example name "Encoder"
            // and id "ENC" give "Encoder [ENC]"; a null name shows as "null".
            label = new StringBuilder(String.valueOf(type.getName())).append(" [").append(type.getSystemId()).append("]").toString();
        } else if (element instanceof ResourceGroup) {
            ResourceGroup group = (ResourceGroup) element;
            label = group.getName();
        } else {
            label = super.getText(element);
        }
        return label;
    }

    public Image getImage(Object element) {
        Image image = null;
        if (element instanceof ResourceType) {
            // Types and groups each get a fixed icon; other elements fall back to the base
            // provider.
            return createImage(RESOURCE_TYPE_IMAGE_PATH);
        } else if (element instanceof ResourceGroup) {
            return createImage(RESOURCE_GROUP_IMAGE_PATH);
        } else {
            image = super.getImage(element);
        }
        return image;

    }

    public void dispose() {
        resources.dispose();
        super.dispose();
    }

    /**
     * Creates an image to decorate tree elements.
     * 
     * @param path
     *            the file location to the image resource.
     * @return the Image instance
     */
    private Image createImage(String path) {
        // A null path gives no image.
        if (path == null) {
            return null;
        }

        ImageDescriptor descriptor = Utility.getImageDescriptor(path);
        // The resource manager makes one Image per descriptor and disposes it with this provider.
        // It must be used on the UI thread.
        return resources.createImage(descriptor);
    }
}
