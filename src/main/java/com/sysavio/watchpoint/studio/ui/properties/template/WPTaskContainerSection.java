/*
 * Supplies a tabbed property section that edits a manual task node. createControls builds the task
 * configuration composite inside a box with fixed size hints. setInput unwraps the selected edit
 * part to its model element and accepts only a ManualTaskNode, and refresh passes the current node
 * to the composite.
 */
package com.sysavio.watchpoint.studio.ui.properties.template;

import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;

import java.beans.PropertyChangeEvent;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.part.NotationElementGraphicalEditPart;
import org.jbpm.gd.common.part.OutlineEditPart;
import org.jbpm.gd.jpdl.model.Task;

public class WPTaskContainerSection extends AbstractPropertySection {
	private WPTaskConfigurationComposite variableContainerComposite;
	/**
	 * The last accepted node; it stays unchanged when the selection holds anything else.
	 */
	private ManualTaskNode variableContainer;

	public void propertyChange(PropertyChangeEvent event) {
	}

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(
				parent);
		Composite boxComposite = getWidgetFactory().createComposite(composite);
		FormData containerLayoutData = new FormData();
		containerLayoutData.left = new FormAttachment(0, 0);
		containerLayoutData.top = new FormAttachment(0, 0);
		containerLayoutData.right = new FormAttachment(100, 0);
		// Size hints of 600 by 100 pixels for the box, whose left, top and right edges are
		// attached to the parent.
		containerLayoutData.height = 600;
		containerLayoutData.width = 100;
		// false marks the task as not a start-state task, which decides how the controller tab
		// builds its variable editor.
		variableContainerComposite = WPTaskConfigurationComposite.create(this,
				getWidgetFactory(), boxComposite, false);

		FormLayout boxCompositeLayout = new FormLayout();
		boxComposite.setLayout(boxCompositeLayout);
		boxComposite.setLayoutData(containerLayoutData);
		boxComposite.layout();
		boxComposite.pack();

	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);

		if (!(selection instanceof IStructuredSelection))
			return;

		Object element = ((IStructuredSelection) selection).getFirstElement();

		// A graphical edit part gives its model as the semantic element of its notation element,
		// and an outline part gives it as its model; any other element is used as it is.
		if (element instanceof NotationElementGraphicalEditPart)
			element = ((NotationElementGraphicalEditPart) element)
					.getNotationElement().getSemanticElement();
		else if (element instanceof OutlineEditPart)
			element = ((OutlineEditPart) element).getModel();

		// Only a manual task node becomes the new input; it gets a task if it has none.
		if (element instanceof ManualTaskNode) {
			ManualTaskNode node = (ManualTaskNode) element;
			// Gives the node a task, because the configuration composite reads the node's first
			// task.
			if (node.getTasks().length < 1) {
				Task task = (Task) node.getFactory().createById(
						"org.jbpm.gd.jpdl.task");
				node.addTask(task);
			}
			variableContainer = (ManualTaskNode) element;
		} else {
			// Any other element returns before refresh, so the section keeps showing the previous
			// node.
			return;
		}
		refresh();
	}

	@Override
	public void refresh() {
		// There is nothing to update until createControls has built the composite.
		if (variableContainerComposite == null)
			return;

		// With no accepted input, the composite receives null and clears its editors.
		if (variableContainer == null)
			variableContainerComposite.setTask(null);
		else
			variableContainerComposite.setTask(variableContainer);
	}

}
