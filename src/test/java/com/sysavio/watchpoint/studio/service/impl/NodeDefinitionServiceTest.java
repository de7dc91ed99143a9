/*
 * Exercises the node definition service against the in-memory repository. It covers edit locking
 * and lock takeover, saves that keep the stored type and resource type, the single nodes offered
 * to a super state, deletion of referenced definitions, and validation of shared messages and
 * out-of-the-box resource types. One Alarm resource type is created before all tests and shared by
 * them. Node definitions and messages made by one test stay in the repository for the next, so
 * each test uses its own names.
 */
package com.sysavio.watchpoint.studio.service.impl;

import static com.sysavio.watchpoint.studio.service.impl.ServiceCalls.refusal;
import static com.sysavio.watchpoint.studio.service.impl.ServiceCalls.validationErrors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.EnumSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.LockFailureException;
import com.sysavio.watchpoint.studio.service.ReferenceDeletionException;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;

public class NodeDefinitionServiceTest
{
	/**
	 * Set once in start and shared by every test. The deletion test also gets the workflow
	 * template service from the factory.
	 */
	private static ServiceFactory services;
	private static INodeDefinitionService service;
	private static IResourceTypeService resourceTypes;
	private static ResourceType alarm;

	@BeforeClass
	public static void start()
	{
		services = ServiceCalls.services();
		service = services.createNodeDefinitionService();
		resourceTypes = services.createResourceTypeService();
		// Created once with system id AL. Every test but the siren one attaches its node
		// definitions and messages to it.
		alarm = resourceTypes.createResourceType(ResourceTypeServiceTest.newType("Alarm", "AL", AdaptorType.CUSTOM));
	}

	/**
	 * Wraps body in a nodeDefinition element named after the node. Tests reference a message by
	 * putting its UID inside a send or receive action, and a child node by an id attribute. The
	 * layout is always an empty root container.
	 */
	private static NodeDefinitionDTO newNode(String name, NodeDefinitionType type, ResourceType resourceType, String body)
	{
		NodeDefinitionDTO nodeDefinition = new NodeDefinitionDTO();
		nodeDefinition.setName(name);
		nodeDefinition.setType(type);
		nodeDefinition.setResourceType(resourceType);
		nodeDefinition.setXml("<nodeDefinition name=\"" + name + "\">" + body + "</nodeDefinition>");
		nodeDefinition.setGpd("<root-container/>");
		return nodeDefinition;
	}

	/**
	 * Creates an outgoing message on the shared Alarm type with UID generation on, so the returned
	 * message carries the UID the tests embed in node XML.
	 */
	private static Message newMessage(String name)
	{
		return resourceTypes.createMessage(ResourceTypeServiceTest.newMessage(alarm, name, false));
	}

	@Test
	public void aNodeDefinitionIsEditedByOneUserAtATime()
	{
		Message ring = newMessage("Ring");
		String body = "<action><send>" + ring.getUid() + "</send></action>";
		long id = service.createNodeDefinition(newNode("Ring bell", NodeDefinitionType.SingleNode, alarm, body), "alice", false).getId();
		// A new node carries no lock. Once the node is created, the message named in its send
		// action no longer counts among the type's unused messages.
		assertNull(service.getNodeDefinitionForView(id).getLock());
		assertFalse(resourceTypes.getUnusedResourceTypeMessages(alarm.getId()).contains(ring));

		// Alice's edit takes the lock. Bob's request without the force flag fails and reports
		// alice as holder; with the flag set, it takes the lock over.
		NodeDefinitionDTO alices = service.getNodeDefinitionForEdit(id, "alice", false);
		try {
			service.getNodeDefinitionForEdit(id, "bob", false);
			fail("bob took alice's lock");
		}
		catch (LockFailureException e) {
			assertEquals(ServiceErrorCode.ND_EDIT_LOCK_ERROR, e.getServiceErrorCode());
			assertEquals("alice", e.getLockableEntity().getLock().getOwnerId());
		}
		NodeDefinitionDTO bobs = service.getNodeDefinitionForEdit(id, "bob", true);
		// After the takeover, alice's copy is refused on save with the unlocked error code.
		assertEquals(ServiceErrorCode.ND_SAVE_UNLOCKED_ERROR, refusal(() -> service.saveNodeDefinition(alices, "alice")));

		bobs.setGpd("<root-container width=\"2\"/>");
		service.saveNodeDefinition(bobs, "bob");
		// Closing releases bob's lock, and the stored copy keeps the layout he saved.
		service.closeNodeDefinition(id, "bob");
		NodeDefinitionDTO stored = service.getNodeDefinitionForView(id);
		assertNull(stored.getLock());
		assertEquals("<root-container width=\"2\"/>", stored.getGpd());
	}

