/*
 * Tests the resource type service. It covers type creation with name trimming, parameter updates,
 * version changes tied to export, refusal to change out-of-the-box types, name and system id
 * uniqueness, and message UID generation and deletion. Its two package-level builders are also
 * used by the node definition tests. Each test creates its own type with a distinct name and
 * system id, since records persist between tests.
 */
package com.sysavio.watchpoint.studio.service.impl;

import static com.sysavio.watchpoint.studio.service.impl.ServiceCalls.exportTo;
import static com.sysavio.watchpoint.studio.service.impl.ServiceCalls.refusal;
import static com.sysavio.watchpoint.studio.service.impl.ServiceCalls.validationErrors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.EnumSet;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;

public class ResourceTypeServiceTest
{
	private static IResourceTypeService service;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start()
	{
		service = ServiceCalls.services().createResourceTypeService();
	}

	/**
	 * Takes the first connection type the service lists, so at least one must exist. Callers
	 * choose name, system id and adaptor type.
	 */
	static ResourceType newType(String name, String systemId, AdaptorType adaptorType)
	{
		ResourceType type = new ResourceType();
		type.setName(name);
		type.setSystemId(systemId);
		type.setConnectionType(ServiceCalls.services().createResourceTypeService().getAllConnectionTypes().get(0));
		type.setAdaptorType(adaptorType);
		type.setAdaptorClassName("com.example.Adaptor");
		return type;
	}

	/**
	 * UID generation is on, so the service assigns the UID on create. The incoming flag decides
	 * where the system id sits in it, as the UID test shows.
	 */
	static Message newMessage(ResourceType type, String name, boolean incoming)
	{
		Message message = new Message();
		message.setName(name);
		message.setIncoming(incoming);
		message.setUIDGenerationRequired(true);
		message.setResourceType(type);
		return message;
	}

	@Test
	public void aTypeIsCreatedWithItsParametersAndUpdated()
	{
		ResourceType type = newType(" Printer ", "PR", AdaptorType.CUSTOM);
		type.addAdaptorParameter("host", "printer.local");
		type.addAdaptorParameter("port", "631");
		ResourceType created = service.createResourceType(type);
		// Surrounding spaces in the name are trimmed on create, and a new type starts at version
		// 1, dirty.
		assertEquals("Printer", created.getName());
		assertEquals(1, created.getVersion());
		assertTrue(created.isDirty());

		ResourceType edited = service.getResourceType(created.getId());
		// Removing host and overwriting port leave only port with 9100, and period becomes the
		// only heartbeat parameter, as read back below.
		edited.removeAdaptorParameter("host");
		edited.addAdaptorParameter("port", "9100");
		edited.addHeartbeatParameter("period", "30");
		edited.setDescription("Office printers");
		service.updateResourceType(edited);

		ResourceType stored = service.getResourceType(created.getId());
		assertEquals(Collections.singletonMap("port", "9100"), stored.getAdaptorParameters());
		assertEquals(Collections.singletonMap("period", "30"), stored.getHeartbeatParameters());
		assertEquals("Office printers", stored.getDescription());
		// Never exported, so the update keeps version 1.
		assertEquals(1, stored.getVersion());
	}

	@Test
	public void anExportedTypeTakesANewVersionWithItsNextChangeAndCannotBeDeleted() throws Exception
	{
		long id = service.createResourceType(newType("Scanner", "SC", AdaptorType.NONE)).getId();

		// The first export leaves version 1 and clears the dirty flag. Exporting the same type
		// again returns version 2.
		ResourceType exported = service.exportResourceType(id, exportTo(folder));
		assertEquals(1, exported.getVersion());
		assertFalse(exported.isDirty());
		assertEquals(2, service.exportResourceType(id, exportTo(folder)).getVersion());

		ResourceType edited = service.getResourceType(id);
		edited.setDescription("Document scanners");
		// A change after export raises the version to 3 and marks the type dirty. An exported type
		// can no longer be deleted.
		ResourceType updated = service.updateResourceType(edited);
		assertEquals(3, updated.getVersion());
		assertTrue(updated.isDirty());
		assertEquals(ServiceErrorCode.RT_DELETE_EXPORTED_ERROR, refusal(() -> service.deleteResourceType(id)));
	}

