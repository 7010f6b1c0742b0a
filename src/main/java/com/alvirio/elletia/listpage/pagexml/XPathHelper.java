/*
 * Finds DOM nodes by XPath through the JDK's internal XPathAPI and identifies text-like nodes for
 * PageXML's template lookups.
 */
package com.alvirio.elletia.listpage.pagexml;

import com.sun.org.apache.xpath.internal.XPathAPI;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class XPathHelper{

	// returns the last node matching the xpath, or null
	public static Node findPath(Document doc,String xpath) throws Exception{

		Node xnode = null; 
		// Callers that dereference this null, such as setContent, fail with a
		// NullPointerException.
		if (doc == null || xpath == null || xpath.length() == 0) {
			System.out.println("Bad input args: " + doc + ", " + xpath);
			return null;
		}
		javax.xml.transform.Transformer serializer = TransformerFactory.newInstance().newTransformer();
	    serializer.setOutputProperty(OutputKeys.CDATA_SECTION_ELEMENTS, "yes");
		NodeIterator nl = XPathAPI.selectNodeIterator(doc,xpath);
		Node n;
		// Keeps overwriting, so several matching rows yield the one last in document order.
		while((n = nl.nextNode()) != null){
			xnode = n;
		}

		return xnode; 
	}
	/**
	 * Accepts CDATA as well as plain text; null, elements and comments give false.
	 */
	public static boolean isTextNode(Node n) {
		if ( n == null ) return false;
		short nodeType = n.getNodeType();
		if ( nodeType == Node.CDATA_SECTION_NODE || nodeType == Node.TEXT_NODE) {
			return true;
		}
		return false;
	}
}
