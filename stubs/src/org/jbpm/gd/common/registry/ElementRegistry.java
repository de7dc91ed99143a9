/*
 * Part of the process designer stand-in, written from the project's callers: the table of element
 * registrations. It is read from the extensions of every plugin.xml its class loader sees:
 *   point "org.jbpm.gd.jpdl.semanticElements": <semanticElement id="..." class="..." label="..."/>
 *   point "org.jbpm.gd.jpdl.xmlMappings":      <xmlMapping element="tag" semanticElement="id" adapter="..."/>
 *   point "org.jbpm.gd.jpdl.notationElements": <notationElement id="..." class="..."/> and
 *       <notationMapping semanticElement="id" notationElement="id" width="..." height="..."/>
 *   point "org.jbpm.gd.jpdl.palette":          <entry editor="editor id" semanticElement="id"/>
 * The mapping with element="*" serves every tag that has none of its own (generic elements).
 * Classes are loaded with the same class loader, so the table works in a plain JVM and in the
 * bundle alike.
 */
package org.jbpm.gd.common.registry;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ElementRegistry {

	public static final String SEMANTIC_ELEMENTS_POINT = "org.jbpm.gd.jpdl.semanticElements";
	public static final String XML_MAPPINGS_POINT = "org.jbpm.gd.jpdl.xmlMappings";
	public static final String NOTATION_ELEMENTS_POINT = "org.jbpm.gd.jpdl.notationElements";
	public static final String PALETTE_POINT = "org.jbpm.gd.jpdl.palette";
	public static final String ANY_ELEMENT = "*";

	private static ElementRegistry instance;

	private final ClassLoader loader = ElementRegistry.class.getClassLoader();
	/** semantic element id -> class name */
	private final Map<String, String> classNames = new LinkedHashMap<String, String>();
	/** tag -> semantic element id */
	private final Map<String, String> idsByTag = new LinkedHashMap<String, String>();
	/** semantic element id -> tag (the first mapping naming the id) */
	private final Map<String, String> tagsById = new LinkedHashMap<String, String>();
	/** tag -> adapter class name */
	private final Map<String, String> adapterNames = new LinkedHashMap<String, String>();
	/** semantic element id -> label */
	private final Map<String, String> labels = new LinkedHashMap<String, String>();
	/** notation element id -> class name */
	private final Map<String, String> notationClassNames = new LinkedHashMap<String, String>();
	/** semantic element id -> its notationMapping entry */
	private final Map<String, Element> notationMappings = new LinkedHashMap<String, Element>();
	/** editor id -> semantic element ids of its palette, in order */
	private final Map<String, List<String>> paletteEntries = new LinkedHashMap<String, List<String>>();

	public static synchronized ElementRegistry getInstance() {
		if (instance == null) {
			instance = new ElementRegistry();
		}
		return instance;
	}

	private ElementRegistry() {
		try {
			Enumeration<URL> resources = loader.getResources("plugin.xml");
			while (resources.hasMoreElements()) {
				read(resources.nextElement());
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the element registrations from plugin.xml", e);
		}
	}

	private void read(URL url) throws Exception {
		byte[] content;
		InputStream in = url.openStream();
		try {
			content = in.readAllBytes();
		} finally {
			in.close();
		}
		// Other plug-ins' files on the class path are passed over unparsed.
		if (!new String(content, "UTF-8").contains("org.jbpm.gd.jpdl.")) {
			return;
		}
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(content));
		NodeList extensions = document.getElementsByTagName("extension");
		for (int i = 0; i < extensions.getLength(); i++) {
			Element extension = (Element) extensions.item(i);
			String point = extension.getAttribute("point");
			if (SEMANTIC_ELEMENTS_POINT.equals(point)) {
				NodeList entries = extension.getElementsByTagName("semanticElement");
				for (int j = 0; j < entries.getLength(); j++) {
					Element entry = (Element) entries.item(j);
					classNames.put(entry.getAttribute("id"), entry.getAttribute("class"));
					if (entry.hasAttribute("label")) {
						labels.put(entry.getAttribute("id"), entry.getAttribute("label"));
					}
				}
			} else if (XML_MAPPINGS_POINT.equals(point)) {
				NodeList entries = extension.getElementsByTagName("xmlMapping");
				for (int j = 0; j < entries.getLength(); j++) {
					Element entry = (Element) entries.item(j);
					String tag = entry.getAttribute("element");
					String id = entry.getAttribute("semanticElement");
					idsByTag.put(tag, id);
					if (!ANY_ELEMENT.equals(tag) && !tagsById.containsKey(id)) {
						tagsById.put(id, tag);
					}
					adapterNames.put(tag, entry.getAttribute("adapter"));
				}
			} else if (NOTATION_ELEMENTS_POINT.equals(point)) {
				NodeList entries = extension.getElementsByTagName("notationElement");
				for (int j = 0; j < entries.getLength(); j++) {
					Element entry = (Element) entries.item(j);
					notationClassNames.put(entry.getAttribute("id"), entry.getAttribute("class"));
				}
				entries = extension.getElementsByTagName("notationMapping");
				for (int j = 0; j < entries.getLength(); j++) {
					Element entry = (Element) entries.item(j);
					notationMappings.put(entry.getAttribute("semanticElement"), entry);
				}
			} else if (PALETTE_POINT.equals(point)) {
				NodeList entries = extension.getElementsByTagName("entry");
				for (int j = 0; j < entries.getLength(); j++) {
					Element entry = (Element) entries.item(j);
					List<String> ids = paletteEntries.get(entry.getAttribute("editor"));
					if (ids == null) {
						ids = new ArrayList<String>();
						paletteEntries.put(entry.getAttribute("editor"), ids);
					}
					ids.add(entry.getAttribute("semanticElement"));
				}
			}
		}
	}

	/** @return the class registered for the id, or null */
	public Class<?> getSemanticElementClass(String id) {
		String name = classNames.get(id);
		return name == null ? null : load(name);
	}

	/** @return the id whose tag is given, else the id of the "*" mapping */
	public String getSemanticElementId(String tag) {
		String id = idsByTag.get(tag);
		return id != null ? id : idsByTag.get(ANY_ELEMENT);
	}

	/** @return the id of the "*" mapping, the one for generic elements */
	public String getGenericElementId() {
		return idsByTag.get(ANY_ELEMENT);
	}

	/**
	 * @return the id registered for the class of the element: its own class first, then its
	 *         superclasses, then a registered subclass; null when there is none
	 */
	public String getSemanticElementId(Class<?> elementClass) {
		for (Class<?> c = elementClass; c != null; c = c.getSuperclass()) {
			for (Map.Entry<String, String> entry : classNames.entrySet()) {
				if (entry.getValue().equals(c.getName())) {
					return entry.getKey();
				}
			}
		}
		for (String id : classNames.keySet()) {
			if (elementClass.isAssignableFrom(getSemanticElementClass(id))) {
				return id;
			}
		}
		return null;
	}

	/** @return the label registered for the semantic element id, or null */
	public String getLabel(String id) {
		return labels.get(id);
	}

	/** @return the class registered for the notation element id, or null */
	public Class<?> getNotationElementClass(String notationId) {
		String name = notationClassNames.get(notationId);
		return name == null ? null : load(name);
	}

	/** @return the notation element id mapped to the semantic element id, or null */
	public String getNotationElementId(String semanticId) {
		Element mapping = notationMappings.get(semanticId);
		return mapping == null ? null : mapping.getAttribute("notationElement");
	}

	/**
	 * @return the attribute (such as "width") of the notation mapping of the semantic element id,
	 *         or null when there is no such mapping or attribute
	 */
	public String getNotationMappingAttribute(String semanticId, String name) {
		Element mapping = notationMappings.get(semanticId);
		return mapping == null || !mapping.hasAttribute(name) ? null : mapping.getAttribute(name);
	}

	/** @return the semantic element ids of the editor's palette, in order; empty when none */
	public List<String> getPaletteEntries(String editorId) {
		List<String> ids = paletteEntries.get(editorId);
		return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
	}

	/** @return the tag of the first mapping naming the id, or null */
	public String getTag(String id) {
		return tagsById.get(id);
	}

	/** @return the adapter class registered for the tag, else that of the "*" mapping */
	public Class<?> getAdapterClass(String tag) {
		String name = adapterNames.get(tag);
		return load(name != null ? name : adapterNames.get(ANY_ELEMENT));
	}

	/** @return the adapter class of the "*" mapping */
	public Class<?> getGenericAdapterClass() {
		return load(adapterNames.get(ANY_ELEMENT));
	}

	public Object newInstance(Class<?> c) {
		try {
			return c.getConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + c.getName(), e);
		}
	}

	private Class<?> load(String name) {
		try {
			return Class.forName(name, true, loader);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Registered class not found: " + name, e);
		}
	}
}
