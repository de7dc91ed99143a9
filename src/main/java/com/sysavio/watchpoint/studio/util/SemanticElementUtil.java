/*
 * Builds a jBPM semantic element from an XML string. The string is read as a UTF-8 WST structured
 * model, an element is created by id, and an XmlAdapter for the document root initializes it. The
 * adapter, its factory and the element are returned in a map under the three key constants, and
 * getSemanticElement, getAdapter and getAdapterFactory read them back with casts.
 * createWorkflowTemplate keeps only the element.
 */
package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.common.xml.XmlAdapterFactory;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;
import org.w3c.dom.Element;

public class SemanticElementUtil {
	
	public static final String ADAPTER_KEY = "Adapter";
	
	public static final String ADAPTER_FACTORY_KEY = "AdapterFactory";

	public static final String SEMANTIC_ELEMENT_KEY = "SemanticElement";

	public static final String TRANSITION_PATH_SEPARATOR = "/";
	
	public static Map<String, Object> createSemanticElement(
			String modelId, String model, String semanticElementId)
			throws UnsupportedEncodingException, IOException {
		// Declared outside the try so the finally block can release the read reference whenever
		// the model was obtained, including when parsing or adaptation throws.
		IStructuredModel structuredModel = null;
		
		try {
			SemanticElement semanticElement = null;
			XmlAdapterFactory adapterFactory = null;
			XmlAdapter adapter = null;
	
			structuredModel = ModelManagerImpl.getInstance().getModelForRead(
					modelId,
					new ByteArrayInputStream(model.getBytes("UTF-8")), 
					null);
			IDOMModel documentModel = (IDOMModel)structuredModel;
			IDOMDocument domDocument = documentModel.getDocument();
			Element root = domDocument.getDocumentElement();
			
			// Here we use the full path to the package of the jPDL editor plugin.
			SemanticElementFactory semanticElementFactory = 
				new SemanticElementFactory("org.jbpm.gd.jpdl.editor");
			semanticElement = semanticElementFactory.createById(semanticElementId);
			adapterFactory = 
				new XmlAdapterFactory(domDocument, semanticElementFactory);
			// The factory builds the adapter for the document root, so the element is initialized
			// against the whole document.
			adapter = adapterFactory.adapt(root);
		    adapter.initialize(semanticElement);
		    
		    // Only containers get their transition sources set; see setTransitionSources.
		    if(semanticElement instanceof NodeElementContainer) {
	    		setTransitionSources((NodeElementContainer)semanticElement);
	    	}
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(ADAPTER_KEY, adapter);
			map.put(ADAPTER_FACTORY_KEY, adapterFactory);
			map.put(SEMANTIC_ELEMENT_KEY, semanticElement);
			
			return map;
		} finally {
			if(structuredModel != null) {
				structuredModel.releaseFromRead();
			}
		}
	}
	
	
	public static WorkflowTemplate createWorkflowTemplate(
		String modelId, String model) throws UnsupportedEncodingException, IOException {
		
		// The cast relies on the process-definition id producing a WorkflowTemplate. Any other
		// element type throws ClassCastException.
		WorkflowTemplate workflowTemplate = (WorkflowTemplate)
			createSemanticElement(
					modelId,
					model, 
					"org.jbpm.gd.jpdl.processDefinition").get(SEMANTIC_ELEMENT_KEY);
		
		return workflowTemplate;
	}
	
	/**
	 * Each getter returns null if the map lacks its key, and throws ClassCastException if the
	 * stored value has another type.
	 */
	public static SemanticElement getSemanticElement(Map<String, Object> map) {
		return (SemanticElement)map.get(SEMANTIC_ELEMENT_KEY);
	}
	
	public static XmlAdapter getAdapter(Map<String, Object> map) {
		return (XmlAdapter)map.get(ADAPTER_KEY);
	}
	
	public static XmlAdapterFactory getAdapterFactory(Map<String, Object> map) {
		return (XmlAdapterFactory)map.get(ADAPTER_FACTORY_KEY);
	}
	
	/**
	 * Points each transition at the node that lists it, one level deep. Nodes nested inside child
	 * containers are not visited.
	 */
	private static void setTransitionSources(NodeElementContainer nodeElementContainer) {
		
		for(NodeElement nodeElement : nodeElementContainer.getNodeElements()) {
			for(Transition transition : nodeElement.getTransitions()) {
				transition.setSource(nodeElement);
			}
		}
	}
}
