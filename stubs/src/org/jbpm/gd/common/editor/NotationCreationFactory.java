/*
 * Part of the process designer stand-in, written from the project's callers: the factory of a
 * palette entry, making a new semantic element of the entry's id shown by a new notation element
 * (a node, or an edge for a transition).
 */
package org.jbpm.gd.common.editor;

import org.eclipse.gef.requests.CreationFactory;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.notation.NotationElementFactory;

public class NotationCreationFactory implements CreationFactory {

	private final String semanticElementId;
	private final SemanticElementFactory semanticElementFactory;
	private final NotationElementFactory notationElementFactory;

	public NotationCreationFactory(String semanticElementId, SemanticElementFactory semanticElementFactory,
			NotationElementFactory notationElementFactory) {
		this.semanticElementId = semanticElementId;
		this.semanticElementFactory = semanticElementFactory;
		this.notationElementFactory = notationElementFactory;
	}

	public Object getNewObject() {
		return notationElementFactory.createFor(semanticElementFactory.createById(semanticElementId));
	}

	public Object getObjectType() {
		return semanticElementId;
	}
}
