/*
 * Tests resource group creation, update, listing and deletion through the group service, all on
 * the HU resource type looked up once before the tests. Each group is built with a protection key
 * name and a three-byte image, and the service is expected to store that key with the group.
 * Deletion is checked against two blocking conditions, an export into a temporary folder and a
 * reference from a workflow template, before an unused group is deleted. Groups persist between
 * tests, so each uses its own name and key name.
 */
package com.sysavio.watchpoint.studio.service.impl;

import static com.sysavio.watchpoint.studio.service.impl.ServiceCalls.exportTo;
import static com.sysavio.watchpoint.studio.service.impl.ServiceCalls.validationErrors;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;

public class ResourceGroupServiceTest
{
	private static ServiceFactory services;
	private static IResourceGroupService service;
	private static ResourceType human;

	/**
	 * Gives each test fresh folders for exports, removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start()
	{
		services = ServiceCalls.services();
		service = services.createResourceGroupService();
		human = services.createResourceTypeService().getResourceTypeBySystemId("HU");
	}

	/**
	 * All groups here share the human type, the image file name and the bytes 1, 2, 3. Only name,
	 * functional type and key name vary.
	 */
	private static ResourceGroup newGroup(String name, String functionalType, String protectionKey)
	{
		ResourceGroup group = new ResourceGroup();
		group.setName(name);
		group.setFunctionalType(functionalType);
		group.setResourceType(human);
		group.setProtectionKey(new ProtectionKey(protectionKey));
		group.setImageFileName("group.png");
		group.setImageContent(new byte[] {1, 2, 3});
		return group;
	}

	@Test
	public void aGroupIsCreatedWithANewProtectionKeyAndItsImageThenUpdated()
	{
		// A new group starts at version 1 and marked dirty, and its key can be read back by the
		// group name.
		ResourceGroup created = service.createResourceGroup(newGroup("Nurses", "care", "WARD"));
		assertEquals(1, created.getVersion());
		assertTrue(created.isDirty());
		assertEquals("WARD", service.getProtectionKeyByResourceGroupName("Nurses").getName());

		ResourceGroup edited = service.getResourceGroup(created.getId());
		assertArrayEquals(new byte[] {1, 2, 3}, edited.getImageContent());
		edited.setDescription("Night shift");
		edited.setImageContent(new byte[] {4, 5});
		// The update replaces description and image bytes. The group was never exported, so the
		// version stays 1.
		service.updateResourceGroup(edited);

		ResourceGroup stored = service.getResourceGroupByName("Nurses");
		assertEquals("Night shift", stored.getDescription());
		assertArrayEquals(new byte[] {4, 5}, stored.getImageContent());
		assertEquals(1, stored.getVersion());
		// The name check ignores case, since the group was created as Nurses.
		assertTrue(service.isNameExists("NURSES"));
	}

	@Test
	public void groupsAreListedByResourceTypeAndFunctionalType()
	{
		service.createResourceGroup(newGroup("Porters", "transport", "HALL"));
		service.createResourceGroup(newGroup("Drivers", "transport", "YARD"));
		List<ResourceGroup> groups = service.getResourceGroupsByResourceType(human.getId());
		// Listing by the human type's id and through the human-type call must give the same number
		// of groups.
		List<ResourceGroup> humanGroups = service.getResourceGroupsByHumanResourceType();
		assertEquals(groups.size(), humanGroups.size());
		// Porters was created first, yet Drivers must come before it in the list. The key read at
		// Drivers' position must be its own.
		int drivers = names(groups).indexOf("Drivers");
		assertTrue(drivers >= 0 && drivers < names(groups).indexOf("Porters"));
		assertEquals("YARD", groups.get(drivers).getProtectionKey().getName());
		assertTrue(service.getAllFunctionalTypesForResourceType(human.getId()).contains("transport"));
	}

	@Test
	public void aGroupCannotBeDeletedOnceExportedOrUsedByATemplate() throws Exception
	{
		ResourceGroup exported = service.createResourceGroup(newGroup("Cleaners", "care", "FLOOR"));
		// exportTo supplies a new folder path. Once exported, the group's delete is refused with
		// only the exported code.
		service.exportResourceGroup(exported, exportTo(folder));
		assertEquals(EnumSet.of(ValidationMessageCode.RESOURCEGROUP_CANTDEL_EXPORTED), validationErrors(() -> service.deleteResourceGroup(exported)));

		ResourceGroup used = service.createResourceGroup(newGroup("Cooks", "kitchen", "KITCHEN"));
		WorkflowTemplateDTO template = new WorkflowTemplateDTO();
		template.setName("Lunch");
		// The template names the group in a resource-group element, and that alone is expected to
		// block the group's deletion.
		template.setXml("<process-definition name=\"Lunch\"><resource-group name=\"Cooks\"/></process-definition>");
		services.createWorkflowTemplateService().createTemplate(template, "alice", false);
		assertEquals(EnumSet.of(ValidationMessageCode.RESOURCEGROUP_CANTDEL_USEDBYTEMPLATE), validationErrors(() -> service.deleteResourceGroup(used)));

		ResourceGroup unused = service.createResourceGroup(newGroup("Gardeners", "outdoor", "GARDEN"));
		service.deleteResourceGroup(unused);
		assertFalse(service.isNameExists("Gardeners"));
	}

	/**
	 * Copies the group names in list order, so an index found here also indexes groups.
	 */
	private static List<String> names(List<ResourceGroup> groups)
	{
		String[] names = new String[groups.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = groups.get(i).getName();
		}
		return Arrays.asList(names);
	}
}
