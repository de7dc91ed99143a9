/*
 * Exports resource types, resource groups and workflow templates through the services, then parses
 * the written files and checks them with XPath. Types and groups are written as plugin folders
 * holding a plugin.xml with the copied class, resource and jar files, while a published template
 * is written as a single process definition file. The services are created once for the class, and
 * each test writes into its own temporary folder. The last two tests check that an unwritable or
 * occupied destination throws ExportFailureException and that the services refuse a type without
 * messages or an unpublished template.
 */
package com.sysavio.watchpoint.studio.service.impl;

import static com.sysavio.watchpoint.studio.service.impl.ServiceCalls.refusal;
import static com.sysavio.watchpoint.studio.service.impl.ServiceCalls.validationErrors;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import com.sysavio.watchpoint.studio.dto.AdaptorScope;
import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.ExporterInputAttributes;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;

/**
 * Exports through the services with the options the export wizards and the template explorer hand
 * in, and reads the files written.
 */
public class ExportTest
{
	private static IResourceTypeService types;
	private static IResourceGroupService groups;
	private static IWorkflowTemplateService templates;
	/**
	 * Looked up once by system id and used as the resource type of every group these tests create.
	 */
	private static ResourceType human;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start()
	{
		ServiceFactory services = ServiceCalls.services();
		types = services.createResourceTypeService();
		groups = services.createResourceGroupService();
		templates = services.createWorkflowTemplateService();
		human = types.getResourceTypeBySystemId("HU");
	}

	/** The wizard's options: the folder, always cleared, and the chosen class, resource and jar paths. */
	private Map<String, Object> pluginOptions(File exportFolder) throws Exception
	{
		// The "com" folder is made directly in the temporary root, and TemporaryFolder.newFolder
		// throws if it already exists, so this helper can run only once per test.
		File classes = folder.newFolder("com");
		// The class file only has to exist and be non-empty; its content is never read back.
		Files.write(new File(classes, "Handler.class").toPath(), new byte[] {(byte) 0xCA});
		File resource = folder.newFile("bank.properties");
		File jar = folder.newFile("driver.jar");
		Map<String, Object> options = new HashMap<String, Object>();
		options.put(ExporterInputAttributes.EXPORT_FOLDER_PATH, exportFolder.getPath());
		// Lets the export clear a target folder that already has files;
		// anExportIntoAPlaceThatCannotBeWrittenFails shows that without it such an export fails.
		options.put(ExporterInputAttributes.DELETE_FOLDER_CONTENTS, true);
		options.put(ExporterInputAttributes.PLUGIN_CLASSES_FILE_PATHS, Arrays.asList(new String[] {classes.getPath()}));
		options.put(ExporterInputAttributes.PLUGIN_RESOURCE_FILE_PATHS, Arrays.asList(new String[] {resource.getPath()}));
		options.put(ExporterInputAttributes.PLUGIN_JAR_FILE_PATHS, Arrays.asList(new String[] {jar.getPath()}));
		return options;
	}

