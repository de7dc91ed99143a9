/*
 * Keeps a script element's DOM text and its Script model in step, storing the text as one CDATA
 * section indented by the element's depth. DOM events go to add, remove or update handlers; text
 * and CDATA updates copy the text into the Script, and plain text is first rewritten into the
 * CDATA layout. Model writes rebuild the children only when the text differs.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.jbpm.gd.jpdl.model.Script;
import org.jbpm.gd.jpdl.xml.ScriptDomAdapter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WPScriptDomAdapter extends ScriptDomAdapter {


  private static final String PADDING = "\t";
  private static final String INTER_CHILD_SPACING = "\n";

  public void notifyChanged(INodeNotifier notifier, int eventType,
      Object changedFeature, Object oldValue, Object newValue, int pos) {
    // Other events with a non-null feature become a model update keyed by that feature's node
    // name.
    if (eventType == INodeNotifier.ADD) {
      handleDomAdd(newValue);
    } else if (eventType == INodeNotifier.REMOVE) {
      handleDomRemove(oldValue);
    } else if (changedFeature != null) {
      // update the semantic model.
      doModelUpdate(((Node)changedFeature).getNodeName(), (String)newValue);
    }
  }

  protected void doModelUpdate(String attrName, String attrValue) {
    Script script = (Script) getSemanticElement();
    if ("#cdata-section".equals(attrName)) {
      script.setScript(this.getTextContent());
    } else if ("#text".equals(attrName)) {
    	// Plain text is rewrapped as CDATA before being stored, so the DOM ends in the same layout
    	// setTextContent writes.
    	String textContent = getTextContent();
    	this.replaceScriptContent(textContent);
      script.setScript(textContent);
    } else {
      super.doModelUpdate(attrName, attrValue);
    }
  }
  
  protected void setTextContent(String text) {
    // set the contents of the DOM tree.
    String oldText = getTextContent();
    // Null counts as empty, which leaves no text children.
    if (text == null) {
      text = "";
    }
    if (!text.equals(oldText)) {
    	this.replaceScriptContent(text);
    }
  }
  
  private void replaceScriptContent(String content) {
	  this.removeTextChildren();
      this.replaceTextChild(content);
  }

  private void removeTextChildren() {
	  NodeList children = getNode().getChildNodes();
	  for (int i = 0; i < children.getLength(); i++) {
		  int nodeType = children.item(i).getNodeType();
		  if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) {
			  // Decrementing i keeps the index on the next child, since the live NodeList shrinks
			  // when a child is removed.
			  getNode().removeChild(children.item(i--));
		  }
	  }
  }
  
  private void replaceTextChild(String content) {
	  Node node = getNode();
	  Document document = node.getOwnerDocument();
	  if (content != null && !content.equals("")) {
		  // A direct child of the root element gets level 2: a newline and two tabs before the
		  // CDATA, a newline and one tab before the closing tag.
		  int level = getNodeLevel();
		  node.appendChild(document.createTextNode(getElementSpacingString(level)));
		  node.appendChild(document.createCDATASection(content));
		  node.appendChild(document.createTextNode(getElementSpacingString(level-1)));
	  }
  }
  
  private int getNodeLevel() {
	  int level = 0;
	  Node tempNode = getNode();
	  Document document = tempNode.getOwnerDocument();
	  while (tempNode != null && tempNode != document) {
		  tempNode = tempNode.getParentNode();
		  level++;
	  }
	  return level;
  }
  
  private String getElementSpacingString(int numberOfTabCharacters) {
	  StringBuilder builder = new StringBuilder();
	  builder.append(INTER_CHILD_SPACING);
	  for (int i=0; i<numberOfTabCharacters; i++) {
		  builder.append(PADDING);
	  }
	  return builder.toString();
  }
}
