package com.sysavio.watchpoint.studio.ui.util;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.view.ValidationErrorsView;
import com.sysavio.watchpoint.studio.usermgmt.UserManagementException;
import com.sysavio.watchpoint.studio.usermgmt.UserManager;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.part.NotationElementGraphicalEditPart;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.common.xml.XmlAdapterFactory;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Task;
import org.jbpm.gd.jpdl.model.Variable;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class for commonly used functions
 */

@SuppressWarnings("unchecked")
public final class Utility {

	private static final Logger logger = Logger.getLogger(Utility.class);
	
	private Utility() {
		
	}

	private static final String LINE_SEPARATOR = System.getProperty( "line.separator" );
	
	/**
	 * Name identifying the JPDL plugin
	 */
	private static final String PLUGIN_ID = "org.jbpm.gd.jpdl";
	
	/**
	 * Name of the folder containing images used in actions
	 */
	private static final String ICONS_PATH = "icons/";
	
	//Editor Ids.
	public static final String TEMPLATE_EDITOR_ID = "org.jbpm.gd.jpdl.editor";
	public static final String NODEDEF_EDITOR_ID = "com.sysavio.jpdl.nodedefinitioneditor";
	public static final String RESOURCE_TYPE_EDITOR_ID = "com.sysavio.watchpoint.studio.ui.editor.ResourceTypeEditor";
	
	//Explorer Ids.
	public static final String TEMPLATE_EXPLORER_ID = "com.sysavio.gd.TemplateExplorer";
	public static final String NODEDEF_EXPLORER_ID = "com.sysavio.gd.NodeDefinitionExplorer";

	//View Ids
	public static final String VALIDATION_ERRORS_ID = "com.sysavio.gd.ValidationErrors";
		
	/**
	 * The workbench window used to look up the active page
	 */
	private static IWorkbenchWindow window;
	
	/**
	 * Returns true when there is nothing to close: no window, no active page, or no open editor
	 * with this id. Otherwise returns the page's result, which is false if the editor stayed open,
	 * for example when a save was cancelled.
	 */
	public static boolean closeEditor( String id, boolean save ) {
		if( window == null || window.getActivePage() == null ) {
			return true;
		}
		
		IEditorPart ep = getEditor( id );
		if( ep == null ) {
			return true;
		}

		return window.getActivePage().closeEditor( ep, save );
	}
	
	/**
	 * Matches on the editor's site id, that is the editor type rather than its input, and returns
	 * the first match in the active page.
	 */
	public static IEditorPart getEditor( String id ) {
		if( window == null || window.getActivePage() == null ) {
			return null;
		}
		
		IEditorReference [] readers = window.getActivePage().getEditorReferences();
		
		for( IEditorReference reader : readers ) {
			// Passing false does not restore editors that have not been created yet, so those are
			// skipped.
			IEditorPart editor = reader.getEditor( false );

			if( editor != null && editor.getEditorSite().getId().equals( id ) ) {
				if( editor.getSite().getWorkbenchWindow().getActivePage() != null ) {
					return editor;
				}
			}
		}
		
		return null;		
	}
	
	
	/**
	 * Retrieve the node element container from an editor. The node element container may be either a process
	 * definition or a node definition.
	 * @param part
	 * @return
	 */
	public static NodeElementContainer getNodeElementContainer( IWorkbenchPart part ) {
		// Stays null for any other kind of part.
		NodeElementContainer nec = null;
		
		if( part instanceof WatchPointTemplateEditor ) {
			nec = ((WatchPointTemplateEditor) part).getProcessDefinition();
		}
		else if( part instanceof NodeDefinitionEditor ) {
			nec = ( (NodeDefinitionEditor)part ).getNodeDefinition();
		}
		
		return nec;
	}
	
	/**
	 * Create a WorkflowTemplateDTO with the specified values
	 * @param id  Template id
	 * @param version  Current version
	 * @param name  Template name
	 * @param xml  Template xml
	 * @param gpd  Corresponding template gpd xml
	 * @return
	 */
	public static WorkflowTemplateDTO createTemplateDTO( long id, int version, String name, String xml, String gpd ) {
		WorkflowTemplateDTO wfdto = new WorkflowTemplateDTO();
		wfdto.setId( id );
		wfdto.setVersion( version );
		wfdto.setName( name );
		wfdto.setGpd( gpd );
		wfdto.setXml( xml );
		
		return wfdto;
	}
	
