/*
 * Loads listpage_template.xml from PROPERTY_ROOT into one shared static DOM document when the
 * class is first initialized. It then copies the database and container settings into static
 * fields and creates the DBConnectionContainer singleton with the configured pool size. Finally it
 * caches the child nodes of the page's CONTENT and UNIT elements. Everything stays in static state
 * that other classes read through the static getters; DBConnectionContainer reads the
 * servlet-pool, data-source and container settings from here. Setup failures are only printed, so
 * the class still loads and the affected fields keep their null or default values.
 */
package com.alvirio.elletia.listpage.controller;

import com.alvirio.elletia.listpage.db.DBConnectionContainer;
import com.alvirio.elletia.listpage.db.DBInitException;
import com.alvirio.elletia.listpage.pagexml.XPathHelper;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import elletia.beans.repository.Request;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ListPageController {

	private static String m_driverClass = null;
	private static String m_dbUrl = null;
	private static String m_dbUserName = null;
	private static String m_dbPassword = null;
	/**
	 * Default used until config() reads connection-pool; createInstance keeps its own default of
	 * 15 when this value is zero or negative.
	 */
	private static int  m_conPool = 10;
	private static String m_servletContainer = null;
	private static String m_dataSource = null;
	private static boolean m_servletPoolUse = false;
	private static Document m_document;
	private static NodeList pageContentChildNodeList;
	private static NodeList pageUnitChildNodeList;

	public static final String PROPERTY_ROOT = Request.PROPERTY_ROOT;
	
	private Connection m_conn;

	static {
		// The order matters because config() and initPageInfo() both read m_document, so the XML
		// has to be parsed first.
		try {

			System.out.println("***************************************************************");
			System.out.println("listpage_template.xml file Path  ::::      " + PROPERTY_ROOT);
			System.out.println("***************************************************************");
			// readPageXML catches its own parse errors and leaves m_document null, so config()
			// then throws a NullPointerException that the catch below prints.
			readPageXML(new File(PROPERTY_ROOT, "listpage_template.xml"));

			// The connection container and page node lists are set up only when all eight setting
			// elements were read.
			if(config()){
				DBConnectionContainer.createInstance(m_conPool);
				initPageInfo();	
			}else{
				System.out.println("설정정보 초기화 실패 ");
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each setting is the text of the first child of the first element with that tag. Surrounding
	 * whitespace is trimmed, so <url> x </url> gives "x". If an element is missing or has no child
	 * node, the method returns false at once, and settings read earlier keep their new values.
	 */
	public static boolean config() throws Exception
	{
		Node node = null;
		Node nv = null;
		String value = null;
		NodeList nl;

		// get driver-class
		nl = m_document.getElementsByTagName("driver-class");
		if (nl == null || nl.getLength() == 0
				|| (node = nl.item(0)) == null
				|| (nv = node.getFirstChild()) == null
				|| (value = nv.getNodeValue()) == null) {
			System.out.println("Init error: couldn't get driver-class");
			return false;
		}
		m_driverClass = value.trim();

		// get url
		nl = m_document.getElementsByTagName("url");
		if (nl == null || nl.getLength() == 0
				|| (node = nl.item(0)) == null
				|| (nv = node.getFirstChild()) == null
				|| (value = nv.getNodeValue()) == null) {
			System.out.println("Init error: couldn't get url");
			
			return false;
		}
		m_dbUrl = value.trim();

		// get username
		nl = m_document.getElementsByTagName("username");
		if (nl == null || nl.getLength() == 0
				|| (node = nl.item(0)) == null
				|| (nv = node.getFirstChild()) == null
				|| (value = nv.getNodeValue()) == null) {
			System.out.println("Init error: couldn't get username");
			return false;
		}
		m_dbUserName = value.trim();

		// get password
		nl = m_document.getElementsByTagName("password");
		if (nl == null || nl.getLength() == 0
				|| (node = nl.item(0)) == null
				|| (nv = node.getFirstChild()) == null
				|| (value = nv.getNodeValue()) == null) {
			System.out.println("Init error: couldn't get password");
			return false;
		}
		m_dbPassword = value.trim();

		// get connection-pool
		nl = m_document.getElementsByTagName("connection-pool");
		if (nl == null || nl.getLength() == 0
				|| (node = nl.item(0)) == null
				|| (nv = node.getFirstChild()) == null
				|| (value = nv.getNodeValue()) == null) {
			System.out.println("Init error: couldn't get connection-pool");
			return false;
		}
		// A non-numeric value throws NumberFormatException out of config(), which leaves
		// servlet-container, data-source and servlet-pool-use unset.
		m_conPool = Integer.parseInt(value.trim());

		// get servlet-container
		nl = m_document.getElementsByTagName("servlet-container");
		if (nl == null || nl.getLength() == 0
				|| (node = nl.item(0)) == null
				|| (nv = node.getFirstChild()) == null
				|| (value = nv.getNodeValue()) == null) {
			System.out.println("Init error: couldn't get servlet-container");
			return false;
		}
		m_servletContainer = value.trim();

		// get data-source
		nl = m_document.getElementsByTagName("data-source");
		if (nl == null || nl.getLength() == 0
				|| (node = nl.item(0)) == null
				|| (nv = node.getFirstChild()) == null
				|| (value = nv.getNodeValue()) == null) {
			System.out.println("Init error: couldn't get data-source");
			return false;
		}
		m_dataSource = value.trim();

		// get servlet-pool-use
		nl = m_document.getElementsByTagName("servlet-pool-use");
		if (nl == null || nl.getLength() == 0
				|| (node = nl.item(0)) == null
				|| (nv = node.getFirstChild()) == null
				|| (value = nv.getNodeValue()) == null) {
			System.out.println("Init error: couldn't get servlet-pool-use");
			return false;
		} else {
			// Trimmed but case-sensitive, so only the text "true" enables the servlet
			// pool; "TRUE" gives false.
			if ("true".equals(value.trim())) {
				m_servletPoolUse = true;
			} else {
				m_servletPoolUse = false;
			}
		}
		
		return true;
	}

	public static boolean getServletPoolUse() {
		return m_servletPoolUse;
	}

	public static String getDataSource() {
		return m_dataSource;
	}

	public static String getServletContainer() {
		return m_servletContainer;
	}

	public static String getDBDriverClass() {
		return m_driverClass;
	}

	public static String getDBUrl() {
		return m_dbUrl;
	}

	public static String getDBUsername() {
		return m_dbUserName;
	}

	public static String getDBPassword() {
		return m_dbPassword;
	}


	/**
	 * If the container was never created, getInstance() returns null and the resulting exception
	 * lands in the catch block.
	 */
	void init() throws DBInitException {
		try {
			m_conn = DBConnectionContainer.getInstance().getConnection();
			// a data-source connection goes back to its pool; nothing here uses it
			if (m_servletPoolUse && m_conn != null) m_conn.close();
		}catch(Exception e) {
			System.out.println("retry get Connection");
			System.out.println("m_conn::::::::::::::::::::::::;"+m_conn);
			if(m_conn == null) {
				System.out.println("m_conn::::is null");
				// This only resets the shared static field; the existing container is not rebuilt
				// with the new size.
				if(m_conPool <= 0) {
					m_conPool = 10;
				}
			}
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on any failure, including when the container does not exist. In list mode the
	 * call blocks until an idle connection is available.
	 */
	public Connection getConnection(){
		Connection conn = null;
		try {
			conn = DBConnectionContainer.getInstance().getConnection();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return conn;
	}

	public static Document getPageDocument() {
		return m_document;
	}
	
	/**
	 * This stays null until initPageInfo() has run. getChildNodes also includes whitespace text
	 * nodes between elements, not just element children.
	 */
	public static NodeList getpageContentChildNodeList() {
		return pageContentChildNodeList;
	}
	
	public static NodeList getpageUnitChildNodeList() {
		return pageUnitChildNodeList;
	}
	
	public ListPageController() {
		super();
	}
	

	public void close() throws Exception {
		// nothing to do
	}
	

	/**
	 * External general and parameter entities are switched off before the builder is created,
	 * because settings apply only to builders made afterwards. On a parse or I/O error the stack
	 * trace is printed and m_document keeps its previous value.
	 */
	public static void readPageXML(File file){
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;

		// do not resolve external entities while parsing the template
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
			// parser does not support these features
		}
        
		try{		
			builder = factory.newDocumentBuilder();
			m_document = builder.parse(file);
			
		}catch(SAXException sxe){
			// A SAXException that wraps another exception prints the wrapped one instead, since it
			// points at the real cause.
			Exception x = sxe;
	        if (sxe.getException() != null)
	            x = sxe.getException();
	        x.printStackTrace();
		}catch (ParserConfigurationException pce) {
	        pce.printStackTrace();
		} catch (IOException ioe) {
	        ioe.printStackTrace();
		}
                					
	}
	

	public static void initPageInfo() throws Exception {
		if (m_document == null) {
			System.out.println("document 문서가 정상적으로 인식 되지 못햇습니다.");
			return;
		}
		
		// Keeps the child list of whatever node XPathHelper.findPath returns for each path.
		pageContentChildNodeList = XPathHelper.findPath(m_document, "/PAGE/LIST/CONTENT").getChildNodes();
		pageUnitChildNodeList = XPathHelper.findPath(m_document, "/PAGE/UNIT").getChildNodes();

	}

}
