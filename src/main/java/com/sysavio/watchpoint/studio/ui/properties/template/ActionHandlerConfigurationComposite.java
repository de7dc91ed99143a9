/*
 * Edits the handler class name of a manual task node's action through one labelled text field. A
 * static factory stores the widget factory and parent, then builds the label and the text.
 * setManualTaskNode binds a node, creates an action for it when it has none, and fills the field.
 * When the field loses focus, its text is copied back into the action's class name. An empty class
 * name is replaced by a configured default, which is written into the model as well as shown.
 */
package com.sysavio.watchpoint.studio.ui.properties.template;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.Action;

/**
 * A composite for configuring Action Handler
 */
public class ActionHandlerConfigurationComposite implements FocusListener
{
	/**
	 * Creates the ActionHandlerConfigurationComposite 
	 * 
	 * @param widgetFactory the widget factory
	 * @param parent the parent widget
	 * @return the ActionHandlerConfigurationComposite 
	 */
	public static ActionHandlerConfigurationComposite create(TabbedPropertySheetWidgetFactory widgetFactory, Composite parent)
	{
		ActionHandlerConfigurationComposite actionHandlerConfigurationComposite = new  ActionHandlerConfigurationComposite();
		actionHandlerConfigurationComposite.widgetFactory = widgetFactory; 
		actionHandlerConfigurationComposite.parent = parent; 
		// create() reads widgetFactory and parent, so both must be set before this call.
		actionHandlerConfigurationComposite.create();
		return actionHandlerConfigurationComposite;
	}
	
	/**
	 * Sets the manual task node
	 * @param manualTaskNode the manual task node associated with the composite
	 */
	public void setManualTaskNode(ManualTaskNode manualTaskNode)
	{
		// Rebinding the same node is skipped so the field is not cleared and re-read from the
		// model, which would drop text not yet committed by focus loss.
		if (this.manualTaskNode == manualTaskNode)
		{
			return;
		}
		
		// The field is cleared before the new node is stored, so passing null leaves an empty
		// field and no bound node.
		clearControls();
		this.manualTaskNode = manualTaskNode;
		if (this.manualTaskNode != null)
		{
			if (this.manualTaskNode.getAction() == null)
			{
				// Guarantees getAction() is non-null for updateControls and focusLost while this
				// node is bound.
				this.manualTaskNode.setAction(createAction());
			}
			updateControls();
		}
	}

	/**
	 * @see FocusListener#focusGained(FocusEvent)
	 */
	public void focusGained(FocusEvent e)
	{
	}

	/**
	 * @see FocusListener#focusLost(FocusEvent)
	 */
	public void focusLost(FocusEvent e)
	{
		if (e.widget == handlerText && manualTaskNode != null && manualTaskNode.getAction() != null)
		{
			// Edits reach the model only here, when the field loses focus.
			manualTaskNode.getAction().setClassName(handlerText.getText());
		}
	}
	
	private ActionHandlerConfigurationComposite()
	{
	}
	
	private void clearControls()
	{
		handlerText.setText("");
	}
	
	private void updateControls()
	{
		String text = manualTaskNode.getAction().getClassName();
		if (text == null || text.equals(""))
		{
			// A missing or empty class name falls back to the ManualTask.Handler application
			// property. Writing it into the action keeps the default in the model even if the user
			// never edits the field.
			text = ApplicationProperties.getInstance().getProperty("ManualTask.Handler");
			handlerText.setText(text);
			manualTaskNode.getAction().setClassName(text);
		}
		else
		{
			handlerText.setText(text);
		}
	}
	
	private void create()
	{
		Composite composite = widgetFactory.createFlatFormComposite(parent);
		handlerLabel = new Label(composite, SWT.NONE);
		handlerLabel.setText("Action Handler");
		handlerLabel.setLayoutData(createHandlerLabelLayoutData());
		handlerLabel.setBackground(ColorConstants.white);
		handlerLabel.pack();
		
		handlerText = widgetFactory.createText(parent, "");
		handlerText.setLayoutData(createHandlerTextLayoutData());
		handlerText.addFocusListener(this);
		handlerText.pack();
	}
	
	private FormData createHandlerLabelLayoutData()
	{
		FormData layoutData = new FormData();
		layoutData.left = new FormAttachment(0, 0);
		layoutData.top = new FormAttachment(0, 0);
		return layoutData;
	}

	private FormData createHandlerTextLayoutData()
	{
		FormData layoutData = new FormData();
		// The text starts 85 pixels from the left edge, leaving room for the label, and stretches
		// to the right edge.
		layoutData.left = new FormAttachment(0, 85);
		layoutData.top = new FormAttachment(1, 0);
		layoutData.right = new FormAttachment(100, 0);
		return layoutData;
	}
	
	private Action createAction()
	{
		return (Action)manualTaskNode
			.getFactory()
			.createById("org.jbpm.gd.jpdl.action");
	}
	
	private TabbedPropertySheetWidgetFactory widgetFactory;
	private Composite parent;
	
	private ManualTaskNode manualTaskNode;
	
	private Text handlerText;
	private Label handlerLabel;
}