	@Test
	public void outOfTheBoxTypesCannotBeCreatedChangedOrDeleted()
	{
		// HU is an existing out-of-the-box type. Update and delete of it are refused with service
		// error codes, while creating a type flagged out-of-the-box fails validation instead.
		ResourceType human = service.getResourceTypeBySystemId("HU");
		human.setDescription("changed");
		assertEquals(ServiceErrorCode.RESOURCE_TYPE_CANNOT_UPDATE_OOBRESTYPE, refusal(() -> service.updateResourceType(human)));
		assertEquals(ServiceErrorCode.RT_DELETE_OOB_ERROR, refusal(() -> service.deleteResourceType(human.getId())));
		ResourceType claimed = newType("Robot", "RO", AdaptorType.NONE);
		claimed.setOutOfTheBox(true);
		assertEquals(EnumSet.of(ValidationMessageCode.RESOURCE_TYPE_CANNOT_CREATE_OOB), validationErrors(() -> service.createResourceType(claimed)));
	}

	@Test
	public void aSecondTypeWithTheSameNameOrSystemIdIsRefused()
	{
		service.createResourceType(newType("Badge reader", "BR", AdaptorType.NONE));
		// The name comparison ignores case, and each clash reports only its own code.
		assertEquals(EnumSet.of(ValidationMessageCode.RESOURCE_TYPE_NAME_NOT_UNIQUE),
				validationErrors(() -> service.createResourceType(newType("BADGE READER", "BX", AdaptorType.NONE))));
		assertEquals(EnumSet.of(ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_NOT_UNIQUE),
				validationErrors(() -> service.createResourceType(newType("Card reader", "BR", AdaptorType.NONE))));
		assertFalse(service.isResourceTypeNameUnique("badge reader"));
	}

	@Test
	public void aMessageGetsAGeneratedUidAndIsDeleted()
	{
		ResourceType type = service.createResourceType(newType("Pager", "PG", AdaptorType.CUSTOM));
		Message incoming = service.createMessage(newMessage(type, "Page sent", true));
		Message outgoing = service.createMessage(newMessage(type, "Send page", false));
		// The type's numbering gives 01 to the first message and 02 to the next. The incoming UID
		// puts PG first, the outgoing one puts it second.
		assertEquals("PGWF01.01", incoming.getUid());
		assertEquals("WFPG02.01", outgoing.getUid());
		assertEquals(incoming.getId(), service.findMessageByUID("PGWF01.01").getId());
		// Both messages count as unused because no node definition names them yet.
		assertEquals(2, service.getUnusedResourceTypeMessages(type.getId()).size());

		// Deleting a message does not give its number back, so the next sequence number stays 3.
		service.deleteMessage(incoming.getId());
		assertEquals(1, service.getResourceTypeMessages(type.getId()).size());
		assertEquals(3, service.getResourceType(type.getId()).getMessageSequenceNumber());
	}

	@Test
	public void aMessageWithATakenNameOrUidIsRefused()
	{
		ResourceType type = service.createResourceType(newType("Kiosk", "KI", AdaptorType.CUSTOM));
		Message first = service.createMessage(newMessage(type, "Ticket", true));
		assertEquals(EnumSet.of(ValidationMessageCode.RESOURCE_TYPE_MESSAGE_NAME_NOT_UNIQUE),
				validationErrors(() -> service.createMessage(newMessage(type, "Ticket", true))));
		// With generation off, the test supplies the first message's UID directly, so the UID
		// clash is hit rather than the name clash.
		Message sameUid = newMessage(type, "Ticket again", true);
		sameUid.setUIDGenerationRequired(false);
		sameUid.setUid(first.getUid());
		assertEquals(EnumSet.of(ValidationMessageCode.RESOURCE_TYPE_MESSAGE_UID_NOT_UNIQUE),
				validationErrors(() -> service.createMessage(sameUid)));
	}

	@Test
	public void aTypeNeverExportedIsDeletedWithItsMessages()
	{
		ResourceType type = service.createResourceType(newType("Fax", "FX", AdaptorType.CUSTOM));
		service.createMessage(newMessage(type, "Fax received", true));
		// Deleting a never-exported type also removes its messages.
		service.deleteResourceType(type.getId());
		assertNull(service.getResourceTypeBySystemId("FX"));
		assertTrue(service.getResourceTypeMessages(type.getId()).isEmpty());
	}
}
