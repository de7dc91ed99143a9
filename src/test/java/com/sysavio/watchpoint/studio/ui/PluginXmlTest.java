/*
 * Reads plugin.xml from the root of the test classpath once and shares the parsed DOM with both
 * tests. Every query goes through ids, which gathers one attribute's values from all elements with
 * a given tag. The first test loads each registered class and checks it against the interface its
 * extension point takes. The second test checks ids against each other: the code's editor and view
 * ids, contributor ids against editor ids, and section tabs against declared tabs.
 */
package com.sysavio.watchpoint.studio.ui;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sysavio.watchpoint.studio.ui.util.Utility;

/**
 * The workbench registrations of plugin.xml, by which the host creates the studio's parts: each class named is
 * of the kind its extension point takes, and what the code opens or refers to by id is declared.
 */
public class PluginXmlTest {

	/**
	 * Set by read before any test runs; the tests only read from it.
	 */
	private static Document plugin;

	@BeforeClass
	public static void read() throws Exception {
		// The leading slash makes the lookup start at the classpath root instead of this class's
		// package, so the plugin.xml of the project under test is the one parsed.
		plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(PluginXmlTest.class.getResourceAsStream("/plugin.xml"));
	}

	@Test
	public void registeredClassesAreOfTheKindTheirExtensionPointTakes() throws Exception {
		assertKind("view", "class", IViewPart.class);
		assertKind("editor", "class", IEditorPart.class);
		assertKind("wizard", "class", INewWizard.class);
		assertKind("propertySection", "class", ISection.class);
		assertKind("propertySection", "filter", IFilter.class);
		// Any loadable class is assignable to Object, so for input types this only proves that the
		// named class exists.
		assertKind("input", "type", Object.class);
	}

	@Test
	public void whatTheCodeOpensAndTheSectionsNameIsDeclared() {
		Set<String> parts = ids("view", "id");
		parts.addAll(ids("editor", "id"));
		for (String id : new String[] { Utility.TEMPLATE_EDITOR_ID, Utility.NODEDEF_EDITOR_ID, Utility.RESOURCE_TYPE_EDITOR_ID,
				Utility.TEMPLATE_EXPLORER_ID, Utility.NODEDEF_EXPLORER_ID, Utility.VALIDATION_ERRORS_ID }) {
			assertTrue(id, parts.contains(id));
		}
		// Each property contributor must name a declared editor id, so that editor's tabbed
		// properties have a contributor.
		assertTrue(ids("editor", "id").containsAll(ids("propertyContributor", "contributorId")));
		// Each section must point at a declared tab id, or it would belong to no tab.
		assertTrue(ids("propertyTab", "id").containsAll(ids("propertySection", "tab")));
	}

	private static void assertKind(String element, String attribute, Class<?> kind) throws ClassNotFoundException {
		for (String name : ids(element, attribute)) {
			// Passing false loads the class without running its static initializers. A class that
			// cannot be found throws ClassNotFoundException and fails the test. The class name is
			// the assertion message, so a failure names the wrong registration.
			assertTrue(name, kind.isAssignableFrom(Class.forName(name, false, PluginXmlTest.class.getClassLoader())));
		}
	}

	/** The values of the attribute on every element of that name that has it. */
	private static Set<String> ids(String element, String attribute) {
		// A set, so a class or id registered on several elements is checked once.
		Set<String> values = new HashSet<String>();
		NodeList elements = plugin.getElementsByTagName(element);
		for (int i = 0; i < elements.getLength(); i++) {
			// Elements that lack the attribute are skipped, so an absent attribute contributes no
			// value to the set.
			if (((Element) elements.item(i)).hasAttribute(attribute)) {
				values.add(((Element) elements.item(i)).getAttribute(attribute));
			}
		}
		return values;
	}
}
