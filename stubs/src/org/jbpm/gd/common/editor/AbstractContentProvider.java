/*
 * Stand-in for the process designer's content provider base, written from the project's callers.
 * The notation file ("gpd.xml" next to "processdefinition.xml", ".gpd.NAME" next to any other
 * NAME) is read and written with dom4j:
 *   <root-container name="..." width="..." height="...">
 *     <node name="..." x="..." y="..." width="..." height="...">
 *       <edge><label x="..." y="..."/></edge>   one per transition of the node, in their order
 *     </node>
 *   </root-container>
 * Reading adds every node first (addNodes, addNode), then the edges of the nodes read
 * (addEdges, addEdge), whose targets findDestination resolves. Subclasses choose how nodes and
 * edges are matched with the semantic elements.
 */
package org.jbpm.gd.common.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.notation.NotationElementFactory;
import org.jbpm.gd.common.notation.RootContainer;
import org.jbpm.gd.jpdl.Logger;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

public abstract class AbstractContentProvider implements ContentProvider {

	private static final String DEFAULT_SEMANTIC_FILE = "processdefinition.xml";
	private static final String DEFAULT_NOTATION_FILE = "gpd.xml";
	private static final String NOTATION_PREFIX = ".gpd.";

	private final NotationElementFactory notationElementFactory = new NotationElementFactory();
	/** The nodes read with their elements, whose edges are added once all nodes are there. */
	private final List<Object[]> nodesRead = new ArrayList<Object[]>();

	public AbstractContentProvider() {
	}

	protected String getNotationInfoFileName(String semanticInfoFileName) {
		if (DEFAULT_SEMANTIC_FILE.equals(semanticInfoFileName)) {
			return DEFAULT_NOTATION_FILE;
		}
		return NOTATION_PREFIX + semanticInfoFileName;
	}

	protected String getSemanticInfoFileName(String notationInfoFileName) {
		if (DEFAULT_NOTATION_FILE.equals(notationInfoFileName)) {
			return DEFAULT_SEMANTIC_FILE;
		}
		if (notationInfoFileName.startsWith(NOTATION_PREFIX)) {
			return notationInfoFileName.substring(NOTATION_PREFIX.length());
		}
		return notationInfoFileName;
	}

	/** @return the notation file next to the input's file, or null for an input with no path */
	private File getNotationInfoFile(IEditorInput input) {
		if (!(input instanceof IPathEditorInput)) {
			return null;
		}
		IPath path = ((IPathEditorInput) input).getPath();
		return path.removeLastSegments(1).append(getNotationInfoFileName(path.lastSegment())).toFile();
	}

	public void addNotationInfo(RootContainer rootContainer, IEditorInput input) {
		File file = getNotationInfoFile(input);
		if (file == null || !file.exists()) {
			return;
		}
		Element root;
		try {
			root = new SAXReader().read(file).getRootElement();
		} catch (DocumentException e) {
			Logger.logError("Cannot read the diagram from " + file, e);
			return;
		}
		if (root.attributeValue("width") != null && root.attributeValue("height") != null) {
			rootContainer.setDimension(new Dimension(intValue(root, "width", 0), intValue(root, "height", 0)));
		}
		nodesRead.clear();
		addNodes(rootContainer, root);
		for (Object[] nodeRead : new ArrayList<Object[]>(nodesRead)) {
			addEdges((Node) nodeRead[0], (Element) nodeRead[1]);
		}
		nodesRead.clear();
	}

	/** Adds the nodes of the container's semantic element (see the three-argument form). */
	protected void addNodes(NodeContainer container, Element element) {
		SemanticElement semanticElement = container.getSemanticElement();
		SemanticElement[] children = semanticElement instanceof NodeElementContainer
				? ((NodeElementContainer) semanticElement).getNodeElements() : new SemanticElement[0];
		addNodes(container, children, element);
	}

	/** Adds a node for each semantic element, placed as the node element of the same name says. */
	protected void addNodes(NodeContainer container, SemanticElement[] children, Element element) {
		for (SemanticElement child : children) {
			Element nodeElement = null;
			for (Object candidate : element.elements("node")) {
				if (child instanceof NamedElement && ((Element) candidate).attributeValue("name") != null
						&& ((Element) candidate).attributeValue("name").equals(((NamedElement) child).getName())) {
					nodeElement = (Element) candidate;
				}
			}
			addNode(container, child, nodeElement);
		}
	}

	/** @return the node of the container's element named by the node element, or null */
	protected SemanticElement getNodeSemanticElement(NodeContainer container, Element nodeElement, int index) {
		if (!(container.getSemanticElement() instanceof NodeElementContainer)) {
			return null;
		}
		return ((NodeElementContainer) container.getSemanticElement()).getNodeElementByName(nodeElement.attributeValue("name"));
	}

