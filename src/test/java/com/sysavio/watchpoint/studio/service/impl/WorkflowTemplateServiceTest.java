/*
 * Tests the template lifecycle in the workflow template service: edit locking, publish and
 * unpublish, export, versioning after export, deletion, and validation at publish time. Templates
 * come from one helper with a minimal start, auto-task and end process, and are found again by
 * scanning the template list. Each test uses its own template name, because templates, deleted
 * ones included, keep their names taken between tests.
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
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExporterInputAttributes;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.LockFailureException;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;

public class WorkflowTemplateServiceTest
{
	private static IWorkflowTemplateService service;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start()
	{
		service = ServiceCalls.services().createWorkflowTemplateService();
	}

	/**
	 * Start leads to the auto-task and on to the end state. Its action class is the part the
	 * validation test blanks out.
	 */
	private static WorkflowTemplateDTO newTemplate(String name)
	{
		WorkflowTemplateDTO template = new WorkflowTemplateDTO();
		template.setName(name);
		template.setXml("<process-definition name=\"" + name + "\"><start-state name=\"start\"><transition name=\"go\" to=\"send\"/></start-state>"
				+ "<auto-task name=\"send\"><action class=\"com.sysavio.workflow.handler.OutgoingMessageHandler\"/>"
				+ "<transition name=\"done\" to=\"end\"/></auto-task><end-state name=\"end\"/></process-definition>");
		template.setGpd("<root-container/>");
		return template;
	}

	/**
	 * Returns null when no listed template has the name, which is how a deleted template is
	 * detected.
	 */
	private static WorkflowTemplateDTO listed(String name)
	{
		for (WorkflowTemplateDTO template : service.getTemplateList()) {
			if (template.getName().equals(name)) {
				return template;
			}
		}
		return null;
	}

	/**
	 * Exports to a new file in the temporary folder. Any exception becomes an assertion error, so
	 * callers need no throws clause.
	 */
	private void export(String name)
	{
		Map<String, Object> options = new HashMap<String, Object>();
		try {
			options.put(ExporterInputAttributes.EXPORT_FILE_PATH, folder.newFile().getPath());
			service.exportTemplate(name, options);
		}
		catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aTemplateIsEditedByOneUserAtATime()
	{
		// Creating with the last flag set leaves alice holding the lock. The name is trimmed and
		// version 1 is written into the XML.
		WorkflowTemplateDTO created = service.createTemplate(newTemplate(" Admission "), "alice", true);
		assertEquals("Admission", created.getName());
		assertTrue(created.getXml().contains("version=\"1\""));
		assertEquals("alice", listed("Admission").getLock().getOwnerId());
		// A template not yet published is not exportable.
		assertFalse(listed("Admission").isExportable());

		try {
			service.getTemplateForEdit("Admission", "bob", false);
			fail("bob took alice's lock");
		}
		catch (LockFailureException e) {
			assertEquals(ServiceErrorCode.WT_EDIT_LOCK_ERROR, e.getServiceErrorCode());
		}
		WorkflowTemplateDTO bobs = service.getTemplateForEdit("Admission", "bob", true);
		// After bob takes the lock by force, alice's copy is refused on save. Bob's save keeps
		// version 1 because the template was never exported.
		assertEquals(ServiceErrorCode.WT_SAVE_UNLOCKED_ERROR, refusal(() -> service.saveTemplate(created, "alice")));
		bobs.setGpd("<root-container width=\"2\"/>");
		WorkflowTemplateDTO saved = service.saveTemplate(bobs, "bob");
		assertEquals(1, saved.getVersion());

		// Closing by id releases the lock, and viewing shows bob's layout.
		service.closeTemplate(saved.getId(), "bob");
		WorkflowTemplateDTO viewed = service.getTemplateForView("Admission");
		assertNull(viewed.getLock());
		assertEquals("<root-container width=\"2\"/>", viewed.getGpd());
	}

	@Test
	public void aSaveAfterExportMakesANewVersion()
	{
		service.createTemplate(newTemplate("Discharge"), "alice", false);
		service.publishTemplate("Discharge", "alice");
		assertTrue(listed("Discharge").isExportable());
		// A published template is refused for edit, so it is exported and unpublished before
		// editing.
		assertEquals(ServiceErrorCode.WT_EDIT_PUBLISHED_ERROR, refusal(() -> service.getTemplateForEdit("Discharge", "alice", false)));
		export("Discharge");
		service.unpublishTemplate("Discharge");

		WorkflowTemplateDTO edited = service.getTemplateForEdit("Discharge", "alice", false);
		// The first save after export makes version 2, written into the XML and locked by alice,
		// and the list now shows it. Saving version 2 again keeps 2, since it was never exported.
		WorkflowTemplateDTO second = service.saveTemplate(edited, "alice");
		assertEquals(2, second.getVersion());
		assertTrue(second.getXml().contains("version=\"2\""));
		assertEquals("alice", second.getLock().getOwnerId());
		WorkflowTemplateDTO current = listed("Discharge");
		assertEquals(second.getId(), current.getId());
		assertEquals(2, service.saveTemplate(second, "alice").getVersion());
	}

	@Test
	public void aDeletedTemplateLeavesTheListWithAllItsVersions()
	{
		service.createTemplate(newTemplate("Transfer"), "alice", false);
		service.publishTemplate("Transfer", "alice");
		// Deletion is refused while published. It is refused again for bob while alice holds the
		// lock her save left.
		assertEquals(ServiceErrorCode.WT_DELETE_PUBLISHED_ERROR, refusal(() -> service.deleteTemplate("Transfer", "alice")));
		export("Transfer");
		service.unpublishTemplate("Transfer");
		service.saveTemplate(service.getTemplateForEdit("Transfer", "alice", false), "alice");
		assertEquals(ServiceErrorCode.WT_DELETE_LOCKED_ERROR, refusal(() -> service.deleteTemplate("Transfer", "bob")));

		// After deletion the template leaves the list and can't be viewed, yet its name still
		// counts as existing.
		service.deleteTemplate("Transfer", "alice");
		assertNull(listed("Transfer"));
		assertEquals(ServiceErrorCode.WT_OPERATION_ON_DELETED_TEMPLATE, refusal(() -> service.getTemplateForView("Transfer")));
		assertTrue(service.nameExists("Transfer"));
	}

	@Test
	public void aTemplateThatFailsValidationIsNotPublished()
	{
		WorkflowTemplateDTO template = newTemplate("Referral");
		// With the action class blanked, creation still succeeds. Publishing then fails with only
		// that code, and the template stays unexportable.
		template.setXml(template.getXml().replace("com.sysavio.workflow.handler.OutgoingMessageHandler", ""));
		service.createTemplate(template, "alice", false);

		assertEquals(EnumSet.of(ValidationMessageCode.NODE_ACTION_CLASS_BLANK), validationErrors(() -> service.publishTemplate("Referral", "alice")));
		assertFalse(listed("Referral").isExportable());
	}
}
