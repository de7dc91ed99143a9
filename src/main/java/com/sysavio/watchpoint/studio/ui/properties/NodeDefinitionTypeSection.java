/*
 * Shows a property tab for picking the node definition type of a selected node definition.
 * setInput finds the NodeDefinition behind the first selected edit part and only stores it.
 * refresh then hands it to NodeDefinitionTypeConfigurationComposite, which builds the type combo
 * and applies the user's choice to the model. Passing the section itself to the composite lets the
 * composite call getPart to find the enclosing container and editor.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.part.NotationElementGraphicalEditPart;
import org.jbpm.gd.common.part.OutlineEditPart;

/**
 * Property section for choosing the node definition type.
 */
public class NodeDefinitionTypeSection extends AbstractPropertySection {

	/**
	 * Built once in createControls; refresh calls into it, so createControls must have run first.
	 */
	private NodeDefinitionTypeConfigurationComposite nodeDefinitionTypeConfigurationComposite;
	private NodeDefinition nodeDefinition;

	/**
	 * Creates the node definition type controls on a flat form composite.
	 * 
	 * @param parent
	 *            Parent's Composite.
	 * @param aTabbedPropertySheetPage
	 *            TabbedPropertySheetPage.
	 */
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {

		super.createControls(parent, aTabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);

		// The section is passed as the owning section so the composite can query getPart when
		// filling its list and when deciding whether to clear due date and durations.
		nodeDefinitionTypeConfigurationComposite = NodeDefinitionTypeConfigurationComposite
				.create(this, getWidgetFactory(), composite);

	}

	/**
	 * Method from AbstractPropertySection.
	 * 
	 * @param part
	 *            IWorkbenchPart
	 * @param selection
	 *            ISelection
	 */
	public void setInput(IWorkbenchPart part, ISelection selection) {

		super.setInput(part, selection);

		if (!(selection instanceof IStructuredSelection))
			return;

		IStructuredSelection iStructuredSelection = (IStructuredSelection) selection;
		// Only the first element counts; in a multiple selection the rest are ignored.
		Object domainModel = iStructuredSelection.getFirstElement();

		if (domainModel instanceof NotationElementGraphicalEditPart) {
			NotationElementGraphicalEditPart notationElementGraphicalEditPart = (NotationElementGraphicalEditPart) domainModel;
			// The cast requires the semantic element to be a NodeDefinition, otherwise it throws
			// ClassCastException.
			setNodeDefinition((NodeDefinition) notationElementGraphicalEditPart
					.getNotationElement().getSemanticElement());
		} else if (domainModel instanceof OutlineEditPart) {
			OutlineEditPart outlineEditPart = (OutlineEditPart) domainModel;
			setNodeDefinition((NodeDefinition) outlineEditPart.getModel());
		}

	}

	/**
	 * Refreshes the property dialog.
	 */
	public void refresh() {

		// Until a matching selection is stored the field is null and refresh does nothing; the
		// composite itself skips all work when given the same instance again.
		if (nodeDefinition != null) {
			nodeDefinitionTypeConfigurationComposite
					.setResourceGroupElement(nodeDefinition);
		}
	}

	private void setNodeDefinition(NodeDefinition nodeDefinition) {
		this.nodeDefinition = nodeDefinition;
	}
}
