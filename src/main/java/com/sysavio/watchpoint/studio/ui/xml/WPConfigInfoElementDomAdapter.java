package com.sysavio.watchpoint.studio.ui.xml;

import com.sysavio.watchpoint.studio.ui.model.WPConfigInfoElement;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.GenericElementXmlAdapter;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.common.xml.XmlAdapterFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XmlAdapter for configInfoElement nodes.
 */
public class WPConfigInfoElementDomAdapter extends GenericElementXmlAdapter {

  /**
   * Shared by all instances and built lazily on the first getNodeTypes call. The single entry maps
   * the element name to itself.
   */
  private static HashMap NODE_TYPES = null;

  /**
   * set the adapter factory.
   */
  public void setWPFactory(XmlAdapterFactory factory) {
    this.setFactory(factory);
  }
  
  /**
   * set the semantic element(JPDL).
   */
  public void setWPJpdlElement(SemanticElement element) {
    this.setSemanticElement(element);
  }
  
  public void WPRegister() {
    super.register();
  }
  
  /**
   * Initializes this XmlAdapter with <code>semanticElement</code>. This
   * method is called by <code>this.getSemanticElementFactory()</code> to
   * initialize a XmlAdapter that wraps a newly instantiated
   * <code>SemanticElement</code>.
   */
  public void initialize(SemanticElement semanticElement) {  
    // This sets the semantic element before any child is added, because doModelAdd casts
    // getSemanticElement to WPConfigInfoElement.
    this.initializeChildNodes(semanticElement);
    WPConfigInfoElement gSe = (WPConfigInfoElement) semanticElement;
    gSe.setName(this.getNode().getNodeName());
    // The value is the trimmed concatenation of the text children only. For example, " a ",
    // <x>q</x>, "b " gives "a b".
    gSe.setValue(this.getTextContent());
    // The listener is attached only after name and value are copied, so events fired by those
    // setters do not reach this adapter.
    gSe.addPropertyChangeListener(this);
  }

  /**
   * Called when a property of the underlying SemanticModel has changed.
   * Modifies the underlying Xml DOM tree to reflect the new property value.
   * 
   * @param pce the PropertyChangeEvent.
   */
  public void propertyChange(PropertyChangeEvent pce) {
    super.propertyChange(pce);
  }

  protected void addElement(XmlAdapter adapter) {
    // determine if this is a WatchPoint XmlAdapter
    if (adapter instanceof GenericElementXmlAdapter) {
      // Generic child adapters are replaced by this class, so nested configInfoElement children
      // get the same handling.
      adapter = convertToWPAdapter((GenericElementXmlAdapter)adapter);
    }
    super.addElement(adapter);
  }
  protected Map getNodeTypes() {
    if (NODE_TYPES == null) {
      NODE_TYPES = new HashMap();
      // Maps the "configInfoElement" tag to the type of the same name, which doModelAdd checks.
      NODE_TYPES.put("configInfoElement", "configInfoElement");
    }
    return NODE_TYPES;
  }

  /**
   * Initializes this XmlAdapter with the text content and adds child elements
   * from the underlying semantic element.
   */
  protected void initialize() {

    GenericElement gSe = (GenericElement) getSemanticElement();
    if (gSe != null) {
      // The literal string "null" counts as no value and leaves the node text untouched.
      if (gSe.getValue()!=null && !gSe.getValue().equals("null"))
        setTextContent(gSe.getValue());
    }
    addElements(gSe.getGenericElements());
  }

  /**
   * Updates the underlying semantic element to reflect the
   * newly added <code>XmlAdapter</code>.
   * 
   * @param xmlAdapter the newly added XmlAdapter.
   */
  protected void doModelAdd(XmlAdapter xmlAdapter) {

    // determine if this is a WatchPoint XmlAdapter
    if (!(xmlAdapter instanceof WPConfigInfoElementDomAdapter)) {
      // Any adapter that is not of this class must be a GenericElementXmlAdapter, or this cast
      // throws ClassCastException.
      xmlAdapter = convertToWPAdapter((GenericElementXmlAdapter)xmlAdapter);
    }

    String nodeType = xmlAdapter.getElementType();
    SemanticElement se;

    if ("configInfoElement".equals(nodeType) ) {
      // Only configInfoElement children are built by factory id. Other types fall back to the
      // default mapping.
      se = getSemanticElementFactory().createById("org.jbpm.gd.jpdl.configInfoElement");
    } else {
      se = createSemanticElementFor(xmlAdapter);
    }
    
    // initialize the added XmlAdapter
    xmlAdapter.initialize(se);

    // add the SemanticElement to the appropriate semantic model collection
    WPConfigInfoElement gSe = (WPConfigInfoElement) getSemanticElement();
    // Only configInfoElement children join the model collection. Others are initialized but not
    // attached.
    if ("configInfoElement".equals(nodeType) ) {
      gSe.addConfigInfoElement((WPConfigInfoElement) se);
    }
  }

