/*
 * Builds a wizard page where the user picks a destination folder for an export, either by typing a
 * path or by using Browse. Each text edit, and each toggle of the "Delete contents" checkbox, runs
 * validate. It checks for leading or trailing spaces, that the path exists and is a folder, and
 * whether the folder is empty. validate records the result as the page error message, which
 * isPageComplete then reads. createControl must run before any getter, because the getters read
 * widgets that it creates.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * WizardPage for selecting destination directory for export operation
 * 
 * 
 */
public class ExportSelectDirPage extends WizardPage {
    private static final String EMPTY_STRING = "";
    private Text dirText;
    private String labelText;

    private Button deleteCheckButton;


    public ExportSelectDirPage(String pageName) {
        super(pageName);
        // The label text is read only once, when createControl builds the Label, so setLabel must
        // be called before the page's controls are created.
        setLabel(EMPTY_STRING);
    }

    /**
     * Custom setter to ensure possible null values are converted to default value (i.e. empty string)
     * 
     * @param label
     */
    public void setLabel(String label) {
        this.labelText = label != null ? label : EMPTY_STRING;
    }

    /**
     * Get the label text (never null, see setLabel)
     */
    public String getLabel() {
        return labelText;
    }

    /**
     * Get selected directory
     * 
     * @return
     */
    public String getSelectedDir() {
        return dirText.getText();
    }

    /**
     * Is delete of directory contents
     * 
     * @return
     */
    public boolean isDeleteContents() {
        // A checked box counts only while it is enabled. validate both clears and disables it when
        // the chosen folder is empty.
        return deleteCheckButton.isEnabled() && deleteCheckButton.getSelection();
    }

    /**
     * Is page complete. Override to return proper value
     */
    public boolean isPageComplete() {
        // Completion depends on the error message that validate sets. Before any edit there is no
        // error but the text is empty, so the page starts out incomplete.
        return getErrorMessage() == null && getSelectedDir().length() > 0;
    }

    /**
     * Create control for page
     * 
     * @param parent
     */
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite container = createClientArea(parent);

        createDirSelectionControl(container);

        setControl(container);
        Dialog.applyDialogFont(container);
    }


    /**
     * Create root control for page
     * 
     * @param parent
     * @return
     */
    private Composite createClientArea(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);
        return container;
    }

    /**
     * Create directory selection controls
     * 
     * @param parent
     */
    private void createDirSelectionControl(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelText);
        dirText = new Text(parent, SWT.BORDER);
        dirText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                validate();
            }
        });

        Text queueContainerText = null;
        Button browseButton = new Button(parent, SWT.PUSH);
        browseButton.setText("Browse");
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // getDirPathFormUser returns null when the dialog is cancelled, which leaves the
                // text unchanged. Setting the text fires the modify listener, so the chosen path
                // is validated too.
                String queueContainerPath = getDirPathFormUser();
                if (queueContainerPath != null) {
                    dirText.setText(queueContainerPath);
                }
            }
        });

        deleteCheckButton = new Button(parent, SWT.CHECK);
        deleteCheckButton.setText("Delete contents");
        // The box starts disabled. Only validate enables it, after finding a folder that has
        // entries.
        deleteCheckButton.setEnabled(false);
        deleteCheckButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Revalidating on each toggle clears the "not empty" error when the box is checked
                // and restores it when the box is unchecked.
                validate();
            }
        });

        FormData formData = null;

        /**** Label ****/
        formData = new FormData();
        formData.left = new FormAttachment(0);
        label.setLayoutData(formData);

        /**** Text ****/
        formData = new FormData();
        // The text field stretches between the label and the Browse button, with a 10 pixel gap on
        // each side.
        formData.left = new FormAttachment(label, 10);
        formData.right = new FormAttachment(browseButton, -10);
        queueContainerText = dirText;
        queueContainerText.setLayoutData(formData);

        /**** Button ****/
        formData = new FormData();
        formData.right = new FormAttachment(100, -10);
        browseButton.setLayoutData(formData);

        /**** CheckBox ****/
        formData = new FormData();
        // The checkbox sits 10 pixels below the text field and is indented to line up with it.
        formData.top = new FormAttachment(queueContainerText, 10);
        formData.left = new FormAttachment(label, 10);
        deleteCheckButton.setLayoutData(formData);
    }

    /**
     * Display error message if any
     */
    private void validate() {
        // A trimmed length shorter than the raw length means the text has leading or trailing
        // whitespace. For example, " out" has length 4 but trims to 3, so it is rejected.
        if (dirText.getText().trim().length() < dirText.getText().length()) {
            setErrorMessage("Folder entry cannot start or end with spaces");
        } else {
            File f = new File(dirText.getText());
            if (f.exists()) {
                if (f.isDirectory()) {
                    // list returns null if the folder cannot be read, and that case falls through
                    // to the empty-folder branch.
                    String[] entries = f.list();
                    if (entries != null && entries.length != 0) {
                        deleteCheckButton.setEnabled(true);
                        if (!deleteCheckButton.getSelection()) {
                            setErrorMessage("Selected Folder is not empty");
                        } else {
                            setErrorMessage(null);
                        }
                    } else {
                        // The selection is cleared before disabling the box, so a later non-empty
                        // folder starts unchecked and needs a fresh confirmation.
                        deleteCheckButton.setSelection(false);
                        deleteCheckButton.setEnabled(false);
                        setErrorMessage(null);
                    }
                } else {
                    setErrorMessage("Specified entry is not a folder");
                }
            } else {
                setErrorMessage("Specified Folder does not exist");
            }
        }
        // Refreshing the buttons makes the wizard re-query isPageComplete against the error just
        // set.
        getContainer().updateButtons();
    }

    /**
     * Get directory path from user.
     * 
     * @return
     */
    private String getDirPathFormUser() {
        // Display.getCurrent returns a display only on the UI thread, which is where the Browse
        // handler runs.
        DirectoryDialog dialog = new DirectoryDialog(Display.getCurrent().getActiveShell(), SWT.SYSTEM_MODAL);
        dialog.setText("Select Folder");
        return dialog.open();
    }
}