	/** Adds a node for the semantic element (none for null), with the bounds of the element if any. */
	protected void addNode(NodeContainer container, SemanticElement semanticElement, Element element) {
		if (semanticElement == null) {
			return;
		}
		NotationElement notationElement = notationElementFactory.createFor(semanticElement);
		if (!(notationElement instanceof Node)) {
			return;
		}
		Node node = (Node) notationElement;
		if (element != null) {
			Rectangle constraint = node.getConstraint();
			constraint.setBounds(new Rectangle(intValue(element, "x", 0), intValue(element, "y", 0),
					intValue(element, "width", constraint.width), intValue(element, "height", constraint.height)));
		}
		container.addNode(node);
		if (element != null) {
			nodesRead.add(new Object[] { node, element });
		}
	}

	/** Adds an edge for each transition of the node, the i-th with the i-th edge element. */
	protected void addEdges(Node node, Element element) {
		List edgeElements = element.elements("edge");
		Transition[] transitions = ((NodeElement) node.getSemanticElement()).getTransitions();
		for (int i = 0; i < transitions.length; i++) {
			addEdge(node, transitions[i], i < edgeElements.size() ? (Element) edgeElements.get(i) : null);
		}
	}

	/**
	 * Adds an edge for the semantic element (none for null) leaving the node, to the node of its
	 * destination, with the label offset of the element if any.
	 */
	protected void addEdge(Node source, SemanticElement semanticElement, Element element) {
		if (semanticElement == null) {
			return;
		}
		NotationElement notationElement = notationElementFactory.createFor(semanticElement);
		if (!(notationElement instanceof Edge)) {
			return;
		}
		Edge edge = (Edge) notationElement;
		edge.getLabel().setText(((NamedElement) semanticElement).getName());
		Element label = element == null ? null : element.element("label");
		if (label != null) {
			edge.getLabel().getOffset().setLocation(intValue(label, "x", 0), intValue(label, "y", 0));
		}
		source.addLeavingEdge(edge);
		NotationElement target = edge.getRegisteredNotationElementFor(findDestination(edge, source));
		if (target instanceof Node) {
			((Node) target).addArrivingEdge(edge);
		}
	}

	/** @return the node of the source's container named by the transition's "to", or null */
	protected SemanticElement findDestination(Edge edge, Node source) {
		String to = ((Transition) edge.getSemanticElement()).getTo();
		SemanticElement container = source.getContainer() == null ? null : source.getContainer().getSemanticElement();
		if (to == null || !(container instanceof NodeElementContainer)) {
			return null;
		}
		return ((NodeElementContainer) container).getNodeElementByName(to);
	}

	public boolean saveToInput(IEditorInput input, RootContainer rootContainer) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("root-container");
		SemanticElement semanticElement = rootContainer.getSemanticElement();
		String name = semanticElement instanceof NamedElement ? ((NamedElement) semanticElement).getName() : null;
		root.addAttribute("name", name == null ? "" : name);
		if (rootContainer.getDimension() != null) {
			root.addAttribute("width", String.valueOf(rootContainer.getDimension().width));
			root.addAttribute("height", String.valueOf(rootContainer.getDimension().height));
		}
		for (Node node : rootContainer.getNodes()) {
			addNodeElement(root, node);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
			writer.write(document);
			writer.close();
			write(input, out.toByteArray());
			return true;
		} catch (IOException e) {
			Logger.logError("Cannot write the diagram", e);
		} catch (CoreException e) {
			Logger.logError("Cannot write the diagram", e);
		}
		return false;
	}

	private void addNodeElement(Element parent, Node node) {
		Element element = parent.addElement("node");
		String name = ((NamedElement) node.getSemanticElement()).getName();
		element.addAttribute("name", name == null ? "" : name);
		Rectangle constraint = node.getConstraint();
		element.addAttribute("x", String.valueOf(constraint.x));
		element.addAttribute("y", String.valueOf(constraint.y));
		element.addAttribute("width", String.valueOf(constraint.width));
		element.addAttribute("height", String.valueOf(constraint.height));
		if (!(node.getSemanticElement() instanceof NodeElement)) {
			return;
		}
		for (Transition transition : ((NodeElement) node.getSemanticElement()).getTransitions()) {
			Element edgeElement = element.addElement("edge");
			for (Edge edge : node.getLeavingEdges()) {
				if (edge.getSemanticElement() == transition) {
					Element label = edgeElement.addElement("label");
					label.addAttribute("x", String.valueOf(edge.getLabel().getOffset().x));
					label.addAttribute("y", String.valueOf(edge.getLabel().getOffset().y));
				}
			}
		}
	}

	/** Writes the notation file: through the workspace for a workspace file, else on disk. */
	private void write(IEditorInput input, byte[] content) throws IOException, CoreException {
		if (input instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) input).getFile();
			IFile notationFile = file.getParent().getFile(new Path(getNotationInfoFileName(file.getName())));
			if (notationFile.exists()) {
				notationFile.setContents(new ByteArrayInputStream(content), true, true, null);
			} else {
				notationFile.create(new ByteArrayInputStream(content), true, null);
			}
		} else {
			File file = getNotationInfoFile(input);
			if (file == null) {
				throw new IOException("The input " + input.getName() + " has no place on disk");
			}
			Files.write(file.toPath(), content);
		}
	}

	private static int intValue(Element element, String attribute, int defaultValue) {
		String value = element.attributeValue(attribute);
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
