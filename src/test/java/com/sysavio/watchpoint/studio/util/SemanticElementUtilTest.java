/*
 * Builds the studio model from template.xml and two node definition files on the test classpath,
 * then checks the types and values read. The round-trip test edits a model that stays bound to its
 * DOM. It serializes the DOM with write and parses the text again, so it only passes if every edit
 * reached the XML. resource is shared with TimerExprValidatorTest.
 */
package com.sysavio.watchpoint.studio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.Join;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Transition;
import org.jbpm.gd.jpdl.model.Variable;
import org.junit.Test;

import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.ProtectionKey;
import com.sysavio.watchpoint.studio.ui.model.SemanticElementConstants;
import com.sysavio.watchpoint.studio.ui.model.WPEndState;
import com.sysavio.watchpoint.studio.ui.model.WPTransition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

public class SemanticElementUtilTest
{
	/**
	 * A name with no leading slash resolves against this class's package. All bytes are decoded as
	 * UTF-8, and the stream is closed even if reading fails.
	 */
	static String resource(String name) throws Exception
	{
		InputStream in = SemanticElementUtilTest.class.getResourceAsStream(name);
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * The map holds the model together with its XML adapter. The whole owning document, not just
	 * the adapter's node, is passed through an identity Transformer and returned as text.
	 */
	private static String write(Map<String, Object> model) throws Exception
	{
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(
				new DOMSource(SemanticElementUtil.getAdapter(model).getNode().getOwnerDocument()), new StreamResult(xml));
		return xml.toString();
	}

	/**
	 * Accepts only arrays of Variable or ProtectionKey, since anything else is cast to
	 * ProtectionKey. A TreeSet makes the comparison ignore reading order and duplicates.
	 */
	private static Set<String> names(Object[] elements)
	{
		Set<String> names = new TreeSet<String>();
		for (Object element : elements)
			names.add(element instanceof Variable ? ((Variable) element).getName() : ((ProtectionKey) element).getName());
		return names;
	}

	@Test
	public void aTemplateReadsIntoTheStudioModel() throws Exception
	{
		WorkflowTemplate template = SemanticElementUtil.createWorkflowTemplate("test", resource("template.xml"));

		assertEquals("Order", template.getName());
		NodeElement[] nodes = template.getNodeElements();
		// The expected class of each node in the template's document order, so the reader must map
		// each jPDL element onto its studio subclass.
		Class<?>[] kinds = { StartState.class, AutomaticTaskNode.class, Decision.class, ManualTaskNode.class,
				Fork.class, NodeDefinition.class, Join.class, WPEndState.class };
		assertEquals(kinds.length, nodes.length);
		for (int i = 0; i < kinds.length; i++)
			assertSame(kinds[i], nodes[i].getClass());
		for (NodeElement node : nodes)
			for (Transition transition : node.getTransitions()) {
				// Every transition is the studio subclass, and its source points back to the node
				// that owns it.
				assertSame(WPTransition.class, transition.getClass());
				assertSame(node, transition.getSource());
			}

		Variable[] variables = template.getStartState().getTask().getController().getVariables();
		// The second variable, "wait", is read with its DURATION type.
		assertEquals("DURATION", ((WPVariable) variables[1]).getType());
		assertEquals(new TreeSet<String>(Arrays.asList("orderId", "wait")), names(variables));

		AutomaticTaskNode fetch = (AutomaticTaskNode) nodes[1];
		assertEquals("00:10:00", fetch.getDuration());
		assertEquals("Fetchers", fetch.getResourceGroup().getName());
		assertEquals("WFPR07.01", fetch.getUid());
		assertEquals(Collections.singletonMap("priority", "high"), fetch.getConstants());
		assertEquals("id", fetch.getOutgoingVariables().get(0).getMappedName());
		assertEquals("Reviewers", ((ManualTaskNode) nodes[3]).getResourceGroup().getName());
		// Only the decision's second transition carries a condition; the index follows document
		// order.
		assertEquals("orderId != 'A'", nodes[2].getTransitions()[1].getCondition().getExpression());

		// A node definition embedded in the template is read with its own id, resource type, uid,
		// variables and transitions.
		NodeDefinition notify = (NodeDefinition) nodes[5];
		assertEquals(7, notify.getId());
		assertEquals(3, notify.getResourceType());
		assertEquals("PRWF08.01", notify.getUid());
		assertEquals("ref", notify.getIncomingVariables().get(0).getMappedName());
		assertEquals("join", notify.getTransitions()[0].getTo());

		assertEquals(new TreeSet<String>(Arrays.asList("PK1", "PK2")), names(template.getProtectionKeys().toArray()));
	}

	@Test
	public void changesToTheModelAreWrittenToTheXml() throws Exception
	{
		// The map is kept instead of just the model, because write needs the adapter it holds.
		Map<String, Object> model = SemanticElementUtil.createSemanticElement("test", resource("template.xml"),
				SemanticElementConstants.TEMPLATE_SEID);
		WorkflowTemplate template = (WorkflowTemplate) SemanticElementUtil.getSemanticElement(model);
		AutomaticTaskNode fetch = (AutomaticTaskNode) template.getNodeElementByName("fetch");
		ManualTaskNode review = (ManualTaskNode) template.getNodeElementByName("review");

		// Renaming the node does not retarget transitions, which refer to nodes by name, so
		// fetch's transition is pointed at "verify" separately.
		template.getNodeElementByName("check").setName("verify");
		((WPTransition) fetch.getTransitions()[0]).setTo("verify");
		// Made by the template's own factory so it is the studio variable type; it is then added
		// to review to be bound into the XML.
		WPVariable variable = (WPVariable) template.getFactory().createById(SemanticElementConstants.VARIABLE_SEID);
		variable.setName("total");
		variable.setMappedName("total");
		variable.setType("INT");
		variable.setAccess("read");
		review.addVariable(variable);
		WPTransition transition = (WPTransition) template.getFactory().createById("org.jbpm.gd.jpdl.transition");
		transition.setName("skip");
		transition.setTo("end");
		review.addTransition(transition);
		review.setDueDate("wait+00:30:00");
		fetch.setConstantValue("channel", "mail");
		fetch.setUid("PRWF09.01");

		// A fresh template read from the serialized DOM; each check below shows one edit reached
		// the XML.
		WorkflowTemplate written = SemanticElementUtil.createWorkflowTemplate("test", write(model));

		assertTrue(written.getNodeElementByName("verify") instanceof Decision);
		AutomaticTaskNode writtenFetch = (AutomaticTaskNode) written.getNodeElementByName("fetch");
		assertEquals("verify", writtenFetch.getTransitions()[0].getTo());
		Map<String, String> constants = new HashMap<String, String>();
		constants.put("priority", "high");
		constants.put("channel", "mail");
		assertEquals(constants, writtenFetch.getConstants());
		assertEquals("PRWF09.01", writtenFetch.getUid());
		// The action class name is never set by the test, so this shows the unedited parts of
		// fetch survive being written.
		assertEquals("com.sysavio.workflow.handler.IncomingMessageHandler", writtenFetch.getAction().getClassName());
		ManualTaskNode writtenReview = (ManualTaskNode) written.getNodeElementByName("review");
		// The new variable comes after review's existing one, at index 1.
		assertEquals("INT", writtenReview.getVariables().get(1).getType());
		assertEquals("skip", writtenReview.getTransitions()[1].getName());
		assertEquals("wait+00:30:00", writtenReview.getDueDate());

		// Clearing the due date must remove it from the XML, so reading back gives null instead of
		// a stale value.
		review.setDueDate(null);
		assertNull(((ManualTaskNode) SemanticElementUtil.createWorkflowTemplate("test", write(model))
				.getNodeElementByName("review")).getDueDate());
	}

	@Test
	public void nodeDefinitionsReadWithTheirVariablesAndMessages() throws Exception
	{
		NodeDefinition single = (NodeDefinition) SemanticElementUtil.getSemanticElement(SemanticElementUtil
				.createSemanticElement("test", resource("singleNodeDefinition.xml"), SemanticElementConstants.NODE_DEFN_SEID));

		// A single-node definition wraps an automatic task node, and its composite keys map a
		// variable name to a key.
		assertTrue(single.getNode() instanceof AutomaticTaskNode);
		assertEquals("WFSH01.01", single.getUid());
		assertEquals("shipped", single.getIncomingVariables().get(0).getMappedName());
		assertEquals("orderNo", single.getOutgoingVariables().get(0).getMappedName());
		assertEquals(Collections.singletonMap("orderNo", "orderKey"), single.getCompositeKeys());

		NodeDefinition superState = (NodeDefinition) SemanticElementUtil.getSemanticElement(SemanticElementUtil
				.createSemanticElement("test", resource("superStateNodeDefinition.xml"), SemanticElementConstants.NODE_DEFN_SEID));

		// A super-state definition wraps a node group, and its node elements are the message node
		// definitions in document order.
		assertTrue(superState.getNode() instanceof NodeGroup);
		assertEquals(2, superState.getVariables().size());
		assertEquals("decision", superState.getVariables().get(1).getMappedName());
		NodeElement[] messages = superState.getNodeElements();
		assertEquals("WFAP01.01", ((NodeDefinition) messages[0]).getUid());
		assertEquals("APWF02.01", ((NodeDefinition) messages[1]).getUid());
		// Transitions inside the super state also point back to the node that owns them.
		assertSame(messages[0], messages[0].getTransitions()[0].getSource());
	}
}
