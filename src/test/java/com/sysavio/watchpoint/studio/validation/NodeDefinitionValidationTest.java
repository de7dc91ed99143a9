/*
 * Builds node definitions from XML on the test classpath and validates them with the service the
 * factory creates. Valid single-node and super-state files give an empty message list. Blanking
 * every name="request" attribute in the super-state file gives exactly one message: a message
 * variable not mapped in the node definition, reported on the message node "ask".
 */
package com.sysavio.watchpoint.studio.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.SemanticElementConstants;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

public class NodeDefinitionValidationTest
{
	private static String resource(String name) throws Exception
	{
		InputStream in = NodeDefinitionValidationTest.class.getResourceAsStream(name);
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static List<ValidationMessage> validate(String xml) throws Exception
	{
		NodeDefinition definition = (NodeDefinition) SemanticElementUtil.getSemanticElement(
				SemanticElementUtil.createSemanticElement("test", xml, SemanticElementConstants.NODE_DEFN_SEID));
		return ValidationServiceFactory.createFactory().createValidationService().validateNodeDefinition(definition);
	}

	@Test
	public void validSingleNodeAndSuperStateDefinitionsGiveNoMessage() throws Exception
	{
		assertEquals(Collections.emptyList(), validate(resource("/com/sysavio/watchpoint/studio/util/singleNodeDefinition.xml")));
		assertEquals(Collections.emptyList(), validate(resource("superStateNodeDefinition.xml")));
	}

	@Test
	public void aMessageVariableNotMappedToTheSuperStateIsReported() throws Exception
	{
		String xml = resource("superStateNodeDefinition.xml");
		// String.replace changes nothing when the text is absent, so this guard stops the next
		// check from running on an unchanged file.
		assertTrue(xml.contains(" name=\"request\""));
		// The leading space keeps attributes such as mapped-name="request" from matching, so only
		// name attributes are blanked.
		List<ValidationMessage> messages = validate(xml.replace(" name=\"request\"", " name=\"\""));
		assertEquals(1, messages.size());
		assertEquals(ValidationMessageCode.NODE_VARIABLE_NOT_MAPPED_IN_NODE_DEFINITION, messages.get(0).getMessageCode());
		// The message is reported on the message node definition named "ask", not on the super
		// state.
		assertEquals("ask", ((NodeDefinition) messages.get(0).getElement()).getName());
	}
}
