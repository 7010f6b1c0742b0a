/*
 * Loads an XML file into a W3C DOM document through JAXP with external entities turned off, and
 * keeps it for getDocument. The static helpers turn nodes into console text: printDocument walks
 * children recursively and prints each through getType, which uses stripLF for text and comments.
 * main builds a fixed file with JDOM and converts the result to DOM without printing it.
 */
package elletia.fw.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XMLReader {

  private Document m_document = null;

  /**
   * Clears the previous document first, so after any parse or configuration error getDocument
   * returns null; errors are only printed.
   */
  public void read (File file) {
    m_document = null;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      // Do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      m_document = builder.parse(file);
    } catch (SAXException sxe) {
      // Error generated during parsing
      Exception  x = sxe;
      // A SAXException may wrap the real cause; that cause's stack trace is printed when present.
      if (sxe.getException() != null) {
        x = sxe.getException();        
      }
      x.printStackTrace();
    } catch (ParserConfigurationException pce) {
      // Parser with specified options can't be built
      pce.printStackTrace();
    } catch (IOException ioe) {
      // I/O error
      ioe.printStackTrace();
    }
  }

  public Document getDocument() {
    return m_document;
  }


  public static void main(String[] args)
    throws Exception
  {
    String filename = "personal.xml";
    DOMOutputter printer = new DOMOutputter();
    SAXBuilder builder = new SAXBuilder();
    // DOMOutputter.output returns a DOM document, which is discarded here, so nothing is printed.
    printer.output( builder.build( new File(filename) ));
  }

  /**
   * Recurses into every node that has children; nested calls always pass 4.
   */
  private static void printDocument(Node parentNode, int tab) {
    String tabs = "";
    for (int i=0; i<tab; i++) {
      tabs += " ";
    }
    NodeList nodeList = parentNode.getChildNodes();
    Node node;
    for (int i=0; i<nodeList.getLength(); i++) {
      node = nodeList.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        // <element>
        System.out.println(getType(node));
      } else {
        System.out.println(getType(node));
      }
      if (node.getChildNodes().getLength() > 0) {
        System.out.println( "************************************************" ); 
        printDocument(node, 4);
      }
    }
  }

  /**
   * Builds name="value" pairs, each led by a space, and closes with ">"; attributes id=1 and
   * lang=ko give id="1" lang="ko">.
   */
  private static String printAttributes(Node originNode) {
    String value = "";
    NamedNodeMap nodeMap = originNode.getAttributes();
    Node node;
    for (int i=0; i<nodeMap.getLength(); i++) {
      node = nodeMap.item(i);
      value += " ";
      value += node.getNodeName();
      value += "=\"";
      value += node.getNodeValue();
      value += "\"";
    }
    value += ">";
    return value;
  }

  /**
   * Returns the data of a text node and "" for any other node type.
   */
  private static String printText(Node originNode) {
    return (originNode.getNodeType() == Node.TEXT_NODE) ? ((Text)originNode).getData() : "";
  }

  /**
   * Puts the numeric DOM node type in front of a description: an element named item gives
   * "1item->item", and a text node holding hi gives 3"#text->hi". Types without a case fall back
   * to the node value, which may be null.
   */
  private static String getType(Node node) {
    String value = "";

    switch (node.getNodeType()) {
      case Node.ELEMENT_NODE:
        value = Node.ELEMENT_NODE + node.getNodeName() + "->" + ((Element)node).getTagName();
        break;
      case Node.ATTRIBUTE_NODE:
        value = Node.ATTRIBUTE_NODE + ((Attr)node).getName() + "=\"" + ((Attr)node).getValue() + "\"";
        break;
      case Node.TEXT_NODE:
        value = Node.TEXT_NODE + "\"" + node.getNodeName() + "->" + stripLF(node.getNodeValue()) + "\"";
        break;
      case Node.CDATA_SECTION_NODE:
        value = Node.CDATA_SECTION_NODE + ((Element)node).getTagName();
        break;
      case Node.ENTITY_REFERENCE_NODE:
        value = Node.ENTITY_REFERENCE_NODE + ((Element)node).getTagName();
        break;
      case Node.ENTITY_NODE:
        value = Node.ENTITY_NODE + ((Element)node).getTagName();
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        value = Node.PROCESSING_INSTRUCTION_NODE + ((ProcessingInstruction)node).getData();
        break;
      case Node.COMMENT_NODE:
        value = Node.COMMENT_NODE + stripLF(((Comment)node).getNodeValue());
        break;
      case Node.DOCUMENT_NODE:
        value = Node.DOCUMENT_NODE + "[DOCUMENT]";
        break;
      default:
        value = node.getNodeValue();
        break;
    }
    return value;
  }

  /**
   * Replaces each '\n' with a space, then cuts the result to 1000 chars plus "... (string
   * truncated)"; a 1200-char text keeps its first 1000. '\r' is left as is.
   */
  private static String stripLF(String text) {
    int maxLength = 1000;
    StringBuffer sb = new StringBuffer(text);
    int len = sb.length();
    char[] textChars = new char[len];
    sb.getChars(0, len, textChars, 0);
    for (int i = 0; i < len; i++) {
      if (textChars[i] == '\n')
        sb.setCharAt(i, ' ');
    }
    if (sb.length() > maxLength) {
      sb.setLength(maxLength);
      sb.append("... (string truncated)");
    }
    return sb.toString();
  }

  /**
   * Prints each child as <name=value> indented by tab spaces and recurses with four more spaces
   * per level.
   */
  private static void printNode(Node origiNode, int tab) {
    String tabs = "";
    for (int i=0; i<tab; i++) {
      tabs += " ";
    }
    NodeList nodeList = origiNode.getChildNodes();
    Node node;
    for (int i=0; i<nodeList.getLength(); i++) {
      node = nodeList.item(i);
      System.out.println( tabs + "<" + node.getNodeName() + "=" + node.getNodeValue() + ">" );
      if (node.getChildNodes() != null) printNode(node, tab+4);
    }
  }
}
