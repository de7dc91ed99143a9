/*
 * Uses the model of template.xml and the template's variables, wrapped as the validation service
 * wraps them. dueDateError sets a due date on review, runs the due date rule, and returns the
 * first message code, or null when the rule returns no messages. The tests check how timer
 * expressions are split, which formats are accepted, and which operand types each operator needs.
 * A super-state node definition is checked as its own container.
 */
package com.sysavio.watchpoint.studio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Variable;
import org.junit.Before;
import org.junit.Test;

import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.SemanticElementConstants;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.model.ContainerVariable;
import com.sysavio.watchpoint.studio.validation.model.DueDateExpression;
import com.sysavio.watchpoint.studio.validation.model.DurationExpression;
import com.sysavio.watchpoint.studio.validation.rules.expression.DueDateValidateRule;
import com.sysavio.watchpoint.studio.validation.rules.expression.DurationValidateRule;

public class TimerExprValidatorTest
{
	private WorkflowTemplate template;
	private ManualTaskNode review;
	/**
	 * Filled in readTemplate; JUnit makes a new instance for each test, so the list never keeps
	 * variables from an earlier test.
	 */
	private List<ContainerVariable> variables = new ArrayList<ContainerVariable>();

	@Before
	public void readTemplate() throws Exception
	{
		template = SemanticElementUtil.createWorkflowTemplate("test", SemanticElementUtilTest.resource("template.xml"));
		review = (ManualTaskNode) template.getNodeElementByName("review");
		// the template's variables, as the validation service offers them: orderId (STRING), wait (DURATION)
		for (Variable variable : template.getStartState().getTask().getController().getVariables())
			variables.add(new ContainerVariable(variable));
	}

	private ValidationMessageCode dueDateError(String dueDate)
	{
		review.setDueDate(dueDate);
		List<ValidationMessage> messages = new DueDateValidateRule().validateRule(new DueDateExpression(template, variables, review));
		// A null message list means the due date is valid; otherwise only the first message's code
		// is compared.
		return messages == null ? null : messages.get(0).getMessageCode();
	}

	@Test
	public void timerExpressionsAreParsedAndChecked()
	{
		// An expression splits into a left operand, an operator and a right operand: "wait", "+",
		// "00:30:00".
		TimerExpression expression = TimerExpressionMarshaller.unmarshall("wait+00:30:00");
		assertEquals("wait", expression.getOperand1());
		assertEquals("+", expression.getOperator());
		assertEquals("00:30:00", expression.getOperand2());

		assertNull(dueDateError("wait+00:30:00"));
		AutomaticTaskNode fetch = (AutomaticTaskNode) template.getNodeElementByName("fetch");
		// A duration multiplied by a variable passes the duration rule.
		fetch.setDuration("00:10:00*orderId");
		assertNull(new DurationValidateRule().validateRule(new DurationExpression(template, variables, fetch)));

		// Free text is rejected as not being in duration format.
		assertEquals(ValidationMessageCode.DUEDATE_INVALID_DURATION_FORMAT, dueDateError("30 minutes"));
		// hours run from 00 to 23
		assertNull(dueDateError("wait+05:00:00"));
		// A day count, then T, then a time, is accepted.
		assertNull(dueDateError("02T19:00:00"));
		// Hour 24 is out of the range shown above, so the format is rejected.
		assertEquals(ValidationMessageCode.DUEDATE_INVALID_DURATION_FORMAT, dueDateError("24:00:00"));
	}

	@Test
	public void operandsMustHaveTheirOperatorsTypes() throws Exception
	{
		assertNull(dueDateError("01T12:00:00"));
		assertEquals(ValidationMessageCode.DUEDATE_OPERANDS_TYPE_DURATION, dueDateError("01T12:00:00+00:10:00"));
		// "+" needs duration operands, and orderId is a STRING.
		assertEquals(ValidationMessageCode.DUEDATE_OPERANDS_TYPE_DURATION, dueDateError("wait+orderId"));
		// Multiplying by 0 is reported with the same code as a wrong operand type.
		assertEquals(ValidationMessageCode.DUEDATE_OPERAND_TYPE_DURATION_INTEGER, dueDateError("00:10:00*0"));
		assertEquals(ValidationMessageCode.DUEDATE_OPERAND_TYPE_DURATION_INTEGER, dueDateError("orderId*2"));

		// a super state node definition offers its variables under their mapped names
		NodeDefinition approve = (NodeDefinition) SemanticElementUtil.getSemanticElement(SemanticElementUtil.createSemanticElement(
				"test", SemanticElementUtilTest.resource("superStateNodeDefinition.xml"), SemanticElementConstants.NODE_DEFN_SEID));
		// Typing the first variable as DURATION makes "request" a valid left operand for "+".
		approve.getVariables().get(0).setType("DURATION");
		List<ContainerVariable> superStateVariables = new ArrayList<ContainerVariable>();
		superStateVariables.add(new ContainerVariable(approve.getVariables().get(0), false));
		approve.setDueDate("request+00:01:00");
		// The node definition is both the container whose variables are offered and the node whose
		// due date is checked.
		assertNull(new DueDateValidateRule().validateRule(new DueDateExpression(approve, superStateVariables, approve)));
	}
}
