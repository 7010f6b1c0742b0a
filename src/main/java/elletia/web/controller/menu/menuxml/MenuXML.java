/*
 * Holds a private deep copy of a page DOM and edits it in place. setCategory fills the text of the
 * /PAGE/LIST/CATEGORY fields from a map keyed by element name. addCategory appends a copy of that
 * CATEGORY element under /PAGE/LIST. setXPath and getXPath write and read the text directly under
 * any /PAGE/<name> element. Callers make their edits first and then take the edited tree from
 * getDocument.
 */
package elletia.web.controller.menu.menuxml;

import java.util.HashMap;

import elletia.web.controller.menu.MenuGenerator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuXML {
	Document m_document;			//root doc
	NodeList m_contentNode;
	NodeList m_pageUnitNode;
	
	MenuGenerator lpg;
	

	public MenuXML(MenuGenerator menuGenerator, Document doc, NodeList contentNode) {
		// Deep copy, so edits made through this object never reach the caller's document.
		m_document = (Document)doc.cloneNode(true);
		m_contentNode = contentNode;
	}

	public void setCategory(HashMap data) throws java.lang.Exception
    {
		Node node = com.alvirio.elletia.listpage.pagexml.XPathHelper.findPath(m_document, "/PAGE/LIST/CATEGORY");
		NodeList list = node.getChildNodes();
		for(int i=0; i<list.getLength(); i++)
		{
			Node child = list.item(i);
			String value = (String)data.get(child.getNodeName());
			// A field changes only when its first child passes isTextNode and the map holds a
			// non-empty string for its name; e.g. {TITLE=""} leaves TITLE untouched.
			if(child.getFirstChild() != null && com.alvirio.elletia.listpage.pagexml.XPathHelper.isTextNode(child.getFirstChild()) && value != null && value.length()>0)
				child.getFirstChild().setNodeValue(value);
		}
    }

	public void setXPath(String nodeName, String nodeValue  ) throws java.lang.Exception
    {
		Node node = com.alvirio.elletia.listpage.pagexml.XPathHelper.findPath(m_document, "/PAGE/"+nodeName);
		if(node != null && node.hasChildNodes() == true )
		{
			NodeList list = node.getChildNodes();
			for(int i=0; i<list.getLength(); i++)
			{
				Node child = list.item(i);
				// Every text child gets the same value; a null or empty value leaves the node as
				// it is.
				if(com.alvirio.elletia.listpage.pagexml.XPathHelper.isTextNode(child) && nodeValue != null && nodeValue.length()>0)
					child.setNodeValue(nodeValue);
			}
		}
    }

	public String getXPath(String nodeName ) throws java.lang.Exception
    {
		Node node = com.alvirio.elletia.listpage.pagexml.XPathHelper.findPath(m_document, "/PAGE/"+nodeName);
		String nodeValue = null;
		if(node != null && node.hasChildNodes() == true )
		{
			NodeList list = node.getChildNodes();
			for(int i=0; i<list.getLength(); i++)
			{
				Node child = list.item(i);
				// Each matching child overwrites nodeValue, so the last text child wins; null is
				// returned when none matches or the node is absent.
				if(com.alvirio.elletia.listpage.pagexml.XPathHelper.isTextNode(child) )
					nodeValue = child.getNodeValue();
			}
		}
		return nodeValue;
    }

	public void addCategory(HashMap data) throws java.lang.Exception
    {
		Node parentNode = com.alvirio.elletia.listpage.pagexml.XPathHelper.findPath(m_document, "/PAGE/LIST");
		Node node = com.alvirio.elletia.listpage.pagexml.XPathHelper.findPath(m_document, "/PAGE/LIST/CATEGORY");
		// Deep copy taken before the loop below writes into the existing CATEGORY element.
		Node newNode = node.cloneNode(true);
		NodeList list = node.getChildNodes();
		for(int i=0; i<list.getLength(); i++)
		{
			Node child = list.item(i);
			String value = (String)data.get(child.getNodeName());
			if(child.getFirstChild() != null && com.alvirio.elletia.listpage.pagexml.XPathHelper.isTextNode(child.getFirstChild()) && value != null && value.length()>0)
				child.getFirstChild().setNodeValue(value);
		}
		parentNode.appendChild(newNode);
    }
	public Document getDocument(){
		return m_document;
	}
	
}
