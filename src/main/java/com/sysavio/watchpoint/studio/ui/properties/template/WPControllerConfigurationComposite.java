/*
 * Builds a scrolled page book with one page, "Default", whose group hosts a variable-container
 * editor, and binds a jBPM task's controller to that editor. Instances come only from the static
 * create method. That method stores the widget factory, the parent and the start-state flag before
 * building the widgets, because create() reads them. setTask clears the page book and the editor,
 * gives the task a controller when it has none, and then shows the Default page only for a
 * controller without a class name.
 */
package com.sysavio.watchpoint.studio.ui.properties.template;

import com.sysavio.watchpoint.studio.ui.properties.WPVariableContainerConfigurationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.Task;

/**
 * This is the helper class used to configure the controller information of a
 * task.
 */
public class WPControllerConfigurationComposite implements
		FocusListener {
	private TabbedPropertySheetWidgetFactory widgetFactory;
	private Composite parent;
	private ScrolledPageBook controllerPageBook;
	private Task task;

	/**
	 * Chooses which variant of the variable-container editor createDefaultPage builds.
	 */
	private boolean isStartStateTask = false;

	private WPVariableContainerConfigurationComposite variableContainerConfigurationComposite;
	private AbstractPropertySection parentPropertySection;

	public static WPControllerConfigurationComposite create(
			AbstractPropertySection parentPropertySection,
			TabbedPropertySheetWidgetFactory widgetFactory, Composite parent,
			boolean isStartStateTask) {
		WPControllerConfigurationComposite instance = new WPControllerConfigurationComposite();
		instance.parentPropertySection = parentPropertySection;
		instance.widgetFactory = widgetFactory;
		instance.parent = parent;
		instance.isStartStateTask = isStartStateTask;
		instance.create();
		return instance;
	}

	private WPControllerConfigurationComposite() {
	}

	public void setTask(Task task) {
		// Passing the same task again does nothing, so the editor is not reset when the selection
		// is refreshed without a change.
		if (this.task == task)
			return;
		this.task = task;
		clearControls();
		if (task != null) {
			// A task without a controller gets the editor's current container if there is one.
			// Otherwise it gets a new controller from the task's factory, and that controller is
			// also handed to the editor.
			if (this.task.getController() == null) {
				Controller controller = (Controller) variableContainerConfigurationComposite
						.getVariableContainer();
				if (controller == null) {
					controller = createController();
					variableContainerConfigurationComposite
							.setVariableContainer(controller);
				}
				this.task.setController(controller);
			}
			updateControls();
		}
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	private void clearControls() {
		// The empty page id is not one that createDefaultPage registers, and the editor is
		// detached from the previous controller.
		controllerPageBook.showPage("");
		variableContainerConfigurationComposite.setVariableContainer(null);
	}

	private void updateControls() {
		Controller controller = task.getController();
		// A controller that names a class leaves the page book in its cleared state; only a
		// controller without a class name is shown and edited on the Default page.
		if (controller != null && controller.getClassName() == null) {
			controllerPageBook.showPage("Default");
			variableContainerConfigurationComposite
					.setVariableContainer(controller);
		}
	}

	private void create() {
		controllerPageBook = widgetFactory.createPageBook(parent, SWT.V_SCROLL);

		FormData pageBookLayoutData = createControllerPageBookLayoutData();
		
		controllerPageBook.setLayoutData(pageBookLayoutData);
		
		createDefaultPage();
	}

	private void createDefaultPage() {
		Composite container = controllerPageBook.createPage("Default");
		FormLayout layout = new FormLayout();
		container.setLayout(layout);

		FormData containerFormData = createGroupLayoutData();
		container.setLayoutData(containerFormData);

		Group group = widgetFactory.createGroup(container,
				"Default Controller Info");
		FormData groupLayoutData = createGroupLayoutData();
		group.setLayoutData(groupLayoutData);
		FormLayout groupLayout = new FormLayout();
		group.setLayout(groupLayout);

		// Start-state tasks use the editor's plain create method; other tasks pass false and the
		// six column headers listed below.
		if (isStartStateTask)
			variableContainerConfigurationComposite = WPVariableContainerConfigurationComposite
					.create(parentPropertySection, widgetFactory, group);
		else
			variableContainerConfigurationComposite = WPVariableContainerConfigurationComposite
					.create(
							parentPropertySection,
							widgetFactory,
							group,
							false,
							new String[] { "Display Name", "Process Variable",
									"Required", "Type", "Read", "Write" });
	}

	/**
	 * Attaches to all four edges of the parent with a height hint of 100, and is used for both the
	 * page container and the group.
	 */
	private FormData createGroupLayoutData() {
		FormData result = new FormData();
		result.top = new FormAttachment(0, 0);
		result.left = new FormAttachment(0, 0);
		result.right = new FormAttachment(100, 0);
		result.height = 100;
		result.bottom = new FormAttachment(100, 0);
		return result;
	}

	private FormData createControllerPageBookLayoutData() {
		FormData result = new FormData();
		result.left = new FormAttachment(0, 0);
		result.top = new FormAttachment(0, 0);
		// Offsets of -5 keep the page book 5 pixels in from the parent's right and bottom edges.
		result.right = new FormAttachment(100, -5);
		result.bottom = new FormAttachment(100, -5);
		return result;
	}

	private Controller createController() {
		// Needs task to be set; setTask calls this only after assigning a non-null task.
		return (Controller) task.getFactory().createById(
				"org.jbpm.gd.jpdl.controller");
	}
}
