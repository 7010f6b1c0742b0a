package elletia.web.controller.menu.menuxml;

import com.sun.org.apache.xpath.internal.XPathAPI;

import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class XPathHelper
{
  //****************************************************************
  //* method public static Node findPath(Document document, String xpath)
  //*
  //*	@description 		: find a node named xpath in document (the last match)
  //*	@param    Document 	: Document input document
  //*	@param    String	: String input xpath
  //*	@return   Node		: Node return node
  //******************************************************************
  public static Node findPath(Document document, String xpath) throws java.lang.Exception
  {
    Node node = null;
    
    if ( document == null || xpath == null || xpath.length() < 1 )
    {
      System.out.println("Bad input args: " + document + ", " + xpath);
      return node;
    }
    javax.xml.transform.Transformer serializer = TransformerFactory.newInstance().newTransformer();
    serializer.setOutputProperty(javax.xml.transform.OutputKeys.CDATA_SECTION_ELEMENTS, "yes");
    NodeIterator nl = XPathAPI.selectNodeIterator(document, xpath);
		
    Node n;
    while ( (n = nl.nextNode()) != null )
    {
      node = n;
    }

    return node;
  } //end of findPath()
	
  //****************************************************************
  //* method public static boolean isTextNode(Node n)
  //*
  //*	@description 		: check whether the input node is text node or not
  //*	@param    Node 	: input node
  //*	@return   boolean		: result
  //******************************************************************
  public static boolean isTextNode(Node n)
  {
    if ( n == null )
    {
      return false;
    }

    short nodeType = n.getNodeType();
		if (nodeType == Node.CDATA_SECTION_NODE ||
        nodeType == Node.TEXT_NODE)
    {
      return true;
    }
    return false;
  } //end of isTextNode()
	
} //end of XPathHelper class
