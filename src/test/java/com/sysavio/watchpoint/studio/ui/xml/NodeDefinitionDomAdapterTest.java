/*
 * Builds a node definition from XML with two variables, "a" and "b", and binds it to the DOM
 * through its adapter. The test removes the first variable element and then makes the same
 * notification the Source page would send. The model must drop exactly that variable and keep "b".
 */
package com.sysavio.watchpoint.studio.ui.xml;

import static org.junit.Assert.assertEquals;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.SemanticElementConstants;
import com.sysavio.watchpoint.studio.ui.util.Utility;

/**
 * Edits on the node definition editor's Source page reach the model as the editor hands them on:
 * the DOM is changed, then the element's adapter is told.
 */
public class NodeDefinitionDomAdapterTest {

	@Test
	public void aVariableDeletedFromTheXmlLeavesTheModel() {
		SemanticElementFactory factory = new SemanticElementFactory(Utility.NODEDEF_EDITOR_ID);
		String xml = "<nodeDefinition name=\"nd\" resourceType=\"1\"><super-state name=\"nd\"/>"
				+ "<variable name=\"a\" mapped-name=\"a\"/><variable name=\"b\" mapped-name=\"b\"/></nodeDefinition>";
		XmlAdapter adapter = Utility.getAdapterFromString(xml, factory);
		NodeDefinition nodeDefinition = (NodeDefinition) factory.createById(SemanticElementConstants.NODE_DEFN_SEID);
		adapter.initialize(nodeDefinition);
		assertEquals(2, nodeDefinition.getVariables().size());

		// item(0) is variable "a", the first in document order.
		Node variable = ((Element) adapter.getNode()).getElementsByTagName("variable").item(0);
		adapter.getNode().removeChild(variable);
		// The arguments follow notifyChanged's order: notifier, event type, changed feature, old
		// value, new value, position. Only the event type REMOVE and the removed node, given as
		// the old value, are set.
		adapter.notifyChanged(null, INodeNotifier.REMOVE, null, variable, null, -1);

		assertEquals(1, nodeDefinition.getVariables().size());
		// Checking the name that is left shows the removed element was matched to its own
		// variable, not just that the count fell.
		assertEquals("b", nodeDefinition.getVariables().get(0).getMappedName());
	}
}
