/*
 * Stand-in for the process designer's label edit part, written from the project's callers: an
 * edge's label, drawn at its offset from the middle of the edge. Direct editing edits the name of
 * the label's element through the policy a subclass installs.
 */
package org.jbpm.gd.common.part;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.jbpm.gd.common.notation.NotationElement;

public class LabelGraphicalEditPart extends AbstractGraphicalEditPart
		implements NotationElementGraphicalEditPart, PropertyChangeListener {

	public LabelGraphicalEditPart(NotationElement element) {
		setModel(element);
	}

	public NotationElement getNotationElement() {
		return (NotationElement) getModel();
	}

	private org.jbpm.gd.common.notation.Label getLabel() {
		return (org.jbpm.gd.common.notation.Label) getModel();
	}

	protected IFigure createFigure() {
		return new Label();
	}

	protected void createEditPolicies() {
	}

	protected void refreshVisuals() {
		String text = getLabel().getText();
		((Label) getFigure()).setText(text == null ? "" : text);
		final Connection connection = (Connection) ((GraphicalEditPart) getParent()).getFigure();
		final Point offset = getLabel().getOffset().getCopy();
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), new Locator() {
			public void relocate(IFigure target) {
				Point middle = connection.getPoints().getMidpoint().getCopy();
				connection.translateToAbsolute(middle);
				target.translateToRelative(middle);
				Dimension size = target.getPreferredSize();
				target.setBounds(new org.eclipse.draw2d.geometry.Rectangle(middle.translate(offset), size));
			}
		});
	}

	public void performRequest(Request request) {
		if (RequestConstants.REQ_DIRECT_EDIT.equals(request.getType()) || RequestConstants.REQ_OPEN.equals(request.getType())) {
			NameEditManager.edit(this, getFigure(), getLabel().getText());
		}
	}

	public void activate() {
		super.activate();
		getLabel().addPropertyChangeListener(this);
	}

	public void deactivate() {
		getLabel().removePropertyChangeListener(this);
		super.deactivate();
	}

	public void propertyChange(PropertyChangeEvent event) {
		refreshVisuals();
	}
}
