/*
 * Builds and runs the expression editor for a decision node inside a tabbed property section: a
 * labelled text field whose content is stored as the decision's expression. The static create
 * method sets the parent section, widget factory and parent composite before building the controls
 * and the completion adapter, because both steps read them. setDecision swaps the edited decision,
 * detaching listeners and clearing the field, then filling it and reattaching listeners only when
 * a decision is given. Key presses narrow the variable-name proposals to the typed prefix, an
 * accepted proposal replaces that prefix in the text, and on focus loss the text is written to the
 * decision and validated, with the first error shown in a dialog.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.util.ValidationMessages;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class WPDecisionConfigurationComposite implements FocusListener, KeyListener, IContentProposalListener {
	
	private static final String EXPRESSION_LABEL = "Expression";
	
	private static final Logger logger = Logger.getLogger(WPDecisionConfigurationComposite.class);
	
	private TabbedPropertySheetWidgetFactory widgetFactory;
	
	private Composite parent;
	
	private Decision decision;
	
	private Composite expressionComposite;
	private Label expressionLabel;
	private Text expressionText;
	
	/**
	 * Prefix typed so far for completion; it is reset to empty after each accepted proposal.
	 */
	private String keyPressedValue = "";
	private ContentProposalAdapter adapter;
	
	/**
	 * Supplies the workbench part from which the node element container is found for proposals and
	 * validation.
	 */
	private AbstractPropertySection parentPropertySection;
	
	
	/**
	 * The fields must be assigned before create(), which reads parent and widgetFactory and,
	 * through getTextProposals, parentPropertySection.
	 */
	public static WPDecisionConfigurationComposite create(AbstractPropertySection parentPropertySection, 
			TabbedPropertySheetWidgetFactory widgetFactory, Composite parent) {
		WPDecisionConfigurationComposite composite = new WPDecisionConfigurationComposite();
		composite.parentPropertySection = parentPropertySection;
		composite.widgetFactory = widgetFactory;
		composite.parent = parent;
		composite.create();
		return composite;
	}
	
	
	public void setDecision(Decision decision) {
		// Passing the decision already shown does nothing, so the field keeps whatever text it
		// currently holds.
		if (this.decision == decision) {
			return;
		}
		// Listeners are removed first so they are never registered twice; with a null decision
		// they stay off, so the field neither enables completion on focus nor writes back.
		unhookListeners();
		clearControls();
		this.decision = decision;
		if (decision != null) {
			updateControls();
			hookListeners();
		}

	}
	
	private void hookListeners() {
		expressionText.addFocusListener(this);
		expressionText.addKeyListener(this);
		adapter.addContentProposalListener(this);
	}
	
	private void unhookListeners() {
		expressionText.removeFocusListener(this);
		expressionText.removeKeyListener(this);
		adapter.removeContentProposalListener(this);
	}
	
	private void clearControls() {
		expressionText.setText("");
	}
	
	private void updateControls() {
		// A null expression shows as an empty field.
		if (decision.getExpression() == null) {
			expressionText.setText("");
		} else {
			expressionText.setText(decision.getExpression());
		}
	}
	
	private void create() {
		createExpression();
		// The adapter wraps the text field, so it is built after createExpression; its first
		// proposal list is taken from the container's variables at this point.
		adapter = createAdapter(expressionText, getTextProposals(), true);
		initializeLayouts();
	}

	private void createExpression() {
		expressionComposite = widgetFactory
				.createFlatFormComposite(parent);
		expressionLabel = widgetFactory.createLabel(
				expressionComposite, EXPRESSION_LABEL);
		expressionText = widgetFactory
				.createText(expressionComposite, "");
		
	}
	
	/**
	 * The composite starts 10 percent down and spans the full width; inside it the label sits at
	 * the top left and the text runs from the label's right edge to the right side.
	 */
	private void initializeLayouts() {
		expressionComposite.setLayoutData(createExpressionCompositeLayoutData());
        expressionLabel.setLayoutData(createExpressionLabelLayoutData());
		expressionText.setLayoutData(createExpressionTextLayoutData());
	}
	
	private  FormData createExpressionLabelLayoutData() {
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		return data;
	}
	
	private FormData createExpressionTextLayoutData() {
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(expressionLabel, 0);
		data.right = new FormAttachment(100, 0);
		return data;
	}
	
	private FormData createExpressionCompositeLayoutData() {
		FormData data = new FormData();
		data.top = new FormAttachment(10, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		return data;
	}
	private void updateExpressionText() {
		// Whitespace-only text clears the expression to null; other text is stored untrimmed, so "
		// a > 1" keeps its leading space.
		if (expressionText.getText().trim().length() == 0) {
			decision.setExpression(null);
		} else {
			decision.setExpression(expressionText.getText());
		}
	}
	
	public void focusLost(FocusEvent focusevent) {
		// Only the expression field triggers write-back, and validation follows only then and only
		// when the part has a node element container.
		if(focusevent.widget == expressionText) {
    		updateExpressionText();
    		if (Utility.getNodeElementContainer(this.parentPropertySection.getPart()) != null) {
    			validate();
    		}
    	}
	}
	public void focusGained(FocusEvent focusevent) {
		// Completion is enabled on the first focus and nothing shown here disables it again.
		adapter.setEnabled(true);
	}
	 private ContentProposalAdapter createAdapter(Text text, String[] proposals, boolean propagateKeys) {
		 
		    // An empty auto-activation set means the popup only opens on Ctrl+Space; a failure
		    // parsing that key stroke is logged and rethrown as UIException.
		    char[] chars = new char[0];
		    KeyStroke keyStroke = null;
			try {
				keyStroke = KeyStroke.getInstance("Ctrl+Space");
			} catch (ParseException e) {
				logger.error("Error occured while Creating instance of KeyStroke", e);
				throw new UIException("Error occured while Creating instance of KeyStroke");
			}
			SimpleContentProposalProvider scp = new SimpleContentProposalProvider(proposals);
		    ContentProposalAdapter adapter = new ContentProposalAdapter(text, new TextContentAdapter(), scp, keyStroke, chars);
		    // The chosen name is inserted at the caret, and the open popup filters itself on each
		    // typed character.
		    adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
		    adapter.setFilterStyle(ContentProposalAdapter.FILTER_CHARACTER);	
		    adapter.setPropagateKeys(propagateKeys);
		    // Stays disabled until focusGained turns it on.
		    adapter.setEnabled(false);
		    return adapter;
	  }
	 
	private String[] getTextProposals() {
		List<WPVariable> variables = Utility.getVariables(Utility.getNodeElementContainer(parentPropertySection.getPart()));
		Set<String> stringSet = new HashSet<String>();
		for (WPVariable wpVariable : variables) {
			String variableName = wpVariable.getName();
			// Null and blank names are skipped; the set removes duplicates, so the array order
			// follows the HashSet.
			if (variableName != null && variableName.trim().length() > 0) {
				stringSet.add(wpVariable.getName());
			}
		}
		return stringSet.toArray(new String[stringSet.size()]);
	}
	
	private void validate() {
		IValidationService validationService = ValidationServiceFactory.createFactory().createValidationService();
		final NodeElementContainer nodeElementContainer = Utility.getNodeElementContainer(parentPropertySection.getPart());
		
		List<ValidationMessage> validationMessages = null;
		// The container type picks the validateDecisionExpression overload; other containers leave
		// the list null, so nothing is shown.
		if(nodeElementContainer instanceof WorkflowTemplate) {
			validationMessages = validationService.validateDecisionExpression(decision, (WorkflowTemplate)nodeElementContainer);
		} else if(nodeElementContainer instanceof NodeDefinition) {
			validationMessages = validationService.validateDecisionExpression(decision, (NodeDefinition)nodeElementContainer);
		}

		// Only the first validation message is displayed; an error loading the message text is
		// logged and rethrown as UIException.
		if (validationMessages != null && validationMessages.size() > 0) {
			try {
				String errorMessage = ValidationMessages.getInstance().getMessage(validationMessages.get(0));
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error in Decision Expression", errorMessage);
			} catch (InvalidPropertiesFormatException e) {
				logger.error("Error occured while opening the Message Dialog", e);
				throw new UIException("Error occured while opening the Message Dialog");
			} catch (IOException e) {
				logger.error("Error occured while opening the Message Dialog", e);
				throw new UIException("Error occured while opening the Message Dialog");
			}
		}
	}
	
	// Tracks the word typed so far so the proposals can be narrowed to matching variables
	public void keyPressed(KeyEvent keyEvent) {
		// A key with no character may move the caret, so the prefix is re-read from the text.
		// Backspace drops one character, letters and digits extend the prefix, and other
		// characters clear it unless Ctrl is held.
		if (keyEvent.character == SWT.NULL) {
			keyPressedValue = getFilter();
		} else if (keyEvent.character == SWT.BS) {
			if (keyPressedValue.length() > 0) {
				keyPressedValue = keyPressedValue.substring(0, keyPressedValue.length() - 1);
			}
		} else if (Character.isLetterOrDigit(keyEvent.character)) {
			keyPressedValue += keyEvent.character;
		} else if ((keyEvent.stateMask & SWT.CTRL) == 0) {
			keyPressedValue = "";
		}
		// Replacing the provider on every key keeps the popup list in step with the prefix; with
		// prefix "ra", only names starting with "ra" remain.
		SimpleContentProposalProvider scp = new SimpleContentProposalProvider(filterProposals(keyPressedValue));
		adapter.setContentProposalProvider(scp);
	}
	public void keyReleased(KeyEvent arg0) {
		
	}
	public void proposalAccepted(IContentProposal proposal) {
		// Replaces the typed prefix with the chosen name. Example: prefix "ra", proposal "rate";
		// after insertion the text is "x > rarate" with the caret at 10, val "rarate" is found,
		// the text becomes "x > " + "rate" + "", and the caret moves to 10 - 2 = 8.
		String expressionTextValue = expressionText.getText();
		String val = keyPressedValue + proposal.getContent();
		int index = expressionTextValue.lastIndexOf(val);
		int carretPositon = expressionText.getCaretPosition();
		StringBuffer stringBuffer = new StringBuffer();
		if (index != -1) {
			stringBuffer.append(expressionTextValue.substring(0, carretPositon - val.length()));
			stringBuffer.append(proposal.getContent());
			stringBuffer.append(expressionTextValue.substring(carretPositon));
			carretPositon -= keyPressedValue.length();
		} else {
			stringBuffer.append(expressionTextValue);
			stringBuffer.append(proposal.getContent());
		}
		expressionText.setText(stringBuffer.toString());
		expressionText.setSelection(carretPositon);
		keyPressedValue = "";
		
	}
	/**
	 * Filters names freshly read from the container with a case-sensitive startsWith; an empty
	 * prefix returns them all.
	 */
	private String[] filterProposals(String keyPressedValue) {
		
		List<String> filteredList = new ArrayList<String>();
		for (String variable : getTextProposals()) {
			if (variable.startsWith(keyPressedValue)) {
				filteredList.add(variable);
			}
		}
		return filteredList.toArray(new String[filteredList.size()]);
	}
	
	// Returns the text between the caret and the preceding separator character
	private String getFilter() {
		StringBuffer stringBuffer = new StringBuffer();
		String text = expressionText.getText();
		int caretPosition = expressionText.getCaretPosition();
		char ch = SWT.NULL;
		// Scans left from the caret until a space, |, &, = or ( or the start of the text. Example:
		// "a|bc" with the caret at 4 returns "bc", and a caret at 0 returns an empty string.
		for (int filterStart = caretPosition; filterStart > 0; filterStart--){
			ch = text.charAt(filterStart-1);
	        if (ch == ' ' || ch == '|' || ch == '&' || ch == '=' || ch == '(') {
	            break;
	         }
	        stringBuffer.insert(0, ch);
		}
		return stringBuffer.toString();
	  }
}
