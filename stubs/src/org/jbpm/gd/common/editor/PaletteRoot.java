/*
 * Part of the process designer stand-in, written from the project's callers: a diagram palette
 * with the selection and marquee tools and one entry per element that plugin.xml lists for the
 * editor (see ElementRegistry): a creation tool for a node, a connection tool for a transition.
 */
package org.jbpm.gd.common.editor;

import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PanningSelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.NotationElementFactory;
import org.jbpm.gd.common.notation.NotationMapping;
import org.jbpm.gd.common.registry.ElementRegistry;

public class PaletteRoot extends org.eclipse.gef.palette.PaletteRoot {

	public PaletteRoot(String editorId, SemanticElementFactory semanticElementFactory,
			NotationElementFactory notationElementFactory) {
		PaletteGroup tools = new PaletteGroup("Tools");
		ToolEntry selection = new PanningSelectionToolEntry();
		tools.add(selection);
		tools.add(new MarqueeToolEntry());
		setDefaultEntry(selection);
		add(tools);

		ElementRegistry registry = ElementRegistry.getInstance();
		PaletteGroup elements = new PaletteGroup("Elements");
		for (String id : registry.getPaletteEntries(editorId)) {
			String label = registry.getLabel(id) != null ? registry.getLabel(id) : id;
			NotationCreationFactory factory = new NotationCreationFactory(id, semanticElementFactory, notationElementFactory);
			Class<?> notationClass = registry.getNotationElementClass(NotationMapping.getNotationElementId(id));
			if (notationClass != null && Edge.class.isAssignableFrom(notationClass)) {
				elements.add(new ConnectionCreationToolEntry(label, "New " + label, factory, null, null));
			} else {
				elements.add(new CreationToolEntry(label, "New " + label, factory, null, null));
			}
		}
		add(elements);
	}
}
