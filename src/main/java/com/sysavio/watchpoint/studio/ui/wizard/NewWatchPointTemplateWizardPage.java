/*
 * Single-page UI for naming a new template: a wrapped instruction line spans a three-column grid,
 * followed by a labelled text field whose content getProcessName returns. On every key release the
 * field is checked for empty text or leading or trailing blanks. The check sets or clears the page
 * error message and then asks the wizard container to refresh its buttons, so their enabled state
 * follows the latest input.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The main page of the new template wizard.
 * Comprised of a process name field.
 *
 */
public class NewWatchPointTemplateWizardPage extends WizardPage {
     
    private Text processText;
    
    /**
     * Constructor.
     * @param title The title of the page.
     * @param description The description of the page.
     */
    public NewWatchPointTemplateWizardPage (String title, String description)
    {
        super ("WatchPoint Template");
        setTitle (title);
        setDescription (description);
    }
    
    /**
     * Creates the page.
     * @param parent The parent of the page.
     */
    public void createControl (Composite parent)
    {
        initializeDialogUnits (parent); 
        Composite composite = createClientArea (parent);        
        createLabel (composite);
        createProcessField (composite);        
        setControl (composite);
        Dialog.applyDialogFont (composite);
    }

    /**
     * @return The process name from the process field.
     */
    public String getProcessName ()
    {
        return processText.getText ();
    }
    
    /**
     * Creates the main composite.
     * @param parent The parent.
     * @return The new main composite.
     */
    private Composite createClientArea (Composite parent)
    {
        Composite composite = new Composite (parent, SWT.NONE);         
        GridLayout layout = new GridLayout ();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        // Three columns let the instruction label span the whole row while the name label and text
        // field sit in the following row.
        layout.numColumns = 3;
        composite.setLayout (layout);
        return composite;
    }
    
    private void createLabel (Composite parent)
    {
        Label label = new Label (parent, SWT.WRAP);
        label.setText ("Choose a template name.");
        GridData data = new GridData ();
        // A wrapping label needs a width hint, here about 80 characters in the dialog font, or it
        // is laid out as one long line.
        data.widthHint = convertWidthInCharsToPixels (80);
        data.horizontalSpan = 3;
        label.setLayoutData (data);        
    }    

    private void createProcessField (Composite parent) {
        Label label = new Label (parent, SWT.NONE);
        label.setText ("Process name : ");
        processText = new Text (parent, SWT.BORDER);
        // Input is capped at 50 characters.
        processText.setTextLimit (50);
        processText.addKeyListener (new KeyListener ()
            {
                public void keyPressed (KeyEvent e)
                {
                }
                // keyReleased is used because the widget text already includes the typed character
                // by then.
                public void keyReleased (KeyEvent e)
                {
                    checkNodeDefinitionName ();                    
                    getContainer ().updateButtons ();
                }
                private void checkNodeDefinitionName ()
                {      
                    String ip = null;
                    // Emptiness is checked first, so an empty name gets the empty message; a name
                    // of one space is not empty and gets the blank message instead.
                    if (processText.getText ().equals (""))
                    {
                        ip = "Template name can not be empty.";                                
                    }
                    else if (processText.getText ().startsWith (" ") || processText.getText ().endsWith (" "))
                    {
                        ip = "Template name is not valid. The Template name must not start or end with a blank.";                    
                    }
                    
                    if (ip != null)
                    {
                        setErrorMessage (ip);
                    }
                    else
                    {
                        // Clearing the message on valid input removes any earlier error from the
                        // page.
                        setErrorMessage (null);                            
                    }
                }
            }
        );
        // FILL_HORIZONTAL stretches the text field across the width left after the label.
        GridData data = new GridData (GridData.FILL_HORIZONTAL);
        processText.setLayoutData (data);
    }
}
