/*
 * Shows and edits the condition expression of a selected workflow transition in a tabbed property
 * page. setInput unwraps the selected edit part to its model, keeps it when it is a Transition,
 * and refresh copies its expression into the text field. Each key press updates keyPressedValue,
 * the word being typed, and swaps the completion adapter's proposals for the variable names
 * starting with it; proposalAccepted then rewrites the text around the chosen name. On focus loss
 * the text is written back into the transition and, when the part has a node element container,
 * validated, with the first error shown in a dialog.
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
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.part.NotationElementGraphicalEditPart;
import org.jbpm.gd.common.part.OutlineEditPart;
import org.jbpm.gd.common.properties.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Registers itself as the text field's focus and key listener and as the adapter's proposal
 * listener, so all three callbacks share keyPressedValue and transition.
 */
public class WPConditionSection extends AbstractPropertySection 
	implements FocusListener, KeyListener, IContentProposalListener {

	private static final Logger logger = Logger.getLogger(WPConditionSection.class);
	
	private Label label;
	private Text expressionText;
	/**
	 * Set only by setInput when the selection resolves to a Transition; refresh and the focus
	 * handlers read it.
	 */
	private Transition transition;
	private ContentProposalAdapter adapter;
	/**
	 * Prefix of the variable name being typed, kept between key events and reset to empty after a
	 * proposal is accepted.
	 */
	private String keyPressedValue = "";
	
	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		
		label = getWidgetFactory().createLabel(composite,
				"Condition");
		
		expressionText = getWidgetFactory().createText(composite, "");
		
		label.setLayoutData(createLabelLayoutData());
		expressionText.setLayoutData(createExpressionTextLayoutData());
		
		// The adapter needs the text field, and hookListeners registers on the adapter, so this
		// order matters; the first proposal list comes from the container's variables at this
		// point.
		adapter = createAdapter(expressionText, getTextProposals(), true);
		hookListeners();
	}
	
	private void hookListeners() {
		expressionText.addFocusListener(this);
		expressionText.addKeyListener(this);
		adapter.addContentProposalListener(this);
	}
	
	/**
	 * Label and text both sit 10 percent down the composite; the text starts at the label's right
	 * edge and stretches to the full width.
	 */
	private FormData createLabelLayoutData() {
		FormData data = new FormData();
		data.top = new FormAttachment(10, 0);
		data.left = new FormAttachment(0, 0);
		return data;
	}
	
	private FormData createExpressionTextLayoutData() {
		FormData data = new FormData();
		data.top = new FormAttachment(10, 0);
		data.left = new FormAttachment(label, 0);
		data.right = new FormAttachment(100, 0);
		return data;
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		Object object = ((IStructuredSelection) selection).getFirstElement();
		
		// Graphical and outline edit parts wrap the model, so it is unwrapped before the
		// Transition check; any other selection keeps the previous transition and field text.
		if (object instanceof NotationElementGraphicalEditPart) {
			object = ((NotationElementGraphicalEditPart) object).getNotationElement().getSemanticElement();
		} else if (object instanceof OutlineEditPart) {
			object = ((OutlineEditPart) object).getModel();
		}
		if (object instanceof Transition) {
			transition = (Transition) object;
			refresh();
		}
	}
	
	@Override
	public void refresh() {
		// A missing condition and a condition with no expression both show as an empty field.
		Condition condition = transition.getCondition();
		if (condition != null && condition.getExpression() != null) {
			expressionText.setText(condition.getExpression());
		} else {
			expressionText.setText("");
		}
	}
	
	public boolean shouldUseExtraSpace() {
		return true;
	}

	public void focusGained(FocusEvent focusEvent) {
		// The adapter is created disabled and is only switched on once the field has focus.
		adapter.setEnabled(true);
	}
	public void focusLost(FocusEvent focusEvent) {
		
		// Only the expression field writes back, but validation runs on any focus loss as long as
		// the part belongs to a node element container.
		if (focusEvent.widget == expressionText) {
			handleExpressionTextChanged();
		}
		
		if (Utility.getNodeElementContainer(this.getPart()) != null) {
			validate();
		}
	}
	
	private void handleExpressionTextChanged() {
		// Whitespace-only text removes the whole condition instead of storing a blank expression;
		// for example "  " leaves the transition with a null condition.
		if(expressionText.getText().trim().length() == 0) {
			transition.setCondition(null);
			return;
		}
		// The first non-blank entry creates a condition through the transition's factory; the text
		// is then stored untrimmed.
		if (transition.getCondition() == null) {
			Condition condition = (Condition) transition.getFactory().createById("org.jbpm.gd.jpdl.condition");
			transition.setCondition(condition);
		}
		transition.getCondition().setExpression(expressionText.getText());
	}

	private void validate() {
		IValidationService validationService = ValidationServiceFactory.createFactory().createValidationService();
		final NodeElementContainer nodeElementContainer = Utility.getNodeElementContainer(getPart());
		
		List<ValidationMessage> validationMessages = null;
		// The container type picks the validateCondition overload; any other container leaves the
		// list null and nothing is reported.
		if(nodeElementContainer instanceof WorkflowTemplate) {
			validationMessages = validationService.validateCondition(transition.getSource(), transition, (WorkflowTemplate)nodeElementContainer);
		} else if(nodeElementContainer instanceof NodeDefinition) {
			validationMessages = validationService.validateCondition(transition.getSource(), transition, (NodeDefinition)nodeElementContainer);
		}

		// Only the first message is shown even when several are returned; a failure reading the
		// message texts is logged and rethrown as UIException.
		if (validationMessages != null && validationMessages.size() > 0) {
			try {
				String errorMessage = ValidationMessages.getInstance().getMessage(validationMessages.get(0));
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error in Condition Expression", errorMessage);
			} catch (InvalidPropertiesFormatException e) {
				logger.error("Error occured while opening the Message Dialog", e);
				throw new UIException("Error occured while opening the Message Dialog");
			} catch (IOException e) {
				logger.error("Error occured while opening the Message Dialog", e);
				throw new UIException("Error occured while opening the Message Dialog");
			}
		}
	}
	
	 private ContentProposalAdapter createAdapter(Text text, String[] proposals, boolean propagateKeys) {
		 
		    // With no auto-activation characters the popup opens only through Ctrl+Space; a key
		    // stroke that fails to parse becomes a UIException.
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
		    // The chosen name is inserted at the caret, and the open list narrows as more
		    // characters are typed.
		    adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
		    adapter.setFilterStyle(ContentProposalAdapter.FILTER_CHARACTER);	
		    adapter.setPropagateKeys(propagateKeys);
		    adapter.setEnabled(false);
		    return adapter;
	  }
	 
	private String[] getTextProposals() {
		List<WPVariable> variables = Utility.getVariables(Utility.getNodeElementContainer(getPart()));
		// The set drops duplicate names, so the array follows the HashSet's order rather than the
		// variable list's.
		Set<String> stringSet = new HashSet<String>();
		for (WPVariable wpVariable : variables) {
			stringSet.add(wpVariable.getName());
		}
		return stringSet.toArray(new String[stringSet.size()]);
	}
	// Tracks the word typed so far so the proposals can be narrowed to matching variables
	public void keyPressed(KeyEvent keyEvent) {
		// A key with no character, such as an arrow, may move the caret, so the prefix is re-read
		// from the text. Backspace drops one character, letters and digits extend the prefix, and
		// any other character clears it unless Ctrl is held.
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
		// The provider is replaced on every key so the popup always matches the current prefix;
		// with prefix "am", "amount" stays and "rate" is dropped.
		SimpleContentProposalProvider scp = new SimpleContentProposalProvider(filterProposals(keyPressedValue));
		adapter.setContentProposalProvider(scp);
	}
	public void keyReleased(KeyEvent arg0) {}
	
	public void proposalAccepted(IContentProposal proposal) {
		// Rebuilds the text so the typed prefix is replaced by the full name. Example: prefix
		// "amo", proposal "amount"; once the adapter has inserted the name the text is "amoamount"
		// with the caret at 9, val "amoamount" is found, the result is "" + "amount" + "", and the
		// caret moves to 9 - 3 = 6.
		String expressionTextValue = expressionText.getText();
		String val = keyPressedValue + proposal.getContent();
		int index = expressionTextValue.lastIndexOf(val);
		int carretPositon = expressionText.getCaretPosition();
		StringBuffer stringBuffer = new StringBuffer();
		// When prefix plus name is not in the text, the name is appended to the end and the caret
		// position is kept.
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
	 * Case-sensitive prefix match against variable names read again from the part on each call; an
	 * empty prefix keeps every name.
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
		// Walks left from the caret and stops at a space, |, &, = or ( or at the start of the
		// text. Example: "x == amo" with the caret at 8 gives "amo"; a caret right after a space
		// gives an empty string.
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