	/**
	 * Create a NodeDefinitionDTO with the specified values
	 * @param name  Node Definition  name
	 * @param xml  Node Definition  xml
	 * @param gpd  Corresponding node definition gpd xml
	 * @return
	 */
	public static NodeDefinitionDTO createNodeDefinitionDTO( long id, String name, String xml, String gpd ) {
		NodeDefinitionDTO nddto = new NodeDefinitionDTO();
		nddto.setId( id );
		nddto.setName( name );
		nddto.setGpd( gpd );
		nddto.setXml( xml );
		
		return nddto;
	}
	
	/**
	 * Retrieve the name of the current user logon name
	 * @return the current user id, or null if it could not be retrieved
	 */
	public static String getUserName() {
		String userName = null;
		
		try {
			userName = UserManager.getInstance().getCurrentUserId();
		} catch (UserManagementException ume) {
			logger.error("Failed to get the current User Id.");
		}
		
		return userName;
		
	}
	/**
	 * Create a DOM Document given an input String
	 * @param contents the string used to create the document
	 * @return The DOM document
	 */
	public static Document getDOMDocumentFromString(String contents) {
		// Every parse failure is rethrown as an unchecked UIException, so the method never returns
		// null.
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document document = null;
		
		try {
			dbf = DocumentBuilderFactory.newInstance();
			//Do not resolve external entities.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();			

			document = db.parse(new InputSource(new StringReader(contents)));
		} catch (SAXException se) {
			throw new UIException("Could not parse DOM document.", se);
		} catch (IOException ioe) {
			throw new UIException("Could not read from xml.", ioe);
		} catch (ParserConfigurationException pce) {
			throw new UIException("Error in parser configuration.", pce);
		}
		
		return document;
	}	

	public static String getXMLFromDocument( Document document ) {
		StringWriter sw = new StringWriter();
		
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			
			// Only the document element is serialized, so comments or processing instructions
			// outside it are left out.
			Source source = new DOMSource( document.getDocumentElement() );
			Result result = new StreamResult( sw );
			
			t.transform( source, result );
		} catch( TransformerException e ) {
			throw new UIException( "Could not transform DOM document.", e );
		}
		
