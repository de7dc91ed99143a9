/*
 * Edits a resource type's initialization settings: a check box saying whether initialization is
 * required, a strategy class name, and a set of parameters whose widgets are owned by a
 * ParametersCompositeContainer. populateSectionData copies the resource type's values into the
 * widgets, and commit copies them back. The check box gates everything below it:
 * updateConfigControlAccess enables the class field and parameters only while the box is ticked,
 * and runs both when permissions are applied and when the box is toggled. Typing in the class
 * field marks the part dirty through its modify listener, while toggling the box marks it dirty
 * directly in the selection listener.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Form part for initialization section of resource type editor.
 * 
 */
@SuppressWarnings("rawtypes")
public class InitializationSectionPart extends ResourceTypeSectionPart {
	protected Label classLabel;
	protected Label parametersLabel;
	protected Button requiredButton;
	protected Group configGroup;
	protected Text classText;
	protected Composite parametersComposite;
	/**
	 * Builds and owns the parameter editing widgets inside parametersComposite;
	 * populateSectionData pushes a map into it and commit reads the edited parameters back out.
	 */
	protected ParametersCompositeContainer parametersContainer;

	/**
	 * Constructs a section part for the initialization section.
	 * 
	 * @param editorPart
	 *            The resource type editor part for which this display is required.
	 * @param parent
	 *            The composite control for the form that will contain this section.
	 * @param toolkit
	 *            The form toolkit to use when constructing the widgets for this section.
	 * @param style
	 *            The style for for this section.
	 */
	public InitializationSectionPart(IEditorPart editorPart, Composite parent, FormToolkit toolkit, int style) {
		super(editorPart, parent, toolkit, style);
	}

	/**
	 * Runs the superclass commit first, then writes all three settings into the resource type;
	 * with no resource type nothing is written.
	 */
	@Override
	public void commit(boolean onSave) {
		super.commit(onSave);
		ResourceType resourceType = getResourceType();
		if (resourceType != null) {
			resourceType.setInitializationRequired(requiredButton.getSelection());
			resourceType.setInitializationStrategyClass(classText.getText());
			resourceType.setInitializationParameters(parametersContainer.getParameters());
		}
	}

	/**
	 * initializeSectionClientLayout dereferences every widget created here, so this method must
	 * run before it.
	 */
	@Override
	protected void createSectionClientControls(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();

		requiredButton = toolkit.createButton(sectionClient, "Requires Initialization",
				SWT.LEFT | SWT.CHECK);
		requiredButton.addSelectionListener(new ButtonSelectionListener());
		configGroup = new Group(sectionClient, SWT.NONE);

		toolkit.adapt(configGroup);
		toolkit.paintBordersFor(configGroup);
		classLabel = toolkit.createLabel(configGroup, "Initialization Strategy Class: ");
		classText = toolkit.createText(configGroup, "");
		// Caps the strategy class name at 256 characters.
		classText.setTextLimit(256);
		classText.addFocusListener(new TextTrimFocusListener());
		classText.addModifyListener(new FormPartDirtyModifyListener(this));

		parametersLabel = toolkit.createLabel(configGroup, "Initialization Parameters: ");
		parametersComposite = toolkit.createComposite(configGroup);
		toolkit.paintBordersFor(parametersComposite);
		// Receives this part and the editor, so parameter edits stay tied to this section.
		parametersContainer = new ParametersCompositeContainer(editorPart, this, toolkit, parametersComposite);
	}

	/**
	 * The group uses two columns, so each label sits left of its control; the class field width
	 * comes from getDefaultClassNameTextWidth rather than a fixed number.
	 */
	@Override
	protected void initializeSectionClientLayout(IManagedForm managedForm) {
		sectionClient.setLayout(createGridLayout(1, false));
		requiredButton.setLayoutData(createGridData());

		configGroup.setLayoutData(createGridData());
		configGroup.setLayout(createGridLayout(2, false));
		classLabel.setLayoutData(createLabelGridData());
		parametersLabel.setLayoutData(createLabelGridData());
		GridData textDataClass = createGridData();
		textDataClass.widthHint = getDefaultClassNameTextWidth();
		classText.setLayoutData(textDataClass);
		parametersComposite.setLayoutData(createGridData());
	}

	/**
	 * Editability is read once and handed to the container, so the parameter controls follow the
	 * same permission as the other widgets.
	 */
	@Override
	protected void populateSectionData() {
		ResourceType resourceType = getResourceType();
		boolean editable = isInputEditable();
		if (resourceType != null) {

			requiredButton.setSelection(resourceType.isInitializationRequired());
			String strategy = resourceType.getInitializationStrategyClass();
			classText.setText(formatValue(strategy, true));
			Map parameters = resourceType.getInitializationParameters();
			parametersContainer.setInput(parameters, editable);
		} else {
			requiredButton.setSelection(false);
			classText.setText("");
			parametersContainer.setInput(null, editable);
		}
	}

	/**
	 * Editability and enablement are separate: the input's permission decides whether the box and
	 * class field can be changed, while the box's tick decides whether the config controls are
	 * enabled.
	 */
	@Override
	protected void setWidgetPermissions() {
		boolean editable = isInputEditable();
		requiredButton.setEnabled(editable);
		classText.setEditable(editable);
		updateConfigControlAccess();
	}

	/**
	 * Reads the tick state, not the input's permission; for example an unticked box disables the
	 * group even on an editable input.
	 */
	private void updateConfigControlAccess() {
		boolean enabled = requiredButton.getSelection();
		configGroup.setEnabled(enabled);
		classText.setEnabled(enabled);
		parametersContainer.setEnabled(enabled);
	}

	/**
	 * Toggles on read-only input do not change control access; otherwise access is recomputed and
	 * the group redrawn so it shows the new enabled state.
	 */
	private void handleRequiredButtonSelected() {
		if (!isInputEditable()) {
			return;
		}

		updateConfigControlAccess();
		configGroup.redraw();
	}

	private class ButtonSelectionListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			handleRequiredButtonSelected();
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			handleRequiredButtonSelected();
			// Calls markDirty only on the first change, so later toggles do not repeat it.
			if (!isDirty()) {
				markDirty();
			}
		}
	}
}
