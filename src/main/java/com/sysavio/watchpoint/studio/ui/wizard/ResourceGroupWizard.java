/*
 * Runs a single-page wizard that either creates a new resource group or edits an existing one,
 * depending on the mode given at construction. The constructor fixes the mode and the group and
 * gets a resource group service, and addPages builds the page from that same mode and group. On
 * Finish, performFinish copies the page's fields into an entity and passes it to the service's
 * create or update call. Any chosen image file is read into a byte array, subject to a size limit.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.wizard.ResourceGroupWizardPage.Mode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ResourceGroupWizard extends Wizard implements INewWizard {

	/**
	 * Checked against the file length before the buffer is allocated: 50 * 1024 = 51200 bytes, so
	 * a 51201-byte file is rejected.
	 */
	private static final int MAX_IMAGE_FILE_SIZE = 50 * 1024; // 50k

	private static final int READ_SIZE = 1024;

	private ResourceGroupWizardPage page;

	private IResourceGroupService rgService;
	
	/**
	 * Fixed at construction; in create mode group is null and only the edit path uses it.
	 */
	private ResourceGroupWizardPage.Mode mode;
	
	private ResourceGroup group;
	
	/**
	 * Create a Resource Group.
	 */
	public ResourceGroupWizard() {
		// Create mode has no existing group, so createResourceGroup builds a fresh entity instead.
		this(Mode.CREATE, null);
	}
	
	/**
	 * Edit a Resource Group
	 */
	public ResourceGroupWizard(final Mode mode, final ResourceGroup group) {
		this.mode = mode;
		this.group = group;
		setWindowTitle(mode.getTitle());
		rgService = ServiceFactory.createFactory().createResourceGroupService();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		 // Not Used (but we must have the method in order to implement INewWizard)
	}

	/**
	 * Implement the method of <code>Wizard</code>
	 */
	@Override
	public void addPages() {
		// performFinish reads every value from this page, so it must be built before Finish can be
		// pressed.
		page = new ResourceGroupWizardPage(mode, group);
		addPage(page);
	}

	/**
	 * Called when the user clicks the Finish button
	 */
	@Override
	public boolean performFinish() {
		// Returning false keeps the wizard open so the user can correct the input; returning true
		// closes it.
		switch (mode) 
		{
		case CREATE:
			try {
				// The name is checked for uniqueness only when creating; a duplicate puts an error
				// on the page.
				if (rgService.isNameExists(page.getResourceGroupName())) {
					page.setErrorMessage("A Resource Group with this name already exists");
					return false;
				}
			} catch (final Exception e) {
				Utility.reportError("Error while checking if Name is unique", e);
				return false;
			}
			return createResourceGroup();
		case EDIT:
			return editResourceGroup();
		}

		return true;
	}

	/**
	 * Create a Resource Group from the UI data 
	 */
	private boolean createResourceGroup() {

		// This local hides the field, which is null in create mode.
		final ResourceGroup group = new ResourceGroup();

		try	{
			fillEntityFromPage(group, page);
			
			rgService.createResourceGroup(group);

			return true;

		} catch (final Exception e) {
			Utility.reportError("Resource Group Creation Failed.", e);
			return false;
		}

	}
	
	private boolean editResourceGroup() {
		
		try	{
			// Writes the page values straight into the group passed to the constructor, before the
			// update is attempted.
			fillEntityFromPage(group, page);
			
			rgService.updateResourceGroup(group);
			return true;

		} catch (final Exception e) {
			Utility.reportError("Resource Group Edit Failed.", e);
			return false;
		}
	}

	/**
	 * Populate entity with data from the UI Page 
	 */
	private void fillEntityFromPage(final ResourceGroup group, final ResourceGroupWizardPage page) {

		group.setName(page.getResourceGroupName());
		group.setResourceType(page.getResourceType());
		group.setFunctionalType(convertBlankToNull(page.getFunctionalType()));
		group.setInternallyAcquired(page.isAllocationStyleInternal());
		group.setAllocationStrategyClassName(convertBlankToNull(page.getAllocationStrategy()));
		
		// Clearing runs before the new-file check, so if the user both clears the image and picks
		// a file, the new file is kept.
		if (mode != Mode.CREATE && page.isClearCurrentImage()) {
			group.setImageContent(null);
			group.setImageFileName(null);
		} 
		
		// An empty path means no new image, which leaves any existing image untouched.
		if (page.getImageFile() != null && page.getImageFile().length() > 0) {
			group.setImageContent(readFile(page.getImageFile()));
			group.setImageFileName(new File(page.getImageFile()).getName());
		}


		group.setProtectionKey(page.getProtectionKey());
	}
	/**
	 * convert empty/null String to null value
	 */
	private String convertBlankToNull(final String in) {
		// A whitespace-only value such as "  " also becomes null.
		if (in == null || in.trim().length() <= 0) {
			return null;
		}

		return in;
	}


	/**
	 * Read file from disk into byte array
	 */
	private byte[] readFile(final String imageFile) {

		final File file = new File(imageFile);

		int fileLength = (int) file.length();

		if (fileLength > MAX_IMAGE_FILE_SIZE)
		{
			// The catch blocks in createResourceGroup and editResourceGroup report this and return
			// false.
			throw new UIException("File Too Big | Image File Max Size (bytes): " + MAX_IMAGE_FILE_SIZE);
		}

		byte[] image = new byte[fileLength];

		BufferedInputStream inputStream = null;

		try {

			inputStream = new BufferedInputStream(new FileInputStream(file));

			int offset = 0;

			int readAmount;

			int readMaxAmount;

			do {

				readMaxAmount = READ_SIZE;

				// Asks for at most the remaining bytes or READ_SIZE, whichever is smaller; a
				// 2500-byte file asks for 1024, 1024, then 452.
				readMaxAmount = ((fileLength - offset) > readMaxAmount ? readMaxAmount : fileLength - offset);

				// A read may return fewer bytes than requested, so the loop repeats until offset
				// reaches fileLength.
				readAmount = inputStream.read(image, offset, readMaxAmount);

				offset += readAmount;

				if (readAmount == -1) {
					break;
				}

			} while (offset != fileLength);

		} catch (Exception e) {
			throw new UIException("Exception while reading the image file: " + imageFile, e);
		} finally {

			// Closing in finally releases the stream even when a read throws.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					throw new UIException("Exception while closing the image file: " + imageFile, e);
				}
			}

		}

		return image;
	}

}
