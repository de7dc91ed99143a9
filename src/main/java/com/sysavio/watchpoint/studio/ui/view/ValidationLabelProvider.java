/*
 * Renders validation tree rows. Group nodes get a type title with an item count in the first
 * column. Message rows get an icon, their text from the ValidationMessages bundle, and the name
 * and type of the element they point at. Icons are registered per message type in an
 * ImageRegistry, which owns the images until dispose.
 */
package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.util.ValidationMessages;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.jbpm.gd.common.model.NamedElement;

/**
 * Table Label Provider class for Validation Message table.
 *
 * 
 */
public class ValidationLabelProvider extends LabelProvider implements ITableLabelProvider {


	private static final String ERROR_IMAGE = "validation_error.png";
	private static final String WARNING_IMAGE = "validation_warning.png";
	private static final String NOTIFICATION_IMAGE = "validation_notification.png";

	// Image registry for maintaining images.
	private ImageRegistry imageRegistry = new ImageRegistry();

	
	/**
	 * Constructor for provider.
	 */
	public ValidationLabelProvider() {

		// Descriptors are keyed by the enum constant name, which getMessageImage uses for lookup;
		// the registry creates each image on its first get.
		String name = ValidationMessageType.Error.name();
		imageRegistry.put(name, Utility.getImageDescriptor(ERROR_IMAGE));
		
		name = ValidationMessageType.Warning.name();
		imageRegistry.put(name, Utility.getImageDescriptor(WARNING_IMAGE));
		
		name = ValidationMessageType.Notification.name();
		imageRegistry.put(name, Utility.getImageDescriptor(NOTIFICATION_IMAGE));
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
	
		// Only the first column of a message row has an icon; group rows and the other columns get
		// none.
		if ((columnIndex == 0) && (element instanceof ValidationMessage)) {
			
			return getMessageImage(((ValidationMessage) element).getType());
		}
		
		return null;
	}

	
	private Image getMessageImage(ValidationMessageType type) {

		if (type == null) {
			return null;
		}
		
		return imageRegistry.get(type.name());
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {

		String value = "";
		
		if (element instanceof ValidationMessage) {
			
			ValidationMessage message = (ValidationMessage) element;
			
			switch (columnIndex) {
			
			case 0 :
				
				try {
					// A lookup failure is rethrown as an unchecked UIException that carries the
					// message code, so a missing property entry surfaces while the row is painted.
					value = ValidationMessages.getInstance().getMessage(message);
					
				} catch (Exception e) {
					
					throw new UIException("Could not read validation message " + message.getCode() + " from property file.", e);
				}
				break;
				
			// Model elements give their name and label directly, DTOs go through DTONameDecorator,
			// which returns null for unlisted DTO types, and any other element leaves the cell
			// empty.
			case 1 :
				
				// The message element may be a named model element or a DTO.
				
				if (message.getElement() instanceof NamedElement) {
					
					value = ((NamedElement) message.getElement()).getName();
					
				} else if (message.getElement() instanceof IWatchPointDTO) {
					
					value = new DTONameDecorator((IWatchPointDTO) message.getElement()).getName();
				}
				
				break;
			
			case 2 :
				
				if (message.getElement() instanceof NamedElement) {
				
					value = ((NamedElement) message.getElement()).getLabel();
					
				} else if (message.getElement() instanceof IWatchPointDTO) {

					value = new DTONameDecorator((IWatchPointDTO) message.getElement()).getType();
				}
				
				break;
			}
			
		} else if (element instanceof ValidationMessageGroup) {
			
			if (columnIndex == 0) {
				
				ValidationMessageGroup group = (ValidationMessageGroup) element;
				int count = (group.getMessages() != null) ? group.getMessages().size() : 0;
				// For example, a Warning group holding 3 messages shows as Warnings (3 items); a
				// group whose messages are null counts as 0.
				value = getDisplayText(group.getMessageType()) + " (" + count + " items)";
			}
		}

		return value;
	}


	private String getDisplayText(ValidationMessageType type) {

		// A null type, or any type not matched by the switch, keeps Undefined.
		String value = "Undefined";
		if (type == null) {
			return value;
		}
		
		switch (type) {
		
		case Notification :
			value = "Notifications";
			break;
			
		case Warning :
			value = "Warnings";
			break;
			
		case Error :
			value = "Errors";
			break;
		}
		
		return value;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
	
		// Returning false means a property change on an element never by itself makes the viewer
		// refresh its labels.
		return false;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#dispose()
	 */
	@Override
	public void dispose() {
		
		super.dispose();
		
		if (imageRegistry != null) {
			
			imageRegistry.dispose();
			// Nulling the field makes a second dispose call skip the registry.
			imageRegistry = null;
		}
	}
}
