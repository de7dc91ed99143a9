package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.util.UIValidator;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** Resource Group Wizard page */
public class ResourceGroupWizardPage extends WizardPage
{
    /** Enum definition for modes of Wizard page */
	public enum Mode
	{
		CREATE("Create Resource Group", "Create a new Resource Group"),
		VIEW("View Resource Group", null),
		EDIT("Edit Resource Group", null);
		
		private String title;
		private String description;
		
		private Mode(String t, String d)
		{
			title = t;
			description = d;
		}
		
		
		public String getTitle() { return title; }
		public String getDescription() { return description; }
	};
	
	private Text nameText;
	private Text allocationStrategyText;
	private Text currentImageText;
	private Text imageText;
	private Combo resourceTypeCombo;
	private Combo functionalTypeCombo;
	private Combo protectionKeyCombo;
	private Group allocationStyleGroup;
	private Button internalRadio;
	private Button externalRadio;
	private Button clearCurrentImageCheck;
	private Button imageFileBrowseButton;
	private Map<String, ProtectionKey> protectionKeyNameObjectMap = new HashMap<String, ProtectionKey>();
	private Map<String, ResourceType> resourceTypeNameObjectMap = new HashMap<String, ResourceType>();
	private ModifyListener validationListener;
	private IResourceGroupService rgService;
	private IResourceTypeService rtService;
	private Mode mode;
	private ResourceGroup group;

