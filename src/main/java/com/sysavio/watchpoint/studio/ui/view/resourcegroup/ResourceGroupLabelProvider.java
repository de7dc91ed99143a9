package com.sysavio.watchpoint.studio.ui.view.resourcegroup;

import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The Resource Group Label Provider extends the base Label Provider with
 * label and image information specific to Resource Groups.
 */
public class ResourceGroupLabelProvider extends LabelProvider {

    private static final String RESOURCE_TYPE_IMAGE_PATH = "resource_type.png";
    private static final String RESOURCE_GROUP_IMAGE_PATH = "resource_group.png";

    private Image resourceTypeImage;
    private Image resourceGroupImage;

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
            if (resourceTypeImage == null) {
                resourceTypeImage = createImage(RESOURCE_TYPE_IMAGE_PATH);
            }
            return resourceTypeImage;
        } else if (element instanceof ResourceGroup) {
            if (resourceGroupImage == null) {
                resourceGroupImage = createImage(RESOURCE_GROUP_IMAGE_PATH);
            }
            return resourceGroupImage;
        } else {
            image = super.getImage(element);
        }
        return image;

    }

    public void dispose() {
        if (resourceTypeImage != null) {
            resourceTypeImage.dispose();
            resourceTypeImage = null;
        }
        if (resourceGroupImage != null) {
            resourceGroupImage.dispose();
            resourceGroupImage = null;
        }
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
        // Display.getCurrent() returns a display only on the UI thread, so this must run there;
        // each call builds a new Image from the descriptor's data.
        return new Image(Display.getCurrent(), descriptor.getImageData()); 
    }
}