	@Test
	public void aSaveFromTheEditorKeepsTheTypeAndResourceType()
	{
		long id = service.createNodeDefinition(newNode("Arm alarm", NodeDefinitionType.SuperState, alarm, ""), "alice", false).getId();
		NodeDefinitionDTO edited = service.getNodeDefinitionForEdit(id, "alice", false);
		// The DTO from the utility is built from only id, name, XML and layout. Two such saves in
		// a row must still leave the stored super-state type and the Alarm resource type in place.
		service.saveNodeDefinition(Utility.createNodeDefinitionDTO(id, "Arm alarm", edited.getXml(), edited.getGpd()), "alice");
		service.saveNodeDefinition(Utility.createNodeDefinitionDTO(id, "Arm alarm", edited.getXml(), edited.getGpd()), "alice");
		// EnumSet equality means a blank name is the only code reported for this save.
		assertEquals(EnumSet.of(ValidationMessageCode.NODEDEFINITION_NAME_BLANK),
				validationErrors(() -> service.saveNodeDefinition(Utility.createNodeDefinitionDTO(id, "", edited.getXml(), edited.getGpd()), "alice")));
		NodeDefinitionDTO stored = service.getNodeDefinitionForView(id);
		assertEquals(NodeDefinitionType.SuperState, stored.getType());
		assertEquals(alarm.getId(), stored.getResourceType().getId());
	}

	@Test
	public void aSuperStateIsOfferedTheSingleNodesOfItsResourceType()
	{
		// Uses its own Siren type so the offered list holds only this test's nodes. The super
		// state of the same type must not appear in it.
		ResourceType siren = resourceTypes.createResourceType(ResourceTypeServiceTest.newType("Siren", "SI", AdaptorType.CUSTOM));
		String body = "<action><send>" + resourceTypes.createMessage(ResourceTypeServiceTest.newMessage(siren, "Wail", false)).getUid() + "</send></action>";
		service.createNodeDefinition(newNode("Wail", NodeDefinitionType.SingleNode, siren, body), "alice", false);
		service.createNodeDefinition(newNode("Siren drill", NodeDefinitionType.SuperState, siren, ""), "alice", false);
		List<NodeDefinitionDTO> offered = service.getSingleNodeDefinitionsByResourceType(siren.getId());
		assertEquals(1, offered.size());
		assertEquals("Wail", offered.get(0).getName());
	}

	@Test
	public void aNodeDefinitionInUseIsDeletedOnlyWhenForced()
	{
		long id = service.createNodeDefinition(newNode("Flash light", NodeDefinitionType.SingleNode, alarm, ""), "alice", false).getId();
		// The same id-reference element goes into both a super state and a workflow template,
		// giving two references to the node.
		String child = "<nodeDefinition id=\"" + id + "\"/>";
		service.createNodeDefinition(newNode("Full alarm", NodeDefinitionType.SuperState, alarm, child), "alice", false);
		WorkflowTemplateDTO template = new WorkflowTemplateDTO();
		template.setName("Night watch");
		template.setXml("<process-definition name=\"Night watch\">" + child + "</process-definition>");
		services.createWorkflowTemplateService().createTemplate(template, "alice", false);
		assertTrue(service.isUsedByTemplate(id));
		assertTrue(service.isUsedByNodeDefinition(id));

		try {
			// Without the force flag the delete is refused, and the exception lists both
			// referencing records.
			service.deleteNodeDefinition(id, "alice", false);
			fail("deleted while in use");
		}
		catch (ReferenceDeletionException e) {
			assertEquals(ServiceErrorCode.ND_NODE_DEFN_REFERENCED, e.getServiceErrorCode());
			assertEquals(2, e.getReferences().size());
		}
		// With the force flag the delete goes ahead, and the name and both usage checks then turn
		// false.
		service.deleteNodeDefinition(id, "alice", true);
		assertFalse(service.nameExists("Flash light"));
		assertFalse(service.isUsedByTemplate(id));
		assertFalse(service.isUsedByNodeDefinition(id));
	}

	@Test
	public void aSingleNodeMayNotShareItsMessageNorUseAnOutOfTheBoxType()
	{
		// The second create reuses the same name and the same received message, so both the
		// shared-message and duplicate-name codes come back together.
		String body = "<action><receive>" + newMessage("Reset").getUid() + "</receive></action>";
		service.createNodeDefinition(newNode("Reset alarm", NodeDefinitionType.SingleNode, alarm, body), "alice", false);
		assertEquals(EnumSet.of(ValidationMessageCode.NODEDEFINITION_SAME_MESSAGE_USED, ValidationMessageCode.NODEDEFINITION_NAME_NOT_UNIQUE),
				validationErrors(() -> service.createNodeDefinition(newNode("Reset alarm", NodeDefinitionType.SingleNode, alarm, body), "bob", false)));
		// A node created without messages, then edited to receive the same message, is refused on
		// save with only the shared-message code.
		long silence = service.createNodeDefinition(newNode("Silence alarm", NodeDefinitionType.SingleNode, alarm, ""), "bob", false).getId();
		NodeDefinitionDTO edited = service.getNodeDefinitionForEdit(silence, "bob", false);
		edited.setXml("<nodeDefinition name=\"Silence alarm\">" + body + "</nodeDefinition>");
		assertEquals(EnumSet.of(ValidationMessageCode.NODEDEFINITION_SAME_MESSAGE_USED), validationErrors(() -> service.saveNodeDefinition(edited, "bob")));
		// HU is looked up rather than created. A single node on it is refused with the
		// out-of-the-box code alone.
		ResourceType human = resourceTypes.getResourceTypeBySystemId("HU");
		assertEquals(EnumSet.of(ValidationMessageCode.NODEDEFINITION_CANNOT_CREATE_OOBRESTYPE),
				validationErrors(() -> service.createNodeDefinition(newNode("Call nurse", NodeDefinitionType.SingleNode, human, ""), "bob", false)));
	}
}
