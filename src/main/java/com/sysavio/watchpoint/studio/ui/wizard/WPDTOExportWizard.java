/*
 * Abstract wizard that exports one DTO. It gathers paths on four pages: export folder, classes,
 * resources and libraries, where libraries allow files only. On finish, the paths go into a
 * parameter map that is passed to the subclass's export method. On success an information dialog
 * is shown and the wizard closes. On any exception the error is reported and the wizard stays
 * open. The folder page is made in the constructor and the other three in addPages, so
 * performFinish depends on addPages having run.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;

public abstract class WPDTOExportWizard<WPO extends IWatchPointDTO> extends Wizard {

	private WPO dtoObject;
	private ExportSelectDirPage exportDirPage;
	private SelectFilesAndDirsPage classesPage;
	private SelectFilesAndDirsPage resourcesPage;
	private SelectFilesAndDirsPage librariesPage;
	
	public WPDTOExportWizard(WPO dtoObject) {
		this.dtoObject = dtoObject;
		
		exportDirPage = new ExportSelectDirPage("Export Folder");
		exportDirPage.setTitle("Export Folder");
		exportDirPage.setDescription("Select the export folder");
		exportDirPage.setLabel("Folder:");
	}
	
	@Override
	public boolean performFinish() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("exportFolderPath", exportDirPage.getSelectedDir());
		// Always set to true here; what it causes is decided by the subclass's export.
		params.put("deleteFolderContents", true);
		// Arrays.asList gives fixed-size lists backed by the arrays from getItems.
		params.put("classFilePathList", Arrays.asList(classesPage.getItems()));
		params.put("resourceFilePathList", Arrays.asList(resourcesPage.getItems()));
		params.put("jarFilePathList", Arrays.asList(librariesPage.getItems()));
		
		 try {
			export(dtoObject, params);
			MessageDialog.openInformation(super.getShell(), "Export", "Export was successful.");
			return true;
		 } catch (Exception e) {			
			 Utility.reportError("Export Failed", e);
			 return false;
		 }
	}

	@Override
	public void addPages() {
		addPage(exportDirPage);
		
		classesPage = new SelectFilesAndDirsPage("Classes", true);
		classesPage.setTitle("Classes");
		classesPage.setDescription("Select classes to include in export");
		classesPage.setLabel("Class Files and Directories:");
		
		addPage(classesPage);
		
		resourcesPage = new SelectFilesAndDirsPage("Resources", true);
		resourcesPage.setTitle("Resources");
		resourcesPage.setDescription("Select resources to include in export");
		resourcesPage.setLabel("Resource Files and Directories:");
		
		addPage(resourcesPage);
		
		// false hides the Add Folder button, so only individual files can be added.
		librariesPage = new SelectFilesAndDirsPage("Libraries", false);
		librariesPage.setTitle("Libraries");
		librariesPage.setDescription("Select libraries to include in export");
		librariesPage.setLabel("Library Files:");
		
		addPage(librariesPage);
	}
	
	/**
	 * Receives the keys exportFolderPath, deleteFolderContents, classFilePathList,
	 * resourceFilePathList and jarFilePathList, as built in performFinish.
	 */
	protected abstract void export(WPO dtoObject, Map<String, Object> params) throws ExportFailureException;

}
