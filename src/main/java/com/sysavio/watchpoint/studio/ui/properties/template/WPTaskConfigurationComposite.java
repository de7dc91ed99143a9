/*
 * Builds a bordered tab folder with a General tab and a Controller tab for the task of a manual
 * task node, and routes that node's first task to the editors inside them. The General tab stacks
 * three editors vertically: name, description and action handler. The Controller tab holds a
 * WPControllerConfigurationComposite. Instances come only from the static create method, which
 * sets the fields that create() reads. setTask clears every editor before binding them again, so
 * no editor keeps showing a previous node, and the folder lays out its content again on every
 * resize.
 */
package com.sysavio.watchpoint.studio.ui.properties.template;

import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.common.properties.NamedElementConfigurationComposite;
import org.jbpm.gd.jpdl.properties.DescribableElementConfigurationComposite;

/**
 * this is the class that creates the controls for the configuration of the
 * task of a manual task node.
 */
public class WPTaskConfigurationComposite implements SelectionListener,
		FocusListener, ControlListener, DisposeListener {
	/**
	 * Created in create(); its resize and dispose events come back to this object.
	 */
	CTabFolder taskInfoTabFolder;
	Composite namedElementComposite;
	Composite describableElementComposite;
	Composite handlerElementComposite;
	/**
	 * Editors fed by setTask: the first three get the node's first task, and the handler editor
	 * gets the node itself.
	 */
	NamedElementConfigurationComposite namedElementConfigurationComposite;
	DescribableElementConfigurationComposite describableElementConfigurationComposite;
	ActionHandlerConfigurationComposite handlerElementConfigurationComposite;
	WPControllerConfigurationComposite controllerConfigurationComposite;

	/**
	 * Passed unchanged to the controller editor, where it selects which variant of the
	 * variable-container editor is built.
	 */
	private boolean isStartStateTask;
	private TabbedPropertySheetWidgetFactory widgetFactory;
	private Composite parent;

	private ManualTaskNode manualNode;
	private AbstractPropertySection parentPropertySection;

	private WPTaskConfigurationComposite() {
		super();
	}

	public static WPTaskConfigurationComposite create(
			AbstractPropertySection parentPropertySection,
			TabbedPropertySheetWidgetFactory widgetFactory, Composite parent,
			boolean isStartStateTask) {
		WPTaskConfigurationComposite instance = new WPTaskConfigurationComposite();
		instance.parentPropertySection = parentPropertySection;
		instance.widgetFactory = widgetFactory;
		instance.parent = parent;
		instance.isStartStateTask = isStartStateTask;
		instance.create();
		return instance;
	}

	public void setTask(ManualTaskNode manualNode) {
		// Identity check: setting the same node again leaves every editor as it is.
		if (this.manualNode == manualNode) {
			return;
		}
		unhookListeners();
		this.manualNode = manualNode;
		// Clearing runs before binding, so a null node leaves every editor empty.
		clearControls();
		if (this.manualNode != null) {
			updateControls();
			hookListeners();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	public void controlMoved(ControlEvent e) {
	}

	public void controlResized(ControlEvent e) {
		// Lays out the folder and all of its descendants again and marks cached sizes as changed,
		// so the nested form layouts follow the new size.
		taskInfoTabFolder.layout(true, true);
	}

	public void widgetDisposed(DisposeEvent e) {
		// Removes the resize listener registered in create() when the folder goes away.
		taskInfoTabFolder.removeControlListener(this);
	}

	private void hookListeners() {
	
	}

	private void unhookListeners() {
	
	}

	private void clearControls() {
		// Every editor is given null, including the handler editor, which takes the node rather
		// than a task.
		namedElementConfigurationComposite.setNamedElement(null);
		describableElementConfigurationComposite.setDescribableElement(null);
		controllerConfigurationComposite.setTask(null);
		handlerElementConfigurationComposite.setManualTaskNode(null);
	}

	private void updateControls() {
		// Indexing [0] needs at least one task; WPTaskContainerSection adds a task to any node
		// that has none before passing the node here.
		namedElementConfigurationComposite.setNamedElement(manualNode
				.getTasks()[0]);
		describableElementConfigurationComposite
				.setDescribableElement(manualNode.getTasks()[0]);
		controllerConfigurationComposite.setTask(manualNode.getTasks()[0]);
		handlerElementConfigurationComposite.setManualTaskNode(manualNode);
	}

	private void create() {
		taskInfoTabFolder = widgetFactory.createTabFolder(parent, SWT.BORDER | SWT.TOP);
		taskInfoTabFolder.setBorderVisible(true);
		// General is created first, so setSelection(0) below opens on the General tab.
		createGeneralTabItem();
		createControllerTabItem();
		taskInfoTabFolder.setSelection(0);
		taskInfoTabFolder.addControlListener(this);
		taskInfoTabFolder.addDisposeListener(this);
		FormLayout layout = new FormLayout();
		taskInfoTabFolder.setLayout(layout);
		FormData layoutData = createTaskInfoTabFolderLayoutData();
		taskInfoTabFolder.setLayoutData(layoutData);
	}

	private void createControllerTabItem() {
		CTabItem controllerTabItem = widgetFactory.createTabItem(
				taskInfoTabFolder, SWT.NONE);
		controllerTabItem.setText("Controller");
		Composite controllerTabComposite = widgetFactory
				.createComposite(taskInfoTabFolder);
		FormLayout controllerTabLayout = new FormLayout();
		controllerTabComposite.setLayout(controllerTabLayout);
		controllerConfigurationComposite = WPControllerConfigurationComposite
				.create(parentPropertySection, widgetFactory,
						controllerTabComposite, isStartStateTask);
		// The composite becomes the tab's content; without setControl the tab shows nothing.
		controllerTabItem.setControl(controllerTabComposite);
	}

	private void createGeneralTabItem() {
		CTabItem namedElementTabItem = widgetFactory.createTabItem(
				taskInfoTabFolder, SWT.NONE);
		namedElementTabItem.setText("General");
		Composite namedElementTabComposite = widgetFactory
				.createComposite(taskInfoTabFolder);
		FormLayout namedElementTabLayout = new FormLayout();
		namedElementTabComposite.setLayout(namedElementTabLayout);

		// The name editor sits at the top, the description editor below it, and the handler editor
		// below that, each in its own flat form composite.
		namedElementComposite = widgetFactory
				.createFlatFormComposite(namedElementTabComposite);
		FormData namedElementCompositeFormData = createNamedElementCompositeLayoutData();
		namedElementComposite.setLayoutData(namedElementCompositeFormData);
		namedElementConfigurationComposite = NamedElementConfigurationComposite
				.create(widgetFactory, namedElementComposite);

		describableElementComposite = widgetFactory
				.createFlatFormComposite(namedElementTabComposite);
		FormData describableElementCompositeFormData = createDescribableElementCompositeLayoutData();
		describableElementComposite
				.setLayoutData(describableElementCompositeFormData);
		describableElementConfigurationComposite = DescribableElementConfigurationComposite
				.create(widgetFactory, describableElementComposite);

		handlerElementComposite = widgetFactory
				.createFlatFormComposite(namedElementTabComposite);
		FormData handlerCompositeFormData = createHandlerElementCompositeLayoutData();
		handlerElementComposite.setLayoutData(handlerCompositeFormData);
		handlerElementConfigurationComposite = ActionHandlerConfigurationComposite
				.create(widgetFactory, handlerElementComposite);
		namedElementTabItem.setControl(namedElementTabComposite);
	}

	/**
	 * Fills the parent on all four sides.
	 */
	private FormData createTaskInfoTabFolderLayoutData() {
		FormData result = new FormData();
		result.left = new FormAttachment(0, 0);
		result.right = new FormAttachment(100, 0);
		result.top = new FormAttachment(0, 0);
		result.bottom = new FormAttachment(100, 0);
		return result;
	}

	/**
	 * No bottom attachment, so the name editor keeps its preferred height.
	 */
	private FormData createNamedElementCompositeLayoutData() {
		FormData result = new FormData();
		result.left = new FormAttachment(0, 0);
		result.top = new FormAttachment(0, 0);
		result.right = new FormAttachment(100, 0);
		return result;
	}

	private FormData createDescribableElementCompositeLayoutData() {
		FormData result = new FormData();
		result.left = new FormAttachment(0, 0);
		// Attached below the name editor and ending at 40% of the tab's height; in a 500-pixel tab
		// it ends at 200 pixels.
		result.top = new FormAttachment(namedElementComposite, 0);
		result.right = new FormAttachment(100, 0);
		result.bottom = new FormAttachment(40, 0);
		return result;
	}

	private FormData createHandlerElementCompositeLayoutData() {
		FormData result = new FormData();
		result.left = new FormAttachment(0, 0);
		// Starts below the description editor and fills the remaining height down to the bottom.
		result.top = new FormAttachment(describableElementComposite, 0);
		result.right = new FormAttachment(100, 0);
		result.bottom = new FormAttachment(100, 0);
		return result;
	}
}