	/**
	 * Constructor
	 * 
	 * @wbp.parser.constructor
	 */
	public ResourceGroupWizardPage(Mode mode, ResourceGroup group)
	{
		super("Resource Group");
		this.mode = mode;
		setTitle(this.mode.getTitle());
		setDescription(this.mode.getDescription());

		rgService = ServiceFactory.createFactory().createResourceGroupService();
		rtService = ServiceFactory.createFactory().createResourceTypeService();
		
		// Outside CREATE the passed group only supplies its key, and the page works on a fresh
		// copy from the service. In CREATE `group` stays null, so only non-CREATE paths may read
		// it.
		if (mode!=Mode.CREATE)
			this.group = rgService.getResourceGroup(group.getKey());
		
		// Built here, before createControl, because the create methods attach this listener to
		// their fields as they build them.
		validationListener = new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				validate();
			}
		};
	}

	/** @see org.eclipse.jface.wizard.WizardPage#isPageComplete() **/
	public boolean isPageComplete()
	{
		// The name is checked for length only. Blank or untrimmed names are rejected by
		// validate(), which sets the error message read here.
		if (getErrorMessage()==null && nameText.getText().length()>0)
			return true;

		return false;
	}

	/**
	 * Returns Resource Group name read from the wizard
	 * 
	 * @return the resource Group name
	 */
	public String getResourceGroupName()
	{
		return nameText.getText();
	}

	/**
	 * Returns the selected ResourceType
	 * 
	 * @return the Resource Type selected
	 */
	public ResourceType getResourceType()
	{
		// Null when the combo text matches no loaded type, for example when the type list was
		// empty.
		return resourceTypeNameObjectMap.get(resourceTypeCombo.getText());
	}

	/**
	 * Returns the Functional type read from the wizard
	 * 
	 * @return the functional type
	 */
	public String getFunctionalType()
	{
		return functionalTypeCombo.getText();
	}

	/**
	 * Returns the Allocation Style Option read from the wizard
	 * 
	 * @return the true for Internal and false for External acquisition type
	 */
	public boolean isAllocationStyleInternal()
	{
		return internalRadio.getSelection();
	}

	/**
	 * Returns the Allocation Strategy read from the wizard
	 * 
	 * @return the allocation Strategy class name
	 */
	public String getAllocationStrategy()
	{
		return allocationStrategyText.getText();
	}

	/**
	 * Returns true if the check box for clearing the current image is selected
	 * 
	 * @return true if the current image should be cleared, always false in CREATE mode
	 */
	public boolean isClearCurrentImage()
	{
		// clearCurrentImageCheck is only created outside CREATE, so it is null in that mode.
		if(mode != Mode.CREATE)
		return clearCurrentImageCheck.getSelection();
		return false;
	}

	/**
	 * Returns the image file path read from the wizard
	 * 
	 * @return the path to image file
	 */
	public String getImageFile()
	{
		return imageText.getText();
	}

	/**
	 * Returns the Protection Key read from the wizard, if not found it creates a
	 * new protection key with the name and returns
	 * 
	 * @return the Protection Key
	 */
	public ProtectionKey getProtectionKey()
	{
		String pkName = protectionKeyCombo.getText();
		ProtectionKey pk = null;
		
		// Exact, case-sensitive match on the combo text. An unknown name yields a new, unsaved
		// ProtectionKey.
		if (protectionKeyNameObjectMap.containsKey(pkName))
			pk = protectionKeyNameObjectMap.get(pkName);
		else
			pk = new ProtectionKey(pkName);

		return pk;
	}

	/** @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)*/
	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);

		Composite workArea = createClientArea(parent);
		createNameControl(workArea, null);
		// Each row attaches below the previous row's control, so these calls must stay in
		// top-to-bottom screen order.
		createrResourceTypeControl(workArea, nameText);
		createFunctionalTypeControl(workArea, resourceTypeCombo);
		createAllocationStyleControl(workArea, functionalTypeCombo);
		createAllocationStrategyControl(workArea, allocationStyleGroup);

		// CREATE has no current-image row, so the image row hangs directly under the strategy
		// field.
		if (this.mode == Mode.CREATE)
			createImageControl(workArea, allocationStrategyText);
		else
		{
			createCurrentImageControl(workArea, allocationStrategyText);
			createImageControl(workArea, currentImageText);
		}

		createProtectionKeyCombo(workArea, imageText);
		// Must follow creation of every control: each setText fires validate(), which reads all
		// fields.
		setValuesAndState();
		// Must come after setValuesAndState, which re-enables allocationStrategyText for internal
		// groups. Reversing them would leave it editable in VIEW.
		disableControls();
		
		setControl(workArea);
		Dialog.applyDialogFont(workArea);
	}

	/** Control disable based on the wizard mode VIEW/EDIT */
	private void disableControls()
	{
		switch (this.mode)
		{
		case VIEW:
			// Disabling allocationStyleGroup covers both radio buttons inside it.
			disable(nameText, resourceTypeCombo, functionalTypeCombo, allocationStyleGroup, allocationStrategyText,
					clearCurrentImageCheck, imageText, imageFileBrowseButton, protectionKeyCombo);
			break;
		case EDIT:
			// In EDIT, name and resource type are fixed; every other field stays editable.
			disable(nameText, resourceTypeCombo);
			break;
		case CREATE:
		default:
			// do nothing.
			break;
		}
	}

	/**
	 * Disables the controls
	 * @param controls
	 */
	private void disable(Control... controls)
	{
		if (controls!=null)
		{
			for(Control c : controls)
				c.setEnabled(false);
		}
	}

	/** Initialize all control values and state. */
	private void setValuesAndState()
	{
		if (this.mode!=Mode.CREATE)
		{
			nameText.setText(convertNullToEmpty(group.getName()));
			
			// Setting the type fires the combo's listener, which repopulates the functional type
			// list for it.
			if(group.getResourceType() != null)
				resourceTypeCombo.setText(convertNullToEmpty(group.getResourceType().getName()));
			
			functionalTypeCombo.setText(convertNullToEmpty(group.getFunctionalType()));
			
			internalRadio.setSelection(group.isInternallyAcquired());
			externalRadio.setSelection(!group.isInternallyAcquired());
			allocationStrategyText.setText(convertNullToEmpty(group.getAllocationStrategyClassName()));
			// The strategy only applies to internally acquired groups.
			allocationStrategyText.setEnabled(group.isInternallyAcquired());
			currentImageText.setText(convertNullToEmpty(group.getImageFileName()));
			
			// Nothing to clear when the stored image is null or has zero bytes.
			if(group.getImageContent()==null || group.getImageContent().length==0)
			{
				clearCurrentImageCheck.setEnabled(false);
			}
			
			if (group.getProtectionKey()!=null)
				protectionKeyCombo.setText(convertNullToEmpty(group.getProtectionKey().getName()));
		}
	}

	private String convertNullToEmpty(String s)
	{
		return (s==null) ? "" : s;
	}

	/**
	 * Creates the client area inside the Resource Group Wizard
	 * @param parent the parent control
	 * @return the created Composite control
	 */
	private Composite createClientArea(Composite parent)
	{
		Composite client = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		client.setLayout(layout);
		
		return client;
	}
	
	/**
	 * Creates the Name label and Text box
	 * @param parent the parent control
	 * @param above the control at the top
	 */
	private void createNameControl(Composite parent, Control above)
	{
		createLabel("Name : ", parent, above);

		nameText = createText(parent, above);
		nameText.setTextLimit(50);
		nameText.addModifyListener(validationListener);
	}

	/**
	 * Creates the Resource Type label and Combo box
	 * @param parent the parent control
	 * @param above the control at the top
	 */
	private void createrResourceTypeControl(Composite parent, Control above)
	{
		createLabel("Resource Type : ", parent, above);

		// Read-only, so its text is always one of the loaded type names, or empty.
		resourceTypeCombo = createCombo(parent, above, true);
		fillResourceTypeCombo();
		
		resourceTypeCombo.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				// setItems replaces the list and can reset the text, so the user's functional type
				// is saved and restored around it.
				String currText = functionalTypeCombo.getText();
				populateFunctionalTypeCombo();
				functionalTypeCombo.setText(currText);
			}
		});
	}

	/**
	 * Populate resource type combo
	 */
	private void fillResourceTypeCombo() 
	{
		// Sorted case-insensitively, with null names first. With duplicate names the combo shows
		// both, but the map keeps only the last.
		List<ResourceType> rdTypeList = rtService.getResourceTypeList();

		if (rdTypeList!=null)
		{
			java.util.Collections.sort(rdTypeList, new Comparator<ResourceType>() {
				public int compare(ResourceType o1, ResourceType o2) {
					return compareIgnoreCase(o1.getName(), o2.getName());
				}
			});
			
			for (ResourceType rt : rdTypeList)
			{
				resourceTypeCombo.add(rt.getName());
				resourceTypeNameObjectMap.put(rt.getName(), rt);
			}
			
			// Preselects the first type so the functional type combo, built next, has a type to
			// load from.
			resourceTypeCombo.select(0);
		}
	}

	/**
	 * Creates the Functional type label and Combo box
	 * @param parent the parent control
	 * @param above the control at the top
	 */
	private void createFunctionalTypeControl(Composite parent, Control above)
	{
		createLabel("Functional Type : ", parent, above);

		// Editable, so a functional type not yet in the list can be typed in.
		functionalTypeCombo = createCombo(parent, above, false);
		functionalTypeCombo.setTextLimit(256);
		populateFunctionalTypeCombo();
		functionalTypeCombo.addModifyListener(validationListener);
	}

	/** Populate functional type combo */
	private void populateFunctionalTypeCombo() 
	{
		ResourceType rt = getResourceType();

		// No resource type selected: the current items are left as they are.
		if (rt==null)
			return;
		
		List<String> functionTypeNames = rgService.getAllFunctionalTypesForResourceType(rt.getId());

		if (functionTypeNames!=null)
		{
			java.util.Collections.sort(functionTypeNames, new Comparator<String>() {
				public int compare(String o1, String o2) {
					return compareIgnoreCase(o1, o2);
				}
			});
			
			// A null list from the service leaves the previous items in place.
			functionalTypeCombo.setItems(functionTypeNames.toArray(new String[]{}));		
		}
	}

	/**
	 * Creates the Allocation Style label control,
	 *  and the internal and external options as the radio buttons
	 * 
	 * @param parent the parent control
	 * @param above the control at the top
	 */
	private void createAllocationStyleControl(Composite parent, Control above)
	{
		createLabel("Allocation Style : ", parent, above);
		
		allocationStyleGroup = createGroup(parent, above);
		
		internalRadio = new Button(allocationStyleGroup, SWT.RADIO);
		// The group has no layout, so the radios are placed by absolute bounds in pixels.
		internalRadio.setBounds(10, 15, 70, 15);
		internalRadio.setText("Internal");
		// Internal is the default, which keeps the strategy field enabled on a new group.
		internalRadio.setSelection(true);
		
		SelectionAdapter listener = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Shared by both radios, so it runs for the one selected and the one deselected.
				// Choosing External empties the strategy, and validate() runs because the strategy
				// check depends on the radio.
				allocationStrategyText.setEnabled(internalRadio.getSelection());
				if(externalRadio.getSelection())
					allocationStrategyText.setText("");
				validate();
			}
		};
		internalRadio.addSelectionListener(listener);
		
		externalRadio = new Button(allocationStyleGroup, SWT.RADIO);
		externalRadio.setText("External");
		externalRadio.setBounds(120, 15, 70, 15);
		
		externalRadio.addSelectionListener(listener);
	}

	/**
	 * Creates the allocation Strategy label and Text box
	 * @param parent the parent control
	 * @param above the control at the top
	 */
	private void createAllocationStrategyControl(Composite parent, Control above)
	{
	    createLabel("Allocation Strategy: " , parent, above);
		
	    allocationStrategyText = createText(parent, above);
	    allocationStrategyText.setTextLimit(256);
		allocationStrategyText.addModifyListener(validationListener);
	}
	
	/**
	 * Creates the Current image label , Clear check box
	 * and Text box for image path
	 * 
	 * @param parent the parent control
	 * @param above the control at the top
	 */
	private void createCurrentImageControl(Composite parent, Control above)
	{
		createLabel("Current Image: ", parent, above);
		
		clearCurrentImageCheck = new Button(parent, SWT.CHECK);
        clearCurrentImageCheck.setText("Clear");
        
        FormData data = new FormData();
        data.right = new FormAttachment(100, -10);
        if (above != null)
    		data.top = new FormAttachment(above, 10);
        clearCurrentImageCheck.setLayoutData(data);

		currentImageText = new Text (parent, SWT.BORDER);
		// Display only; the stored file name cannot be edited here.
		currentImageText.setEnabled(false);
		
		data = new FormData();
        data.left = new FormAttachment(30, 2);
        // The text stretches from the 30% column to 10 px left of the Clear box.
        data.right = new FormAttachment(clearCurrentImageCheck, -10);
        if (above != null)
    		data.top = new FormAttachment(above, 10);
        
        currentImageText.setLayoutData(data);
	}
	
	/**
	 * Creates the Image label ,Browse button
	 *  and Text box for image path
	 * 
	 * @param parent the parent control
	 * @param above the control at the top
	 */
	private void createImageControl(Composite parent, Control above)
	{
		createLabel("Image : ", parent, above);

		imageFileBrowseButton = new Button (parent, SWT.PUSH);
		imageFileBrowseButton.setText ("Browse");
		
		FormData data = new FormData();
        data.right = new FormAttachment(100, -10);
        if (above != null)
    		data.top = new FormAttachment(above, 10);
        imageFileBrowseButton.setLayoutData(data);
		
        imageFileBrowseButton.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
        		String imagePath = getPathFromUser();
        		
        		// open() returns null when the dialog is cancelled, so the existing path is kept.
        		if (imagePath != null)
        			imageText.setText(imagePath);
        	}
        });
        
		imageText = new Text (parent, SWT.BORDER);
		imageText.addModifyListener(validationListener);
		
		data = new FormData();
        data.left = new FormAttachment(30, 2);
        data.right = new FormAttachment(imageFileBrowseButton, -5);
        if (above != null)
    		data.top = new FormAttachment(above, 10);
        
        imageText.setLayoutData(data);
	}

	/**
	 * Action method for the browse button
	 * pops up a file dialog and gets the file path.
	 * 
	 * @return the file path
	 */
	private String getPathFromUser()
	{
		// Display.getCurrent() is only non-null on the UI thread; this runs from a button listener
		// there.
		FileDialog fdlg = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SYSTEM_MODAL);
		fdlg.setText("Please select the image file.");
		
		return fdlg.open();
	}

	/**
	 * Creates the Protection key Combo Box
	 * 
	 * @param parent the parent control
	 * @param above the control at the top
	 */
	private void createProtectionKeyCombo(Composite parent, Control above)
	{
		createLabel("Protection Key : ", parent, above);
		
		protectionKeyCombo = createCombo(parent, above, false);
		protectionKeyCombo.setTextLimit(50);
		protectionKeyCombo.addModifyListener(validationListener);
		protectionKeyCombo.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				// Upper-cases the typed key on leaving the field. The setText fires the validation
				// listener again.
				protectionKeyCombo.setText(protectionKeyCombo.getText().toUpperCase());
			}
		});
		fillProtectionKeyCombo();
	}

	/**
	 * Populates the protection key combo
	 */
	private void fillProtectionKeyCombo() 
	{
		List<ProtectionKey> proKeyList = rgService.getAllProtectionKeys();

		if (proKeyList!=null)
		{
			// Same ordering as the resource type list: case-insensitive, null names first.
			java.util.Collections.sort(proKeyList, new Comparator<ProtectionKey>() {
				public int compare(ProtectionKey o1, ProtectionKey o2) {
					return compareIgnoreCase(o1.getName(), o2.getName());
				}
			});
		
			for (ProtectionKey pk : proKeyList)
			{
				protectionKeyCombo.add(pk.getName());
				protectionKeyNameObjectMap.put(pk.getName(), pk);
			}
		}
	}

	/** Validation of the Wizard page controls */
	private void validate()
	{
		// Checks fields in screen order and shows only the first failure. Name and protection key
		// must be non-blank; the others may be empty but must be trimmed.
		String errorMsg = null;
	
		errorMsg = UIValidator.validateValue("Name", nameText.getText(), UIValidator.Validation.NOT_BLANK, UIValidator.Validation.TRIMMED);
		if (errorMsg!=null)
		{
			updateErrorMessage(errorMsg);
			return;
		}
		
		errorMsg = UIValidator.validateValue("Functional Type", functionalTypeCombo.getText(), UIValidator.Validation.TRIMMED);
		if (errorMsg!=null)
		{
			updateErrorMessage(errorMsg);
			return;			
		}
		
		// An external group's strategy is not checked, since switching to External empties it.
		if(internalRadio.getSelection() == true)
		{
			errorMsg = UIValidator.validateValue("Allocation Strategy", allocationStrategyText.getText(), UIValidator.Validation.TRIMMED);
			if (errorMsg!=null)
			{
				updateErrorMessage(errorMsg);
				return;			
			}
		}
		
		errorMsg = UIValidator.validateValue("Image", imageText.getText(), UIValidator.Validation.TRIMMED);
		if (errorMsg!=null)
		{
			updateErrorMessage(errorMsg);
			return;			
		}
		
		errorMsg = UIValidator.validateValue("Protection Key", protectionKeyCombo.getText(), UIValidator.Validation.NOT_BLANK, UIValidator.Validation.TRIMMED);
		if (errorMsg!=null)
		{
			updateErrorMessage(errorMsg);
			return;			
		}
		
		updateErrorMessage(null);
	}

	/**
	 * Error msg update method
	 * @param errorMsg
	 */
	private void updateErrorMessage(String errorMsg)
	{
		setErrorMessage(errorMsg);
		// updateButtons makes the container call isPageComplete again, so Finish follows the error
		// state.
		getContainer().updateButtons();
	}

	/**
	 * Creates the label
	 * 
	 * @param text the label text
	 * @param parent the parent control
	 * @param above the control at the top
	 */
	private Label createLabel(String text, Composite parent, Control above)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText (text);
		FormData data = getLSFormData(above);
		
		label.setLayoutData(data);
		return label;
	}
	
	/**
	 * Creates the text box
	 * 
	 * @param parent the parent control
	 * @param above the control at the top
	 */
	private Text createText(Composite parent, Control above)
	{
		Text text = new Text(parent, SWT.BORDER);
		FormData data = getRSFormData(above);
		
		text.setLayoutData(data);
		return text;
	}
	
	/**
	 * Creates the combo box
	 * @param parent the parent control
	 * @param above the control at the top
	 * @param readOnly whether the combo box should be readonly
	 */
	private Combo createCombo(Composite parent, Control above, boolean readOnly)
	{
		int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.DROP_DOWN;
		if (readOnly)
			style |= SWT.READ_ONLY;
		
		Combo combo = new Combo(parent, style);
		FormData data = getRSFormData(above);
		
		combo.setLayoutData(data);
		return combo;
	}
	
	/**
	 * Creates the group box
	 * 
	 * @param parent the parent control
	 * @param above the control at the top
	 */
	private Group createGroup(Composite parent, Control above)
	{
		Group group = new Group(parent, SWT.NONE);
		FormData data = getRSFormData(above);
		
		group.setLayoutData(data);
		return group;
	}
	
	/**
	 * Gets the Left side FormData
	 * @param above the control at the top
	 * @return the Left side FormData
	 */
	private FormData getLSFormData(Control above)
	{
		FormData data = new FormData();
		if (above!=null)
			data.top = new FormAttachment(above, 10);
		return data;
	}
	
	/**
	 * Gets the Right side FormData
	 * @param above the control at the top
	 * @return the Right side FormData
	 */
	private FormData getRSFormData(Control above)
	{
		FormData data = new FormData();
		// Right column starts 2 px past 30% of the width and ends 10 px before the right edge.
		// Labels have no left attachment and sit at the left edge.
		data.left = new FormAttachment(30, 2);
		data.right = new FormAttachment(100, -10);
		if (above!=null)
			data.top = new FormAttachment(above, 10);
		return data;
	}

	/**
	 * Compares the 2 strings , ignoring the case; null sorts first
	 * @param o1
	 * @param o2
	 * @return negative, zero or positive as o1 is less than, equal to or greater than o2
	 */
	private int compareIgnoreCase(String o1, String o2)
	{
		// Nulls sort first, so a null name from the service cannot throw during sorting.
		if (o1==null && o2==null)
			return 0;
		if (o1==null)
			return -1;
		if (o2==null)
			return 1;
		
		return o1.compareToIgnoreCase(o2);
	}
}