	private static Document read(File file) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keeps the parser from loading an external DTD the exported files may reference, so
		// parsing needs neither the network nor the DTD file.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(file);
	}

	private static String at(Document document, String path) throws Exception
	{
		// A string evaluation returns an empty string for a missing node, and a count() as text,
		// for example "1".
		return XPathFactory.newInstance().newXPath().evaluate(path, document);
	}

	private static void assertPluginFilesCopied(File plugin, Document xml) throws Exception
	{
		assertTrue(new File(plugin, "classes/com/Handler.class").isFile());
		assertTrue(new File(plugin, "resources/bank.properties").isFile());
		assertTrue(new File(plugin, "lib/driver.jar").isFile());
		// The three library entries must appear in the order jar, classes, resources, which the
		// concatenation reads as "lib/driver.jar classes/ resources/".
		assertEquals("lib/driver.jar classes/ resources/", at(xml, "concat(//library[1]/@path, ' ', //library[2]/@path, ' ', //library[3]/@path)"));
		assertEquals("com.sysavio.workflow", at(xml, "/plugin/requires/import/@plugin-id"));
	}

	private static void assertExportFails(Callable<?> export) throws Exception
	{
		// Passes only when ExportFailureException is thrown; any other exception propagates and
		// fails the test, and a normal return reaches fail.
		try {
			export.call();
			fail("the export was written");
		}
		catch (ExportFailureException e) {
			// expected
		}
	}

	private static Runnable unchecked(Callable<?> call)
	{
		// Runtime exceptions pass through unchanged, while checked ones are wrapped in
		// AssertionError so they still fail the test.
		return () -> {
			try {
				call.call();
			}
			catch (RuntimeException e) {
				throw e;
			}
			catch (Exception e) {
				throw new AssertionError(e);
			}
		};
	}

	private static WorkflowTemplateDTO newTemplate(String name, String xml)
	{
		WorkflowTemplateDTO template = new WorkflowTemplateDTO();
		template.setName(name);
		template.setXml(xml);
		// A minimal layout; these tests only look at the process XML.
		template.setGpd("<root-container/>");
		return template;
	}

	@Test
	public void aResourceTypeIsWrittenAsAPluginFolderWithItsMessagesParametersAndFiles() throws Exception
	{
		// Custom adaptor with message scope, one adaptor parameter and a heartbeat with its own
		// parameter, so each section of the plugin.xml has content to check.
		ResourceType type = ResourceTypeServiceTest.newType("Teller", "TL", AdaptorType.CUSTOM);
		type.setDefaultProtocol("iso8583");
		type.setAdaptorScope(AdaptorScope.MESSAGE);
		type.addAdaptorParameter("port", "7000");
		type.setHeartbeatRequired(true);
		// The second connection type in the order the service lists them.
		type.setHeartbeatConnectionType(types.getAllConnectionTypes().get(1));
		type.setHeartbeatStrategyClass("com.example.Ping");
		type.addHeartbeatParameter("period", "30");
		long id = types.createResourceType(type).getId();
		Message withdraw = ResourceTypeServiceTest.newMessage(type, "Withdraw", false);
		withdraw.setProtocol("swift");
		types.createMessage(withdraw);
		types.createMessage(ResourceTypeServiceTest.newMessage(type, "Paid out", true));
		File plugin = folder.newFolder("teller");
		// A stale file in the target folder shows that the export clears the folder before
		// writing.
		Files.write(new File(plugin, "stale.txt").toPath(), new byte[] {1});

		Map<String, Object> options = pluginOptions(plugin);
		types.exportResourceType(id, options);
		Document xml = read(new File(plugin, "plugin.xml"));
		assertEquals("ResourceTypePlugin_TL", at(xml, "/plugin/@id"));
		assertEquals("1", at(xml, "/plugin/@version"));
		assertFalse(new File(plugin, "stale.txt").exists());
		assertPluginFilesCopied(plugin, xml);
		assertEquals("resourcetype", at(xml, "/plugin/extension[@id='ResourceType_TL']/@point-id"));
		assertEquals("Teller", at(xml, "//extension/parameter[@id='name']/@value"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), at(xml, "//extension/parameter[@id='createDate']/@value"));
		String messages = "//parameter[@id='communication']/parameter[@id='messages']";
		assertEquals("iso8583", at(xml, messages + "/parameter[@id='defaultProtocol']/@value"));
		String first = messages + "/parameter[@id='message'][1]/parameter";
		String second = messages + "/parameter[@id='message'][2]/parameter";
		// The expected order puts "Paid out" before "Withdraw", the reverse of creation order;
		// only "Withdraw" has a protocol of its own, while the default protocol sits on the
		// messages element.
		assertEquals("Paid out TLWF02.01, Withdraw WFTL01.01 swift", at(xml, "concat(" + first + "[@id='name']/@value, ' ', "
				+ first + "[@id='uid']/@value, ', ', " + second + "[@id='name']/@value, ' ', " + second + "[@id='uid']/@value, ' ', "
				+ second + "[@id='protocol']/@value)"));
		String custom = "//parameter[@id='adaptor']/parameter[@id='custom']";
		// The test never sets the adaptor class, so the expected class value comes from the type
		// that newType builds.
		assertEquals("com.example.Adaptor message port=7000", at(xml, "concat(" + custom + "/parameter[@id='class']/@value, ' ', "
				+ custom + "/parameter[@id='scope']/@value, ' ', " + custom + "//parameter[@id='key']/@value, '=', " + custom + "//parameter[@id='value']/@value)"));
		String heartbeat = "//parameter[@id='management']/parameter[@id='heartbeat']";
		assertEquals("com.example.Ping period=30", at(xml, "concat(" + heartbeat + "/parameter[@id='strategyClass']/@value, ' ', "
				+ heartbeat + "//parameter[@id='key']/@value, '=', " + heartbeat + "//parameter[@id='value']/@value)"));

		// exported and clean, so the next export is a new version, and the folder is cleared for it
		types.exportResourceType(id, options);
		// Exporting the unchanged type again raises its stored version from 1 to 2, which is also
		// written into plugin.xml, and the files are copied again into the cleared folder.
		assertEquals(2, types.getResourceType(id).getVersion());
		assertEquals("2", at(read(new File(plugin, "plugin.xml")), "/plugin/@version"));
		assertTrue(new File(plugin, "lib/driver.jar").isFile());
	}

	@Test
	public void aResourceGroupIsWrittenAsAPluginFolderWithItsImageAndFiles() throws Exception
	{
		ResourceGroup group = new ResourceGroup();
		group.setName("Tellers");
		group.setFunctionalType("counter");
		group.setResourceType(human);
		group.setProtectionKey(new ProtectionKey("BANK"));
		group.setAllocationStrategyClassName("com.example.RoundRobin");
		group.setImageFileName("teller.png");
		group.setImageContent(new byte[] {7, 8, 9});
		group = groups.createResourceGroup(group);
		// This folder and its "groups" parent do not exist yet; the export has to create both.
		File plugin = new File(folder.getRoot(), "groups/tellers");

		groups.exportResourceGroup(group, pluginOptions(plugin));
		Document xml = read(new File(plugin, "plugin.xml"));
		assertEquals("Tellers Resource Group", at(xml, "/plugin/@id"));
		assertEquals("1", at(xml, "/plugin/@version"));
		assertPluginFilesCopied(plugin, xml);
		String extension = "/plugin/extension[@id='Tellers Resource Group'][@point-id='resourcegroup']";
		// The system id comes from the resource type and the access level from the protection key;
		// isInternallyAcquired is never set and is expected as "false", and the image path points
		// under images/.
		assertEquals("Tellers HU counter BANK false com.example.RoundRobin images/teller.png", at(xml, "concat("
				+ extension + "/parameter[@id='name']/@value, ' ', " + extension + "/parameter[@id='systemId']/@value, ' ', "
				+ extension + "/parameter[@id='functionalType']/@value, ' ', " + extension + "/parameter[@id='accessLevel']/@value, ' ', "
				+ extension + "/parameter[@id='isInternallyAcquired']/@value, ' ', " + extension + "/parameter[@id='allocationStrategyClass']/@value, ' ', "
				+ extension + "/parameter[@id='imagePath']/@value)"));
		// The image bytes are written unchanged under resources/images.
		assertArrayEquals(new byte[] {7, 8, 9}, Files.readAllBytes(new File(plugin, "resources/images/teller.png").toPath()));
		// A successful export leaves the stored group no longer dirty.
		assertFalse(groups.getResourceGroup(group.getId()).isDirty());
	}

	@Test
	public void aTemplateIsWrittenAsTheProcessItIsDeployedAs() throws Exception
	{
		ResourceGroup assessors = new ResourceGroup();
		assessors.setName("Assessors");
		assessors.setFunctionalType("claims");
		assessors.setResourceType(human);
		assessors.setProtectionKey(new ProtectionKey("CLAIMS"));
		groups.createResourceGroup(assessors);
		// The template XML is read from the claim.xml resource beside this class and published
		// before export, since an unpublished template is refused.
		InputStream in = getClass().getResourceAsStream("claim.xml");
		templates.createTemplate(newTemplate("Claim", new String(in.readAllBytes(), "UTF-8")), "alice", false);
		in.close();
		templates.publishTemplate("Claim", "alice");
		File file = new File(folder.getRoot(), "claim.xml");
		Map<String, Object> options = new HashMap<String, Object>();
		// A template export takes a single file path rather than the folder and plugin file
		// options.
		options.put(ExporterInputAttributes.EXPORT_FILE_PATH, file.getPath());

		templates.exportTemplate("Claim", options);
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("<process-definition"));
		Document xml = read(file);
		assertEquals("1", at(xml, "/process-definition/@version"));
		// Version 1 after the first publish, and no nodeDefinition element is left in the written
		// process.
		assertEquals("0", at(xml, "count(//nodeDefinition)"));
		// conditions become scripts; the way into the super state names its entry node, renamed
		// away from the top-level "review"
		assertEquals("approve/node1 #{((amount > 100))}", at(xml, "concat(//decision/transition[@name='big']/@to, ' ', //decision/transition[@name='big']/condition/@expression)"));
		String entry = "/process-definition/super-state[@name='approve']/auto-task[@name='node1']";
		// The super state keeps only one child, its entry node.
		assertEquals("1", at(xml, "count(/process-definition/super-state/*)"));
		// its exit node is gone: the node leaves the super state with the definition's outgoing
		// transition and the resource request of the task it leads to
		assertEquals("/review resource-request", at(xml, "concat(" + entry + "/transition[@name='wait']/@to, ' ', " + entry + "/transition/action/@ref-name)"));
		assertEquals("claimId req", at(xml, "concat(" + entry + "//variable/@name, ' ', " + entry + "//variable/@mapped-name)"));
		String review = "/process-definition/manual-task[@name='review']";
		assertEquals("pay resource-release", at(xml, "concat(" + review + "/transition/@to, ' ', " + review + "/transition/action/@ref-name)"));
		// The timer due date is written as a lookup of the variable "wait" from the execution
		// context.
		assertEquals("executionContext.getVariable(\"wait\")", at(xml, review + "/event[@type='node-enter']/create-timer/@duedate"));
		// the single node stands in for its definition, with the mapped variable only
		String pay = "/process-definition/auto-task[@name='pay']";
		// The pay node keeps exactly one variable, "amount", mapped as "sum".
		assertEquals("end amount sum 1", at(xml, "concat(" + pay + "/transition[@name='paid']/@to, ' ', " + pay + "//variable/@name, ' ', "
				+ pay + "//variable/@mapped-name, ' ', count(" + pay + "//variable))"));
		// The action holds the message UID to send and one map entry.
		assertEquals("WFPY01.01 currency=EUR", at(xml, "concat(" + pay + "/action/send, ' ', " + pay + "/action/map/entry/key, '=', " + pay + "/action/map/entry/value)"));
	}

	@Test
	public void anExportIntoAPlaceThatCannotBeWrittenFails() throws Exception
	{
		long id = types.createResourceType(ResourceTypeServiceTest.newType("Cashier", "CA", AdaptorType.NONE)).getId();
		File file = folder.newFile("taken");
		Map<String, Object> options = new HashMap<String, Object>();
		// The export folder would lie beneath an ordinary file, so it can never be created.
		options.put(ExporterInputAttributes.EXPORT_FOLDER_PATH, new File(file, "cashier").getPath());
		assertExportFails(() -> types.exportResourceType(id, options));

		// a folder with content is left alone unless the caller lets the export clear it
		File used = folder.newFolder("used");
		Files.write(new File(used, "keep.txt").toPath(), new byte[] {1});
		options.put(ExporterInputAttributes.EXPORT_FOLDER_PATH, used.getPath());
		// "used" already holds a file and the options do not allow clearing it, so the export
		// fails and leaves the folder as it was.
		assertExportFails(() -> types.exportResourceType(id, options));
		assertTrue(new File(used, "keep.txt").exists());
		assertFalse(new File(used, "plugin.xml").exists());

		templates.createTemplate(newTemplate("Deposit", "<process-definition name=\"Deposit\"><start-state name=\"start\">"
				+ "<transition name=\"go\" to=\"count\"/></start-state><auto-task name=\"count\"><action class=\"com.example.Counter\"/>"
				+ "<transition name=\"done\" to=\"end\"/></auto-task><end-state name=\"end\"/></process-definition>"), "alice", false);
		templates.publishTemplate("Deposit", "alice");
		// A template export aimed at an existing directory rather than a file fails as well.
		options.put(ExporterInputAttributes.EXPORT_FILE_PATH, used.getPath());
		assertExportFails(() -> templates.exportTemplate("Deposit", options));
	}

	@Test
	public void theServicesRefuseToExportWhatIsNotReady() throws Exception
	{
		Map<String, Object> options = pluginOptions(folder.newFolder("out"));
		long id = types.createResourceType(ResourceTypeServiceTest.newType("Vault", "VA", AdaptorType.DEFAULT)).getId();
		// A type without messages is refused with exactly this one validation code, and no
		// plugin.xml is written.
		assertEquals(EnumSet.of(ValidationMessageCode.RESOURCE_TYPE_CANNOT_EXPORT_NO_MESSAGES),
				validationErrors(unchecked(() -> types.exportResourceType(id, options))));
		assertFalse(new File(folder.getRoot(), "out/plugin.xml").exists());

		templates.createTemplate(newTemplate("Loan", "<process-definition name=\"Loan\"/>"), "alice", false);
		options.put(ExporterInputAttributes.EXPORT_FILE_PATH, new File(folder.getRoot(), "loan.xml").getPath());
		// A template that was created but never published is refused with the unpublished error
		// code.
		assertEquals(ServiceErrorCode.WT_EXPORT_UNPUBLISHED_ERROR, refusal(unchecked(() -> templates.exportTemplate("Loan", options))));
	}
}
