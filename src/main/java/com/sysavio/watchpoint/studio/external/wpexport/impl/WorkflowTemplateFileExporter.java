package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * A concrete implementation of the DTO exporter interface for
 * <code>WorkflowTemplateDTO</code> objects.  This class exports the native
 * Java object representing a Watch Point Workflow Template to an XML file,
 * specified by the supplied file path.
 * 
 */
public class WorkflowTemplateFileExporter extends WorkflowTemplateExporter {

	
	 private static final Logger logger = Logger.getLogger(WorkflowTemplateFileExporter.class);
    
    /**
     * Writes the given Workflow Template DTO to the file given by the
     * "exportFilePath" option.
     * 
     * @param object The Workflow Template DTO to export.
     * @param options optional progress monitor, factory, etc.. 
     *
     * @throws ExportFailureException required by the interface; this
     * exception is raised if any problems occur whilst transforming the DTO
     * into its target format.
     */
    @Override
    public Map<String, Object> export(WorkflowTemplateDTO object, Map<String, Object> options)
    throws ExportFailureException {
        try {
        
        	// The base export builds and edits the model. Only its DOM document is written out.
        	Map<String, Object> result = super.export(object, options);
            
            // Proceed to write to file
            Document document = SemanticElementUtil.getAdapter(result).getNode().getOwnerDocument();
            // Relies on the "exportFilePath" option. If the option or the path is missing, the
            // failure is wrapped as ExportFailureException.
            writeDocumentToFile(document, (String) options.get("exportFilePath"));
            
            // An empty map is returned; callers get the file, not the model.
            return new HashMap<String, Object>();
            
        } catch (ExportFailureException e) {
        	throw e;
        } catch (Exception e) {
        	throw new ExportFailureException("Failed to export the Workflow Template to a File.", e);
        } 
    }


    private void writeDocumentToFile(Document document, String filePath) 
    throws ExportFailureException {

    	OutputStreamWriter writer = null;
    	
        try {
            TransformerFactory transfac = TransformerFactory.newInstance();
            // This attribute is specific to the transformer implementation. An implementation that
            // does not recognize it throws, which fails the export.
            transfac.setAttribute("indent-number", "4");
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            File outputFile = new File(filePath);
			// Opening the stream creates or overwrites the file. It is written as UTF-8 with no
			// XML declaration.
			writer = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8");
			
            // write the xml tree to the file
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(writer);
            trans.transform(source, result);
            writer.close();

        } catch (Exception e) {
        	throw new ExportFailureException("Failed to write the template document to file: " 
        			+ filePath, e);
        } finally {
        	if (writer != null) {
        		try {
					writer.close();
				} catch (IOException e) {
					// A failure to close here is only logged, so it does not mask an earlier
					// failure that is already being reported.
					logger.warn("Failed to close file stream for file: " + filePath, e);
				}
        	}
        }
    }
}