  /**
   * gets the string content of the underlying Node.
   */
  protected String getTextContent() {
    StringBuffer content = new StringBuffer();
    NodeList nodeChildren = getNode().getChildNodes();

    for (int i = 0; i < nodeChildren.getLength(); i++) {
      // getNodeValue is null for element children, so only text-like children contribute.
      String str = nodeChildren.item(i).getNodeValue();

      // skip children without a node value.
      if (str == null)
        continue;

      content.append(str);
    }
    return content.toString().trim();
  }

  /**
   * converts a GenericElementXmlAdapter to a WPConfigInfoElementDomAdapter.
   */
  private XmlAdapter convertToWPAdapter(GenericElementXmlAdapter xmlAdapter) {
    XmlAdapter oldNodeElementXa = xmlAdapter;
    // The new adapter takes over the old one's node, factory and semantic element.
    xmlAdapter = new WPConfigInfoElementDomAdapter();
    xmlAdapter.setNode(oldNodeElementXa.getNode());
    ((WPConfigInfoElementDomAdapter)xmlAdapter).setWPFactory(this.getFactory());
    if (oldNodeElementXa.getSemanticElement() != null) {
      ((WPConfigInfoElementDomAdapter)xmlAdapter).setWPJpdlElement(oldNodeElementXa.getSemanticElement());
      // The listener moves from the old adapter to the new one, so model changes update the DOM
      // through the new adapter only.
      xmlAdapter.getSemanticElement().removePropertyChangeListener(oldNodeElementXa);
      xmlAdapter.getSemanticElement().addPropertyChangeListener(xmlAdapter);
      ((WPConfigInfoElementDomAdapter)xmlAdapter).register();
    }
    return xmlAdapter;
  }

  private void initializeChildNodes(SemanticElement semanticElement) {
    this.setSemanticElement(semanticElement);
    NodeList childNodes = getNode().getChildNodes();
    Node[] nodes = new Node[childNodes.getLength()];
    for (int j = 0; j < nodes.length; j++) {
      nodes[j] = childNodes.item(j);
    }
    // create an element for each child node found
    for (int i = 0; i < nodes.length; i++) {
      XmlAdapter child = getAdapter(nodes[i]);
      if (child instanceof GenericElementXmlAdapter) {
        XmlAdapter oldNodeElementXa = child;
        child = new WPConfigInfoElementDomAdapter();
        child.setNode(oldNodeElementXa.getNode());
        this.removeElementFromAdapter(oldNodeElementXa);
        ((WPConfigInfoElementDomAdapter)child).setWPFactory(this.getFactory());
      }
      if (child != null) {
        doModelAdd(child);
      }
    }
    register();
  }
  
  /**
   * Only a direct child of this node is removed, along with one neighbouring formatting text node.
   * That node is the previous sibling for the last child of its type, otherwise the next sibling.
   */
  private void removeElementFromAdapter(XmlAdapter xmlAdapter) {
    if (xmlAdapter == null) 
      return;

    // Get one instance of this type of node for use in test for end children.
    Node lastChild = getLastNode(getNodeType(xmlAdapter.getElementType()));
    Node childNode = xmlAdapter.getNode();
    Node parentNode = childNode.getParentNode();
    if (parentNode == null || parentNode != this.getNode())
      return;
    if (childNode == lastChild) {
      // We may leave some extra formatting text nodes.
      removeTextChild(childNode.getPreviousSibling());
    } else {
      removeTextChild(childNode.getNextSibling());
    }

    this.getNode().removeChild(childNode);
    if (hasOnlyTextChildren()) {
      emptyNode();
    }

    // Merges adjacent text nodes left behind by the removal.
    this.getNode().normalize();
    return;
  }
}