		// Drops the carriage-return character references the serializer writes for CR characters,
		// so a CRLF inside text comes out as a bare line feed.
		return sw.getBuffer().toString().replaceAll( "&#13;", "" );
	}
	
	/**
	 * Returns whether a message id specifies an outgoing or incoming message relative
	 * to the current system id 
	 * @param messageId
	 * @return
	 */
	public static boolean isOutgoingMessage( String messageId ) {
		// The property must be set and messageId must be at least four characters long. For
		// example, with id "ABCD12" the characters "CD" are compared, and the message is outgoing
		// unless they equal the configured system id.
		String fromSystem = ApplicationProperties.getInstance().get("WFS.ResourceType.SystemId").toString();

		//System ID is the 3rd and 4th characters of the message id
		return !(messageId.substring(2, 4).equals(fromSystem));
	}
	
	/**
	 * Get the workbench window
	 */
	public static IWorkbenchWindow getWindow() {
		return window;
	}
	
	/**
	 * Every editor lookup in this class goes through this window; while it is null they report no
	 * editor and closeEditor reports success.
	 */
	public synchronized static void setWindow(IWorkbenchWindow newWindow) {
		window = newWindow;
    }	

    /*
     * Get an image descriptor for a plugin image
     * @param imageFileName  Name of the image in the plugin image directory
     * @return 
     */
    public static ImageDescriptor getImageDescriptor( String imageFileName ) {
    	try {
	        // Icons come from the JPDL plugin bundle, not this one: "run.gif" resolves to
	        // icons/run.gif under that bundle's root.
	        URL installURL = Platform.getBundle(PLUGIN_ID).getEntry("/");
	        URL imageURL = new URL(installURL, ICONS_PATH + imageFileName);
	        return ImageDescriptor.createFromURL(imageURL);
    	} catch (MalformedURLException mue) {
			throw new UIException("Could not open image at path " + ICONS_PATH + imageFileName, mue);
		}
    }
    
    /**
     * Displays an error dialog with the given message
     */
    public static void handleException(String message, Throwable e) {
		// Must run on the UI thread, where Display.getCurrent() is non-null. Only the message is
		// shown; the throwable is neither logged nor displayed.
		MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", message);
    }

    /**
     * Validation errors view displays an description and location for any validation errors that were
     * found when validating the selected workflow template or node definition. If no validation errors are
     * provided (null or empty list) the view is not opened, if validation errors are provided the view is opened
     * @param site
     * @param messages
     */
    public static void updateValidationErrors( IWorkbenchPartSite site, List <ValidationMessage> messages ) {
    	IWorkbenchPage page = site.getWorkbenchWindow().getActivePage();
    	
    	// Without an active page the view is neither opened nor updated.
    	if( page == null ) {
    		return;
    	}
    	
    	IViewPart view = null;
    	
		try {
    		// Messages force the view open; with none it is only looked up, so a clean result
    		// updates an already open view without opening a closed one.
    		if( messages != null && messages.size() > 0 ) {
    			view = page.showView( VALIDATION_ERRORS_ID );
    		}
    		else {
    			view = page.findView( VALIDATION_ERRORS_ID );
    		}
		} catch( PartInitException pie ) {
			throw new UIException( "Error opening validation errors view.", pie );
		}
		
		// findView returns null when the view is closed, which skips the update.
		if( view instanceof ValidationErrorsView ) {
			( (ValidationErrorsView) view ).updateValidationMessages( messages );
		}
    }

    /**
     * Get the semantic element from a graphical edit part or its model
     * @param part
     * @return  null when neither the graphical edit part nor its model references a semantic element
     */
	public static SemanticElement getContainedSemanticElement(Object part) {
		SemanticElement sem = null;
		
		// Tested before the general EditPart case, so for these parts the semantic element is
		// taken through the notation element rather than from the model.
		if( part instanceof NotationElementGraphicalEditPart ) {
			sem = ((NotationElementGraphicalEditPart) part).getNotationElement().getSemanticElement();
		}
		else if( part instanceof EditPart ) {
			Object model = ((EditPart) part).getModel();
					
			if( model instanceof SemanticElement ) {
				sem = (SemanticElement) model;
			}
		}
		
		return sem;
	}
	
	/**
	 * Build an adapter graph from a stream containing xml
	 * @param name
	 * @param stream
	 * @param factory
	 * @return
	 */
	public static synchronized XmlAdapter getAdapterFromStream( String name, InputStream stream, SemanticElementFactory factory ) {
		XmlAdapter adapter = null;
		
		IStructuredModel legacyModel = null;
        
    	try {
			// Both adapter builders use the same model id and are synchronized on this class, so
			// only one such model is held for read at a time.
			legacyModel = ModelManagerImpl.getInstance().getModelForRead("adapter", stream, null);	
	        IDOMModel model = (IDOMModel) legacyModel;
	        	            
	        XmlAdapterFactory f = new XmlAdapterFactory( model.getDocument(), factory );
	        adapter = f.adapt( model.getDocument().getDocumentElement() );
        } catch (UnsupportedEncodingException uee) {
    		throw new UIException("Invalid encoding in xml file " + name + ".", uee);
		} catch (IOException ioe) {
			throw new UIException("Could not read from xml file " + name + " to create model.", ioe);
		} finally {
			// Every successful getModelForRead is paired with this release, including when
			// adapting throws.
			if (legacyModel != null) {
				legacyModel.releaseFromRead();
			}
		}
		
		return adapter;
	}
	
	/**
	 * Build an adapter graph from a string containing xml
	 * @param contents
	 * @param factory
	 * @return
	 */
	public static synchronized XmlAdapter getAdapterFromString( String contents, SemanticElementFactory factory ) {
		XmlAdapter adapter = null;

		IStructuredModel legacyModel = null;
        
		try {
			// Encoded explicitly as UTF-8, independent of the platform default charset.
			InputStream stream = new ByteArrayInputStream(contents.getBytes("UTF-8"));
			legacyModel = ModelManagerImpl.getInstance().getModelForRead("adapter", stream, null);	
	        IDOMModel model = (IDOMModel) legacyModel;
	        	            
	        XmlAdapterFactory f = new XmlAdapterFactory( model.getDocument(), factory );
	        adapter = f.adapt( model.getDocument().getDocumentElement() );
        } catch (UnsupportedEncodingException uee) {
    		throw new UIException("Invalid encoding in xml.", uee);
		} catch (IOException ioe) {
			throw new UIException("Could not read from xml to create model.", ioe);
		} finally {
			if (legacyModel != null) {
				legacyModel.releaseFromRead();
			}
		}
		
		return adapter;
	}

	/**
	 * Report the error to the gui user and the log file.
	 * @param msg Error message to display to user.
	 * @param exception Exception to report to log file.
	 */
	public static void reportError(String msg, Exception exception) {
		// The dialog text is msg, a blank line, "Reason(s):", then one or more reasons.
		String guiMsg = msg + LINE_SEPARATOR + LINE_SEPARATOR + "Reason(s):" + LINE_SEPARATOR;

		//Look up the description of this exception to display to the user.
		if (exception instanceof ServiceValidationException) {
			List<ValidationMessage> valMessages = ((ServiceValidationException) exception).getValidationMessages();
			if (valMessages != null && !valMessages.isEmpty()) {
				StringBuffer buffer = new StringBuffer();

				for (ValidationMessage valMessage : valMessages) {
					try {
						// Each message is looked up on its own. If a lookup fails, including when
						// the messages file cannot be loaded, a line naming the code replaces it
						// and the rest still appear.
						buffer.append(ValidationMessages.getInstance().getMessage(valMessage));
						buffer.append(LINE_SEPARATOR);
					} catch (Exception e) {
						buffer.append("Could not read validation message " + valMessage.getCode() + " from property file.");
						buffer.append(LINE_SEPARATOR);
					}
				}

				guiMsg += buffer.toString();
			} else {
				guiMsg += exception.getMessage();
			}
		} else if (exception instanceof ServiceException) {
			ServiceErrorCode error = ((ServiceException) exception).getServiceErrorCode();
			// Replaces the whole text, including the caller's msg, with the ServiceErrors entry
			// for the error code.
			guiMsg = ServiceErrors.getInstance().getProperty(error.getCode());
		} else {
			guiMsg += exception.getMessage();
		}
		
		//Log to file first
		logger.error("Failure in UI: " + guiMsg, exception);

		//Then display to user
		MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", guiMsg);
	}

	/**
	 * Retrieves the variables that are available in the workflow template or node definition.
	 * @param wt
	 * @return
	 */
	public static List<WPVariable> getVariables(NodeElementContainer wt) {
		// Empty when the container is neither kind, or the template has no start state or start
		// task.
		List<WPVariable> variables = new ArrayList<WPVariable>();

		if (wt instanceof WorkflowTemplate) {
			StartState start = ((WorkflowTemplate) wt).getStartState();
			if (start != null) {
				Task task = start.getTask();
				if (task != null) {
					// Every controller variable must be a WPVariable or the cast fails, and the
					// task must have a controller.
					Variable[] vars = task.getController().getVariables();
					for (Variable variable : vars) {
						variables.add((WPVariable)variable);
					}
				}
			}
		} else if (wt instanceof NodeDefinition) {
			List<WPVariable> nodeDefVars = ((NodeDefinition) wt).getVariables();
			for (WPVariable variable : nodeDefVars) {
				// The new WPVariable carries only the mapped name; no other field of the node
				// definition variable is copied.
				WPVariable var = new WPVariable();
				var.setName(variable.getMappedName());
				variables.add(var);
			}
		}

		return variables;
	}

    public static IEditorPart getActiveEditor() {
    	// Null when no window is set or it has no active page.
    	if( window == null || window.getActivePage() == null ) {
    		return null;
    	}
    	
    	return window.getActivePage().getActiveEditor();
    }	
}
