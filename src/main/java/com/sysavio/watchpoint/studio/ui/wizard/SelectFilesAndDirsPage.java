/*
 * Wizard page where the user builds a list of file paths, and optionally folder paths, using
 * native dialogs; the current entries are read back with getItems. The label must be set before
 * createControl because it is read when the label widget is made. Filter extensions are read each
 * time the file dialog opens. The Add Folder button exists only when dirsAllowed is true, and the
 * Remove button's position adjusts to match. The list does no duplicate check, so the same path
 * can appear more than once.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class SelectFilesAndDirsPage extends WizardPage {
	
	private static final String EMPTY_STRING = "";
	private boolean dirsAllowed;
	private String labelText;
	private List listBox;
	private String[] filterExtensions;
		
	public SelectFilesAndDirsPage(String name, boolean dirsAllowed) {
		super(name);
		this.dirsAllowed = dirsAllowed;
		// Defaults to empty so the label widget never receives null.
		setLabel(EMPTY_STRING);
	}

	public void setFilterExtensions(final String[] filterExtensions) {
		// The array is stored as given and applied on each file dialog opening; null means no
		// filter is set.
		this.filterExtensions = filterExtensions;
	}
	
	public String[] getFilterExtensions() {
		return this.filterExtensions;
	}
	
	public void setLabel(String label) {
		this.labelText = label != null ? label : EMPTY_STRING;
	}

	public String getLabel() {
		return this.labelText;
	}
	
	public String[] getItems() {
		// Needs createControl to have run; entries come back in the order they were added.
		return listBox.getItems();
	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		
		Composite clientArea = createClientArea(parent);
		createFilesAndDirsControl(clientArea);
		
		setControl(clientArea);
		Dialog.applyDialogFont(clientArea);
	}
	
	private Composite createClientArea(Composite parent) {
		Composite clientArea = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		clientArea.setLayout(layout);
		return clientArea;
	}
	
	private void createFilesAndDirsControl(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		
		listBox = new List(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		Button addFilesButton = new Button(parent, SWT.PUSH);
		addFilesButton.setText("Add Files");
		addFilesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				// Each returned path is appended in the order the dialog reports it.
				String[] filePaths = getFilePathsFromUser();
				for (String filePath : filePaths) {
					listBox.add(filePath);					
				}
			}		
		});
		
		Button addDirButton = null;
		if (dirsAllowed) {
			addDirButton = new Button(parent, SWT.PUSH);
			addDirButton.setText("Add Folder");
			addDirButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					String dirPath = getDirPathFormUser();
					// DirectoryDialog.open returns null on cancel; that and blank paths are
					// skipped.
					if (dirPath != null && dirPath.trim().length() > 0) {
						listBox.add(dirPath);						
					}
				}				
			});
		}
		
		Button removeButton = new Button(parent, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes every selected entry in one call; with nothing selected the index array
				// is empty and the list is unchanged.
				listBox.remove(listBox.getSelectionIndices());
			}	
		});
		
		// layout
		FormData labelData = new FormData();
		labelData.left = new FormAttachment(0); // 0 = left edge
		label.setLayoutData(labelData);
		
		FormData listBoxData = new FormData();
		listBoxData.top = new FormAttachment(label, 10);
		listBoxData.left = new FormAttachment(0);
		listBoxData.right = new FormAttachment(100, -10);
		// The list stretches between the label and the button row along the bottom.
		listBoxData.bottom = new FormAttachment(addFilesButton, -10);
		listBox.setLayoutData(listBoxData);
		
		// none of the buttons will have top attachments because they are all anchored
		// at the bottom of the composite.
		FormData addFilesButtonData = new FormData();
		addFilesButtonData.bottom = new FormAttachment(100);
		addFilesButtonData.left = new FormAttachment(0);
		addFilesButton.setLayoutData(addFilesButtonData);
		
		// the folder button only exists when folders are allowed
		if (addDirButton != null) {
			FormData addDirButtonData = new FormData();
			addDirButtonData.bottom = new FormAttachment(100);
			addDirButtonData.left = new FormAttachment(addFilesButton, 5);
			addDirButton.setLayoutData(addDirButtonData);
		}
		
		FormData removeButtonData = new FormData();
		removeButtonData.bottom = new FormAttachment(100);
		// important: pick best Control for left attachment
		Control leftAttachment = (addDirButton != null) ? addDirButton : addFilesButton;
		// Without the folder button, Remove sits 5 pixels to the right of Add Files.
		removeButtonData.left = new FormAttachment(leftAttachment, 5);
		removeButton.setLayoutData(removeButtonData);
	}
	
	private String[] getFilePathsFromUser() {		
		// SWT.MULTI lets the user pick several files from one folder in a single dialog.
		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SYSTEM_MODAL | SWT.MULTI);
		dialog.setText("Select File(s)");
		if (this.filterExtensions != null) {
			dialog.setFilterExtensions(this.filterExtensions);
		}
		dialog.open();
		
		String[] filePaths = new String[dialog.getFileNames().length];		
		int pathCounter = 0;
		for (String fileName : dialog.getFileNames()) {
			// Each path joins the dialog's folder with one chosen name, e.g. folder C:\data and
			// name a.class give C:\data\a.class on Windows.
			filePaths[pathCounter++] = dialog.getFilterPath() + File.separator + fileName;
		}
        return filePaths;
	}
	
	private String getDirPathFormUser() {
		DirectoryDialog dialog = new DirectoryDialog(Display.getCurrent().getActiveShell(), SWT.SYSTEM_MODAL);
		dialog.setText("Select Folder");
        return dialog.open();
	}
	
}
