/*
 * Each test builds a model from a minimal XML string through the editor's own factory, then makes
 * a root diagram that listens to that model. It then adds a first node, an end state and a
 * transition "go", and saves the notation with the editor's content provider into a temporary
 * folder. The test then makes a fresh model from the XML of the edited DOM and a fresh diagram for
 * it, and has the same provider add the saved notation. drawStartToEnd and assertStartToEnd share
 * fixed geometry: boxes at (20,40) and (220,40), each 120 by 50, and a label offset of (5,-15).
 */
package com.sysavio.watchpoint.studio.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NotationElementFactory;
import org.jbpm.gd.common.notation.RootContainer;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.SemanticElementConstants;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;

/**
 * The diagram files of both graphical editors: a diagram with two nodes and an edge is written to
 * gpd.xml and read back onto the model read again from the XML the editing wrote.
 */
public class ContentProviderTest {

	/**
	 * Each test gets a fresh directory that is deleted afterwards; every editor input path and the
	 * written gpd.xml live in it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void templateDiagramIsWrittenAndReadBack() throws Exception {
		SemanticElementFactory factory = new SemanticElementFactory(Utility.TEMPLATE_EDITOR_ID);
		XmlAdapter adapter = Utility.getAdapterFromString("<process-definition name=\"t\"/>", factory);
		WorkflowTemplate template = (WorkflowTemplate) factory.createById(SemanticElementConstants.TEMPLATE_SEID);
		adapter.initialize(template);
		// The diagram must exist and listen before drawing, because the nodes are added through
		// the model and node() then looks them up among the diagram's notation nodes.
		RootContainer diagram = diagramOf(template);
		drawStartToEnd(template, factory, "org.jbpm.gd.jpdl.startState", diagram);
		IPathEditorInput input = input("processdefinition.xml");

		// saveToInput reports success as a boolean; the gpd.xml it writes is what addNotationInfo
		// reads later.
		assertTrue(new WPContentProvider().saveToInput(input, diagram));

		WorkflowTemplate read = (WorkflowTemplate) factory.createById(SemanticElementConstants.TEMPLATE_SEID);
		// The second model comes from XML text alone, so any layout it ends up with must come from
		// gpd.xml.
		Utility.getAdapterFromString(Utility.getXMLFromDocument(adapter.getNode().getOwnerDocument()), factory).initialize(read);
		RootContainer readDiagram = diagramOf(read);
		// Applies the saved notation, found from the input's path, to the nodes the fresh diagram
		// made for the read model.
		new WPContentProvider().addNotationInfo(readDiagram, input);
		assertStartToEnd(readDiagram);
	}

	@Test
	public void nodeDefinitionDiagramIsWrittenAndReadBack() throws Exception {
		SemanticElementFactory factory = new SemanticElementFactory(Utility.NODEDEF_EDITOR_ID);
		String xml = "<nodeDefinition name=\"nd\" resourceType=\"1\"><super-state name=\"nd\"/></nodeDefinition>";
		XmlAdapter adapter = Utility.getAdapterFromString(xml, factory);
		NodeDefinition nodeDefinition = (NodeDefinition) factory.createById(SemanticElementConstants.NODE_DEFN_SEID);
		adapter.initialize(nodeDefinition);
		RootContainer diagram = nodeDefinitionDiagramOf(nodeDefinition, factory);
		// Node definitions start with an automatic task where templates start with a start state;
		// the rest of the drawing is the same.
		drawStartToEnd(nodeDefinition, factory, "org.jbpm.gd.jpdl.autoTask", diagram);
		IPathEditorInput input = input("nodedefinition.xml");

		assertTrue(new NodeDefinitionContentProvider().saveToInput(input, diagram));
		// The notation file is named gpd.xml and sits in the input's directory; it is not named
		// after nodedefinition.xml.
		assertTrue(new File(folder.getRoot(), "gpd.xml").exists());

		NodeDefinition read = (NodeDefinition) factory.createById(SemanticElementConstants.NODE_DEFN_SEID);
		Utility.getAdapterFromString(Utility.getXMLFromDocument(adapter.getNode().getOwnerDocument()), factory).initialize(read);
		RootContainer readDiagram = nodeDefinitionDiagramOf(read, factory);
		new NodeDefinitionContentProvider().addNotationInfo(readDiagram, input);
		assertStartToEnd(readDiagram);
	}

	/** The diagram the template editor makes for its model. */
	private static RootContainer diagramOf(SemanticElement element) {
		RootContainer diagram = (RootContainer) new NotationElementFactory().create("org.jbpm.gd.jpdl.root");
		diagram.setSemanticElement(element);
		// Without this listener, nodes added to the model later would never appear as notation
		// nodes in the diagram.
		element.addPropertyChangeListener(diagram);
		return diagram;
	}

