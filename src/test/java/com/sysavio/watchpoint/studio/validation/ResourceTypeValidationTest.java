/*
 * Tests the resource type checks: printer builds a type that differs only in its system id, and
 * validate runs it through a newly created validation service, whose list of messages is compared
 * with what each test expects.
 */
package com.sysavio.watchpoint.studio.validation;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;

public class ResourceTypeValidationTest
{
	private static List<ValidationMessage> validate(ResourceType type)
	{
		return ValidationServiceFactory.createFactory().createValidationService().validateResourceType(type);
	}

	/**
	 * Fills the name, connection and adaptor, so the only things that change between tests are the
	 * system id and the messages added.
	 */
	private static ResourceType printer(String systemId)
	{
		ResourceType type = new ResourceType();
		type.setName("Printer");
		type.setSystemId(systemId);
		type.setConnectionType(new ConnectionType(1, "HTTP"));
		type.setAdaptorType(AdaptorType.DEFAULT);
		return type;
	}

	@Test
	public void aValidTypeWithItsMessageGivesNoMessage()
	{
		ResourceType type = printer("PR");
		Message print = new Message();
		print.setName("Print");
		print.setUid("WFPR01.01");
		type.addMessage(print);
		assertEquals(Collections.emptyList(), validate(type));
	}

	@Test
	public void aSystemIdThatIsNotTwoLettersOrDigitsIsInvalid()
	{
		// For "P-" the test requires exactly one message, and that message must carry the system
		// id code.
		List<ValidationMessage> messages = validate(printer("P-"));
		assertEquals(1, messages.size());
		assertEquals(ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_INVALID, messages.get(0).getMessageCode());
	}
}
