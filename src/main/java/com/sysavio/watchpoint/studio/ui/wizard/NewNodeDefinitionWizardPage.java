package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.ServiceFactory;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The main page of the new node definition wizard.
 * Comprised of Name, Type and Resource Type fields.
 *
 */
public class NewNodeDefinitionWizardPage extends WizardPage {
    
    private Text nameText;
    
    private Combo typeCombo;
    
    private Combo resourceTypeCombo;
    
    /**
     * Sorted by name and filled into the resource type combo in the same order, so combo index i
     * always maps to element i.
     */
    private ResourceType [] resourceTypeArray = null;
    
    /**
     * Constructor.
     */
    protected NewNodeDefinitionWizardPage ()
    {
        super ("Node Definition");
        setTitle ("Create Node Definition");
        setDescription ("Create a new Node Definition");
    }
    
    /**
     * Creates the page.
     */
    public void createControl (Composite parent)
    {
        initializeDialogUnits (parent); 
        Composite composite = createClientArea (parent);        
        createNameText (composite);
        // Order matters: the type row attaches below nameText and the resource type row below
        // typeCombo, so each must exist first.
        createTypeCombo (composite); 
        createResourceTypeCombo (composite);
        setControl (composite);
        // Applied after all children exist so every widget gets the dialog font.
        Dialog.applyDialogFont (composite);
    }
    
    /**
     * @return the name of the node definition.
     */
    public String getNodeDefinitionName ()
    {
        return nameText.getText ();
    }
   
    /**
     * @return The type of the node definition (SingleNode or SuperState).
     */
    public String getType ()
    {
    	// Returns the display text; the wizard turns it back into a NodeDefinitionType with
    	// valueOf.
    	return typeCombo.getText ();
    }
    
    /**
     * @return The resource type associated with the node definition.
     */
    public ResourceType getResourceType ()
    {
    	// With no resource types nothing is selected, getSelectionIndex returns -1 and the array
    	// access throws.
    	return resourceTypeArray [resourceTypeCombo.getSelectionIndex ()];
    }
    
    /**
     * Creates the main composite.
     * @param parent The parent.
     * @return The new main composite.
     */
    private Composite createClientArea (Composite parent)
    {
        Composite composite = new Composite (parent, SWT.NONE); 
        FormLayout layout = new FormLayout ();        
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout (layout);
        return composite;
    }
     
    /**
     * Creates widgets for name label and name text box.
     * @param parent The parent for all the newly created widgets.
     */
    private void createNameText (Composite parent) {

        // The label has no layout data, so FormLayout puts it at the top left, level with the text
        // at 30% plus 2 pixels.
        Label label = new Label (parent, SWT.NONE);
        label.setText ("Name : ");
        nameText = new Text (parent, SWT.BORDER);
        // At most 50 characters can be typed.
        nameText.setTextLimit (50);
        
        FormData data = new FormData ();
        // Name text left attached at 30% of the composite's width.
        data.left = new FormAttachment (30, 2);
        data.right = new FormAttachment (90, 0);                
        nameText.setLayoutData (data);
        nameText.addKeyListener (new KeyListener ()
            {
                public void keyPressed (KeyEvent e)
                {
                }
                // Checked on release, so the text already includes the key; updateButtons then
                // re-queries page completion.
                public void keyReleased (KeyEvent e)
                {
                    checkNodeDefinitionName ();                    
                    getContainer ().updateButtons ();
                }
                private void checkNodeDefinitionName ()
                {
                    String errorMessage = null;
                    // Only the space character is checked at the ends; other whitespace passes.
                    if (nameText.getText ().equals (""))
                    {
                        errorMessage = "Node Definition name can not be empty.";                                
                    }      
                    else if (nameText.getText ().startsWith (" ") || nameText.getText ().endsWith (" "))
                    {
                        errorMessage = "Node Definition name is not valid. A Node Definition name must not start or end with a blank.";                    
                    }
                    
                    if (errorMessage != null)
                    {
                        setErrorMessage (errorMessage);
                    }
                    else
                    {
                        setErrorMessage (null);                            
                    }
                }
            }
        );
    }
    
    /**
     * Creates widgets for type label and type combo.
     * @param parent The parent for all the newly created widgets.
     */
    private void createTypeCombo (Composite parent) 
    {
        Label label = new Label (parent, SWT.NONE);
        label.setText ("Type : ");
        FormData data = new FormData ();        
        // Ten pixels below the name text; the combo below uses the same offset so label and combo
        // line up.
        data.top = new FormAttachment (nameText, 10);
        label.setLayoutData (data);
        // Read-only, so the text is always one of the items added in fillTypeCombo.
        typeCombo = new Combo (parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        data = new FormData ();
        // Type combo left attached at 30% of the composite's width.
        data.left = new FormAttachment (30, 2);
        // Type combo right attached at 90% of the composite's width.
        data.right = new FormAttachment (90, 0);
        data.top = new FormAttachment (nameText, 10);
        typeCombo.setLayoutData (data);
        fillTypeCombo ();
    }
    
    /**
     * Creates widgets for resource type label and resource type combo.
     * @param parent The parent for all the newly created widgets.
     */
    private void createResourceTypeCombo (Composite parent) 
    {
        Label label = new Label (parent, SWT.NONE);
        label.setText ("Resource Type : ");
        FormData data = new FormData ();        
        data.top = new FormAttachment (typeCombo, 10);
        label.setLayoutData (data);
        resourceTypeCombo = new Combo (parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        data = new FormData ();
        // resourceType combo left attached at 30% of the composite's width.
        data.left = new FormAttachment (30, 2);
        // resourceType combo right attached at 90% of the composite's width.
        data.right = new FormAttachment (90, 0);
        data.top = new FormAttachment (typeCombo, 10);
        resourceTypeCombo.setLayoutData (data);
        fillResourceTypeCombo ();
    }
    
    
    /**
     * Fills the type combo.
     */
    private void fillTypeCombo ()
    {
    	// Item 0 is SingleNode and is selected by default.
    	typeCombo.add (NodeDefinitionType.SingleNode.toString ());
    	typeCombo.add (NodeDefinitionType.SuperState.toString ());    	
    	typeCombo.select (0);    	
    }
    
    /**
     * Fills the resource type combo.
     */
    private void fillResourceTypeCombo ()
    {
    	// Clears old items so a refill does not duplicate entries.
    	resourceTypeCombo.removeAll ();
        List<ResourceType> resourceTypes = ServiceFactory.createFactory ().createResourceTypeService ().getViewableNonOOBResourceTypeList ();
        // Sized exactly, so toArray fills this array instead of allocating a new one.
        resourceTypeArray = new ResourceType [resourceTypes.size ()];
        resourceTypeArray = resourceTypes.toArray (resourceTypeArray);
        // String.compareTo is case-sensitive: "Zeta" sorts before "alpha".
        Arrays.sort (resourceTypeArray, new Comparator<ResourceType> ()
        	{
				public int compare(ResourceType o1, ResourceType o2) 
				{
					return o1.getName ().compareTo (o2.getName ());					
				}       		
        	}
        );        
    	for (ResourceType resourceType : resourceTypeArray)
    	{
    		resourceTypeCombo.add (resourceType.getName ());
    	}
    
    	// Nothing is selected when the service returns no resource types.
    	if (resourceTypeCombo.getItemCount () > 0)
    	{
    		resourceTypeCombo.select (0);    	
    	}
    }    
}
