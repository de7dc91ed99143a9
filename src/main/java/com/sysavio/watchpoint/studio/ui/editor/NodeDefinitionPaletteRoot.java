package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.common.editor.PaletteRoot;

/**
 * The palette of the node definition diagram: the entries plugin.xml lists for the node
 * definition editor.
 *
 */
public class NodeDefinitionPaletteRoot extends PaletteRoot {

	/**
	 * Creates the palette.
	 * 
	 * @param editor the node definition editor.
	 */
	public NodeDefinitionPaletteRoot(NodeDefinitionEditor editor) {
		super(editor.getContributorId(), editor.getSemanticElementFactory(), editor.getNotationElementFactory());
	}
}
