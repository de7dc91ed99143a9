/*
 * Reads template.xml once and stores a resource group through the service layer before any test
 * runs. Each test then validates the template or an edited copy of it, and compares the error
 * codes it gets back with the codes it expects.
 */
package com.sysavio.watchpoint.studio.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.EnumSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAContext;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.ServiceFactory;

/**
 * Templates read from their XML and checked as a whole: a valid one (template.xml beside this class), then copies of it
 * with one fault each.
 */
public class TemplateValidationTest
{
	/**
	 * Holds the text of template.xml, read once in start. Tests edit copies made with replace or
	 * replaceAll, and strings are immutable, so no test changes the text another test sees.
	 */
	private static String template;

	@BeforeClass
	public static void start() throws Exception
	{
		InputStream in = TemplateValidationTest.class.getResourceAsStream("template.xml");
		try {
			template = new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
		// the manual task's resource group, whose protection key the template must name
		JPAContext.getContext().initializeContext();
		ServiceFactory services = ServiceFactory.createFactory();
		ResourceGroup clerks = new ResourceGroup();
		clerks.setName("Claim clerks");
		clerks.setFunctionalType("claims");
		clerks.setResourceType(services.createResourceTypeService().getResourceTypeBySystemId("HU"));
		clerks.setProtectionKey(new ProtectionKey("CLAIMS"));
		clerks.setImageFileName("clerks.png");
		clerks.setImageContent(new byte[] {1});
		// Because start runs under @BeforeClass, the group is stored once, ahead of every test in
		// the class.
		services.createResourceGroupService().createResourceGroup(clerks);
	}

	/**
	 * Collects the codes in an EnumSet, which drops order and repeats. The test also fails here if
	 * any message has a type other than Error.
	 */
	private static Set<ValidationMessageCode> errors(String xml)
	{
		WorkflowTemplateDTO dto = new WorkflowTemplateDTO();
		dto.setXml(xml);
		Set<ValidationMessageCode> codes = EnumSet.noneOf(ValidationMessageCode.class);
		for (ValidationMessage message : ValidationServiceFactory.createFactory().createValidationService().validateTemplate(dto)) {
			assertEquals(ValidationMessageType.Error, message.getType());
			codes.add(message.getMessageCode());
		}
		return codes;
	}

	/**
	 * First asserts that the text to replace occurs in the template, using that text as the
	 * failure message, so a template.xml that has drifted fails here rather than validating an
	 * unchanged copy. String.replace changes every occurrence.
	 */
	private static Set<ValidationMessageCode> errors(String replaced, String by)
	{
		assertTrue(replaced, template.contains(replaced));
		return errors(template.replace(replaced, by));
	}

	@Test
	public void aValidTemplateGivesNoMessage()
	{
		assertEquals(EnumSet.noneOf(ValidationMessageCode.class), errors(template));
	}

	@Test
	public void aTemplateWithoutStartStateMissesItsStartNode()
	{
		// With (?s), . also matches line breaks. The greedy .* removes everything from the first
		// <start-state to the last </start-state>. Only the missing start node code must be
		// present; other codes may also appear.
		assertTrue(errors(template.replaceAll("(?s)<start-state.*</start-state>", "")).contains(ValidationMessageCode.TEMPLATE_MISSING_START_NODE));
	}

	@Test
	public void aNodeThatNoTransitionReachesIsUnreachable()
	{
		// Puts an auto-task before the end state. It has a transition to end but none leads into
		// it, so exactly two codes are expected.
		assertEquals(EnumSet.of(ValidationMessageCode.NODE_UNREACHABLE_FROM_START, ValidationMessageCode.INVALID_NODE_IN_DEGREE),
				errors("<end-state", "<auto-task name=\"remind\"><action class=\"com.sysavio.workflow.handler.OutgoingMessageHandler\">"
						+ "<send>WFCL03.01</send></action><transition name=\"reminded\" to=\"end\"/></auto-task><end-state"));
	}

	@Test
	public void aTransitionToANodeThatIsMissingLeavesItsSourceWithoutAWayOut()
	{
		// The test expects exactly two codes: the source's out-degree is too low, and the end
		// cannot be reached from it.
		assertEquals(EnumSet.of(ValidationMessageCode.NODE_OUT_DEGREE_LOW, ValidationMessageCode.NODE_UNREACHABLE_TO_END), errors("\"done\" to=\"end\"", "\"done\" to=\"nowhere\""));
	}

	@Test
	public void aForkBranchThatBypassesTheJoinIsReported()
	{
		assertEquals(EnumSet.of(ValidationMessageCode.FORK_TRANSITION_MISSING_JOIN_PAIR), errors("\"answered\" to=\"join\"", "\"answered\" to=\"end\""));
	}

	@Test
	public void aDecisionConditionThatDoesNotParseIsReported()
	{
		// Changing == to a single = must give the invalid condition code and nothing else.
		assertEquals(EnumSet.of(ValidationMessageCode.INVALID_CONDITION_EXPRESSION), errors("(claimId == 'A')", "(claimId = 'A')"));
	}

	@Test
	public void aDecisionExpressionThatLeadsToAnEmptyTransitionNameIsReported()
	{
		// Removes every condition tag and gives the check decision an expression whose second
		// branch is the empty string.
		assertEquals(EnumSet.of(ValidationMessageCode.TRANSITION_VARIABLE_EMPTY),
				errors(template.replaceAll("<condition [^>]*>", "").replace("<decision name=\"check\">", "<decision name=\"check\" expression=\"(claimId == 'A') ? 'small' : ''\">")));
	}

	@Test
	public void aTimerThatMultipliesTwoDurationsIsReported()
	{
		assertEquals(EnumSet.of(ValidationMessageCode.DURATION_OPERAND_TYPE_DURATION_INTEGER), errors("duration=\"wait\"", "duration=\"wait*wait\""));
	}

	@Test
	public void aRequiredActionVariableLeftEmptyIsReported()
	{
		assertEquals(EnumSet.of(ValidationMessageCode.ACTION_VARIABLE_VALUE_BLANK), errors("<send>WFCL01.01</send>", "<send></send>"));
	}

	@Test
	public void aTemplateVariableDeclaredTwiceIsReported()
	{
		// Adds a claimId declaration ahead of the wait variable, and expects only the duplicate
		// names code.
		assertEquals(EnumSet.of(ValidationMessageCode.NODE_VARIABLES_DUPLICATE_NAMES),
				errors("<variable name=\"wait\"", "<variable name=\"claimId\" access=\"read\" mapped-name=\"claimNo\" type=\"STRING\"/><variable name=\"wait\""));
	}
}
