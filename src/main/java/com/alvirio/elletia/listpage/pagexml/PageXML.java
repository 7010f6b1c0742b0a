/*
 * Fills a private copy of an XML page template with list rows and page-number links. Every lookup
 * goes through XPathHelper.findPath, which returns the last match, so the methods act on the last
 * /PAGE/LIST/CONTENT row. addContent fills that row and then appends a copy of its earlier state,
 * which the next call fills. setPageUnit builds the pager under /PAGE/UNIT, and previewXML inserts
 * placeholders and sample paging.
 */
package com.alvirio.elletia.listpage.pagexml;

import com.alvirio.elletia.listpage.controller.ListPageGenerator;

import java.util.HashMap;
import java.util.Vector;

import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PageXML {
	Document        	  m_document;
	NodeList             m_contentNode;
	NodeList             m_pageUnitNode;
	ListPageGenerator lpg; 

	public PageXML(ListPageGenerator lpg, Document doc, NodeList contentNode, NodeList pageUnitNode) {
		// A deep copy, so filling never changes the caller's template and each instance owns its
		// tree.
		m_document = (Document)doc.cloneNode(true);
		m_contentNode = contentNode;
		m_pageUnitNode = pageUnitNode;
	}
 
	/**
	 * A child changes only when its first child is text or CDATA and the map holds a non-empty
	 * String under its element name, so missing keys keep the template text.
	 */
	public void setContent(HashMap data) throws Exception{
		Node node = XPathHelper.findPath(m_document,"/PAGE/LIST/CONTENT");
		NodeList list = node.getChildNodes();
		for(int i=0;i<list.getLength();i++){
			Node   n = list.item(i);
			// Non-String values make the cast throw; whitespace text children look up "#text" and
			// are skipped because they have no first child.
			String value = (String) data.get(n.getNodeName());
			if(n.getFirstChild() != null){
				if(XPathHelper.isTextNode(n.getFirstChild())){
					if(value != null && value.length() > 0)
						n.getFirstChild().setNodeValue(value);
				}
			}
		}
		
		javax.xml.transform.Transformer serializer = TransformerFactory.newInstance().newTransformer();
	    serializer.setOutputProperty("encoding","euc-kr");
	}
	/**
	 * nodeName is appended to "/PAGE/", so it may hold a deeper path. A missing node or an empty
	 * or null value leaves the tree unchanged.
	 */
	public void setXPath(String nodeName,String nodeValue) throws Exception{
		Node node = XPathHelper.findPath(m_document,"/PAGE/"+nodeName);
		if(node != null){
			if(node.hasChildNodes()){
				NodeList list = node.getChildNodes();
				for(int i=0;i<list.getLength();i++){
					Node   n = list.item(i);
					if(XPathHelper.isTextNode(n)){
						if(nodeValue != null && nodeValue.length() > 0){
							n.setNodeValue(nodeValue);
						}
					}
				}		
			}
		}
		javax.xml.transform.Transformer serializer = TransformerFactory.newInstance().newTransformer();
	    serializer.setOutputProperty("encoding","euc-kr");
	}
	/**
	 * Text split into several text or CDATA pieces yields only the last piece; null when the node
	 * is missing or has no such child.
	 */
	public String getXPath(String nodeName) throws Exception{
		String text = null; 
		Node node = XPathHelper.findPath(m_document,"/PAGE/"+nodeName);
		if(node != null){
			if(node.hasChildNodes()){
				NodeList list = node.getChildNodes();
				for(int i=0;i<list.getLength();i++){
					Node   n = list.item(i);
					if(XPathHelper.isTextNode(n)){
						text = n.getNodeValue();
					}
				}		
			}
		}
		javax.xml.transform.Transformer serializer = TransformerFactory.newInstance().newTransformer();
	    serializer.setOutputProperty("encoding","euc-kr");
	    return text;
	}
	public void addContent(HashMap data) throws Exception{
		Node nodeList = XPathHelper.findPath(m_document, "/PAGE/LIST");
		Node node = XPathHelper.findPath(m_document, "/PAGE/LIST/CONTENT");
		// The copy is taken before filling, so it carries the row's prior text and, once appended,
		// becomes the next call's target. Example: one template row and three calls end with three
		// filled rows and one trailing row of template text.
		Node newnode = node.cloneNode(true);
		
			NodeList list = node.getChildNodes();
			for(int i=0;i<list.getLength();i++){
				Node   n = list.item(i);
				String value = (String) data.get(n.getNodeName());
				if(n.getFirstChild() != null){
					if(XPathHelper.isTextNode(n.getFirstChild())){
						if(value != null && value.length() > 0)
							n.getFirstChild().setNodeValue(value);
					} 
				}
				
			}
			nodeList.appendChild(newnode); 
		javax.xml.transform.Transformer serializer = TransformerFactory.newInstance().newTransformer();
	    serializer.setOutputProperty("encoding","euc-kr"); 
	}
	/**
	 * STARTPAGE, ENDPAGE and PAGE_CNT must parse as integers, and UNIT and UNIT/PAGENUMBER must
	 * exist, or the call throws.
	 */
	public void setPageUnit(HashMap data) throws Exception{
		 
		Node node = XPathHelper.findPath(m_document, "/PAGE/UNIT");
		NodeList list = node.getChildNodes();
		int startpage  = Integer.parseInt((String)data.get("STARTPAGE"));
		int endpage    = Integer.parseInt((String)data.get("ENDPAGE"));
		 
		for(int i=0;i<list.getLength();i++){
			Node   n = list.item(i);
			String value = (String) data.get(n.getNodeName());
			if(n.getFirstChild() != null){
				if(XPathHelper.isTextNode(n.getFirstChild())){
					if(value != null && value.length() > 0) 
						n.getFirstChild().setNodeValue(value);
				}
			}
		}
		node = XPathHelper.findPath(m_document, "/PAGE/UNIT");
		Node pageNode     = XPathHelper.findPath(m_document, "/PAGE/UNIT/PAGENUMBER");
		NodeList pageList = pageNode.getChildNodes();
		
		int pagecnt 	  = Integer.parseInt((String)data.get("PAGE_CNT"));
		String curpage    = (String)data.get("CURPAGE_DATA");
  
		if(node!=null){
			// the template PAGENUMBER holds the start page; clones follow for up to nine more pages
			for(int i=startpage+1;i<=((startpage+9<endpage) ? (startpage+9):endpage);i++){
				Node   _new = pageNode.cloneNode(true);
				NodeList childNode = _new.getChildNodes(); 
				for(int j=0;j<childNode.getLength();j++){
					Node   n = childNode.item(j);  
					
					if(n!=null && n.getNodeName().equals("NUMBER")){
						if(n.getFirstChild() != null && XPathHelper.isTextNode(n.getFirstChild())){
							n.getFirstChild().setNodeValue(i+"");
						}
					}    
					if(n!=null && n.getNodeName().equals("CURPAGE")){
						if(n.getFirstChild() != null && XPathHelper.isTextNode(n.getFirstChild())){ 
							// Exact string match, so CURPAGE_DATA "01" never marks page 1; a
							// missing CURPAGE_DATA throws here.
							n.getFirstChild().setNodeValue(  curpage.equals(i+"") ? "TRUE":"FALSE");
						}
					} 
				}
				// Clones go to the end of UNIT in ascending page order.
				node.appendChild(_new);
			}
		}
		 
		pageList = pageNode.getChildNodes(); 
		for(int i=0;i<pageList.getLength();i++){ 
			Node   n = pageList.item(i);
			
			if(n.getNodeName().equals("NUMBER")){
				if(n.getFirstChild() != null && XPathHelper.isTextNode(n.getFirstChild())){
					n.getFirstChild().setNodeValue(startpage+"");
				}
			}   

			if(n.getNodeName().equals("CURPAGE")){
				if(n.getFirstChild() != null && XPathHelper.isTextNode(n.getFirstChild())){ 
					n.getFirstChild().setNodeValue(  curpage.equals(startpage+"") ? "TRUE":"FALSE");
				}
			}
		}
		
		javax.xml.transform.Transformer serializer = TransformerFactory.newInstance().newTransformer();
	    serializer.setOutputProperty("encoding","euc-kr");
		
	}
	/**
	 * The live tree, not a copy.
	 */
	public Document getDocument(){
		return m_document;
	}
	/**
	 * These are the fields that setContent and addContent can fill. If CONTENT is absent, the null
	 * lookup throws and the list holds one message saying there is no data to insert.
	 */
	public Vector selectNodeList(){
		Vector nodeList = new Vector();
		try{ 
			Node node = XPathHelper.findPath(m_document,"/PAGE/LIST/CONTENT");
			NodeList list = node.getChildNodes();
			for(int i=0;i<list.getLength();i++){
				Node n = list.item(i);
				
				if(n.getFirstChild() != null){
					if(XPathHelper.isTextNode(n.getFirstChild())){
						nodeList.add(n.getNodeName());
					} 
				} 
			}
			
			return nodeList;
		}catch(Exception e){
			nodeList.add("삽입할 데이타가 존재하지 않습니다.");
		}
		return nodeList;
	}
	/**
	 * The placeholders and sample paging stay in this instance's document; the fixed values give
	 * page entries 1 to 10 with only page 1 TRUE.
	 */
	public void previewXML() throws Exception{
		  
			Node node = XPathHelper.findPath(m_document,"/PAGE/LIST/CONTENT");
			NodeList list = node.getChildNodes();
			for(int i=0;i<list.getLength();i++){
				Node n = list.item(i);
				
				if(n.getFirstChild() != null){
					if(XPathHelper.isTextNode(n.getFirstChild())){
						n.getFirstChild().setNodeValue("["+n.getNodeName()+" 값 ]");
					} 
				} 
			}
			
			HashMap map = new HashMap();
			map.put("TOTALPAGE","50");
			map.put("PREPAGE","10");
			map.put("NEXTPAGE","10");
			map.put("STARTPAGE","1");
			map.put("ENDPAGE","50");
			map.put("MOVEPREPAGE","1");
			map.put("MOVENEXTPAGE","2");
			map.put("CURPAGE_DATA","1");
			map.put("PAGE_CNT","5");
			
			setPageUnit(map);
	}
}
