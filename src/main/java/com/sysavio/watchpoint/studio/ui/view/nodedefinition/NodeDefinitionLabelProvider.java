/*
 * Gives the explorer tree its text and icons. A resource type shows its name with its system id in
 * brackets and a fixed icon. A node definition shows its name and one of three icons, picked by
 * its lock: unlocked, locked by the current user, or locked by someone else. Every image comes
 * from one resource manager that this provider owns and releases in dispose.
 */
package com.sysavio.watchpoint.studio.ui.view.nodedefinition;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the {@code NodeDefinitionExplorer}.
 *
 */
public class NodeDefinitionLabelProvider extends LabelProvider implements ILabelProvider {
    private static final String NODE_DEFINITION_IMAGE_PATH = "icon_node.png";
    private static final String RESOURCE_TYPE_IMAGE_PATH = "resource_type.png";
    private static final String LOCKED_IMAGE_PATH = "node_locked_else.png";
    private static final String LOCKEDBYME_IMAGE_PATH = "node_locked_self.png";
    /**
     * The manager is layered over the shared JFace resources, so the images it creates belong to
     * this provider and not to the global registry.
     */
    private final ResourceManager resources = new LocalResourceManager(JFaceResources.getResources());
    

	@Override
	public String getText(Object element) {
		String text = null;
        if (element instanceof ResourceType) {
        	ResourceType rt=(ResourceType )element;
            // For example, a type named Pump with system id 7 reads "Pump [7]".
            text = rt.getName() + " [" + rt.getSystemId() + "]";
        }else if(element instanceof NodeDefinitionDTO){
            NodeDefinitionDTO nodeDefinition = (NodeDefinitionDTO) element;
            text = nodeDefinition.getName();
        }else{
            text = super.getText(element);
        }

        return text;
	}

    @Override
    public Image getImage(Object element){
        String imagePath = null;
        Image image = null;
        if (element instanceof ResourceType){
            imagePath = RESOURCE_TYPE_IMAGE_PATH;
        	image = createImage(imagePath);
        } else if( element instanceof NodeDefinitionDTO ){
        	NodeDefinitionDTO def =(NodeDefinitionDTO) element;
        	// The lock owner id is compared with the logged-in user name, so the same definition
        	// can show the self icon to its owner and the other-user icon to everyone else.
        	if( def.getLock() == null ){
        		imagePath = NODE_DEFINITION_IMAGE_PATH;
        	}else if(( def.getLock().getOwnerId()).equals(Utility.getUserName()) ){
        		imagePath = LOCKEDBYME_IMAGE_PATH;
        	}else{
        		imagePath = LOCKED_IMAGE_PATH;
        	}
        	image = createImage( imagePath );
        }else{
            // Any other element falls back to the base LabelProvider.
            image = super.getImage( element );
        }

        return image;
    }
    
    /**
     * Creates an image to display.
     * @param path to the resource
     * @return the image
     */
    private Image createImage( String path ){
        if( path == null ){
            return null;
        }
        ImageDescriptor imageDescriptor = Utility.getImageDescriptor( path );
        // The resource manager makes one SWT Image per descriptor and disposes it with this
        // provider. It must be used on the UI thread.
        return resources.createImage( imageDescriptor );
    }

    @Override
    public void dispose(){
        // The manager is disposed first, so every image made by createImage is released before the
        // base cleanup runs.
        resources.dispose();
        super.dispose();
    }
}