	/** The diagram the node definition editor makes for its model. */
	private static RootContainer nodeDefinitionDiagramOf(NodeDefinition nodeDefinition, SemanticElementFactory factory) {
		nodeDefinition.setNodeType(NodeDefinitionType.SuperState);
		// The creation factory is given the node definition's element id and both factories, and
		// builds the root container the editor would use.
		RootContainer diagram = (RootContainer) new NodeDefinitionCreationFactory(nodeDefinition.getElementId(), factory,
				new NotationElementFactory()).getNewObject();
		diagram.setSemanticElement(nodeDefinition);
		nodeDefinition.addPropertyChangeListener(diagram);
		return diagram;
	}

	/** Adds a first node and an end state, a transition "go" between them, and places both. */
	private static void drawStartToEnd(NodeElementContainer container, SemanticElementFactory factory, String firstNodeId,
			RootContainer diagram) {
		AbstractNode first = (AbstractNode) factory.createById(firstNodeId);
		first.setName("first");
		// Adding to the model container fires the change the listening diagram turns into a
		// notation node; the same holds for the end state below.
		container.addNodeElement(first);
		AbstractNode end = (AbstractNode) factory.createById("org.jbpm.gd.jpdl.endState");
		end.setName("end");
		container.addNodeElement(end);
		Transition transition = (Transition) factory.createById("org.jbpm.gd.jpdl.transition");
		transition.setName("go");
		// The target is named, not referenced, so it resolves to the node called "end" that was
		// added just above.
		transition.setTo("end");
		first.addTransition(transition);
		// Rectangle takes x, y, width and height: both boxes are 120 by 50 on the same row, with
		// the end box starting 200 further right.
		node(diagram, "first").setConstraint(new Rectangle(20, 40, 120, 50));
		node(diagram, "end").setConstraint(new Rectangle(220, 40, 120, 50));
		// The edge exists only because the transition was added to a node already shown in the
		// diagram. Its label is moved 5 right and 15 up, and that offset has to survive the round
		// trip.
		node(diagram, "first").getLeavingEdges().get(0).getLabel().getOffset().setLocation(5, -15);
	}

	private static void assertStartToEnd(RootContainer diagram) {
		// Two notation nodes only; the positions checked below show the saved notation was applied
		// to them and not to new copies.
		assertEquals(2, diagram.getNodes().size());
		assertEquals(new Rectangle(20, 40, 120, 50), node(diagram, "first").getConstraint());
		assertEquals(new Rectangle(220, 40, 120, 50), node(diagram, "end").getConstraint());
		Edge edge = node(diagram, "first").getLeavingEdges().get(0);
		// The edge must point to the very notation node for "end", not just to a node with that
		// name.
		assertSame(node(diagram, "end"), edge.getTarget());
		assertEquals("go", edge.getLabel().getText());
		assertEquals(new Point(5, -15), edge.getLabel().getOffset());
	}

	/**
	 * Finds a notation node by the name of its semantic element. It throws AssertionError when
	 * none matches, so a missing node fails the test with its name.
	 */
	private static Node node(RootContainer diagram, String name) {
		for (Node node : diagram.getNodes()) {
			if (name.equals(((NodeElement) node.getSemanticElement()).getName())) {
				return node;
			}
		}
		throw new AssertionError("No node " + name);
	}

	private IPathEditorInput input(String fileName) {
		final IPath path = new Path(new File(folder.getRoot(), fileName).getPath());
		// A minimal editor input: the content providers are shown using only its path. exists
		// always answers true, and it has no image, persistable or adapters.
		return new IPathEditorInput() {
			public IPath getPath() {
				return path;
			}

			public boolean exists() {
				return true;
			}

			public ImageDescriptor getImageDescriptor() {
				return null;
			}

			public String getName() {
				return path.lastSegment();
			}

			public IPersistableElement getPersistable() {
				return null;
			}

			public String getToolTipText() {
				return path.toString();
			}

			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		};
	}
}
