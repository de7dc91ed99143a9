package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.MessagesMasterDetailsBlock;

import org.eclipse.ui.forms.IManagedForm;

/**
 * the MessagesPage represents the "Messages" page of the ResourceType Editor  
 */
public class MessagesPage extends ResourceTypeFormPage {

	/**
	 * The title for this page of the form
	 */
	private static final String PAGE_TITLE = "Messages";

	/**
	 * The ID for this page of the editor
	 */
	public static final String PAGE_ID = "ResourceType.MessagesPage";

	/**
	 * The block creates and lays out its own controls in the managed form, so this page adds no
	 * layout of its own.
	 */
	MessagesMasterDetailsBlock messagesBlock;
	
	/**
	 * Create the Messages Page and give it the Editor which it will be a part.
	 * 
	 * @param editor the ResourceTypeEditor this is a Page of
	 */
	public MessagesPage(ResourceTypeEditor editor) {
		super(editor, PAGE_ID, PAGE_TITLE);
	}

	/**
	 * Runs before populatePageData, so the block's parts exist when the managed form input is set.
	 */
	protected void createPageControls() {
		// get a handle to the managed form and the form
		IManagedForm managedForm = getManagedForm();

		// set the page title
		managedForm.getForm().setText("Message Configuration");

		// create the Messages Block
		messagesBlock = new MessagesMasterDetailsBlock(this);
		
		// add the messages block to the form
		messagesBlock.createContent(managedForm);
	}

	/**
	 * Create the Layout for the Messages Page.
	 */
	protected void initializePageLayout() {
		// the page layout is handled by the Master Details Block		
	}
}
