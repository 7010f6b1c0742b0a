/*
 * Loads database settings from listpage_template.xml under PROPERTY_ROOT once, in the static
 * initializer, and creates a connection pool of the configured size. popupList and getFilePath
 * each lock on the class, call init() to take one pooled connection into a static field, then run
 * a PopupHandler that reads it through getConnection() and returns it through close(). That single
 * static connection is the state shared by all callers, so the take, use and return steps must
 * stay in this order inside the lock.
 */
package com.alvirio.elletia.popup;

import com.alvirio.elletia.popup.db.DBConnectionContainer;
import com.alvirio.elletia.popup.db.DBInitException;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import elletia.beans.repository.Request;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PopupMain{
	
	/**
	 * Connection settings filled by config() from the parsed XML and exposed through the static
	 * getters.
	 */
	private static String m_driverClass = null;
	private static String  m_dbUrl	= null;
	private static String  m_dbUserName = null;
	private static String  m_dbPassword = null;
	private static int m_conPool = 10;
	
	private static Document m_document;

	public static final String PROPERTY_ROOT = Request.PROPERTY_ROOT;
	
	/**
	 * Single connection shared by all callers; init() fills it, close() returns it to the pool and
	 * nulls it.
	 */
	private static Connection m_conn;
	private static PopupMain m_popMain ;

	static{
		// The pool is only created when all five settings were read; a parse failure leaves
		// m_document null, so the first lookup in config() throws and the exception is printed
		// here, leaving no pool.
		try{
			readPageXML(new File(PROPERTY_ROOT, "listpage_template.xml"));
			if(config()){
				DBConnectionContainer.createInstance(m_conPool);
				initPageInfo();
			}else
				System.out.println("설정정보 초기화 실패 ");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each setting is the trimmed text of the first child of the first element with that tag, read
	 * in the order driver-class, url, username, password, connection-pool; the first missing one
	 * prints a message and returns false, leaving later settings unread. For example
	 * <connection-pool> 5 </connection-pool> sets the pool size to 5, while non-numeric text
	 * throws NumberFormatException out of this method.
	 */
	public static boolean config()  throws Exception{
		Node node     = null;
		Node nv     = null;
		String value = null;
		NodeList nl = m_document.getElementsByTagName("driver-class");
		if(nl == null || nl.getLength() == 0){
			System.out.println("Init error: couldn't get driver-class");
			return false;
		}else{
			node = nl.item(0);
			if (node != null) {
				nv = node.getFirstChild();
				if( nv != null){
					value = nv.getNodeValue();
					if (value != null) {
						m_driverClass = value.trim();
					}else{
						System.out.println("Init error: couldn't get driver-class");
						return false;
					}
				}else
				{
					System.out.println("Init error: couldn't get driver-class");
					return false;
				}
			}else{
				System.out.println("Init error: couldn't get driver-class");
				return false;
			}
		
		}
		
		nl = m_document.getElementsByTagName("url");
		if(nl == null || nl.getLength() == 0){
			System.out.println("Init error: couldn't get url");
			return false;
		}else{
			node = nl.item(0);
			if (node != null) {
				nv = node.getFirstChild();
				if( nv != null){
					value = nv.getNodeValue();
					if (value != null) {
						m_dbUrl = value.trim();
					}else{
						System.out.println("Init error: couldn't get url");
						return false;
					}
				}else{
					System.out.println("Init error: couldn't get url");
					return false;
				}
			}else{
				System.out.println("Init error: couldn't get url");
				return false;
			}
		}

		
		nl = m_document.getElementsByTagName("username");
		if(nl == null || nl.getLength() == 0){
			System.out.println("Init error: couldn't get username");
			return false;
		}else{
			node = nl.item(0);
			if (node != null) {
				nv = node.getFirstChild();
				if( nv != null){
					value = nv.getNodeValue();
					if (value != null) {
						m_dbUserName = value.trim();
					}else{
						System.out.println("Init error: couldn't get username");
						return false;
					}
				}else{
					System.out.println("Init error: couldn't get username");
					return false;
				}
			}else{
				System.out.println("Init error: couldn't get username");
				return false;
			}
		}
		
		
		nl = m_document.getElementsByTagName("password");
		if(nl == null || nl.getLength() == 0){
			System.out.println("Init error: couldn't get password");
			return false;
		}else{
			node = nl.item(0);
			if (node != null) {
				nv = node.getFirstChild();
				if( nv != null){
					value = nv.getNodeValue();
					if (value != null) {
						m_dbPassword = value.trim();
					}else{
						System.out.println("Init error: couldn't get password");
						return false;
					}
				}else{
					System.out.println("Init error: couldn't get password");
					return false;
				}
			}else{
				System.out.println("Init error: couldn't get password");
				return false;
			}
		}
		
		nl = m_document.getElementsByTagName("connection-pool");
		if(nl == null || nl.getLength() == 0){
			System.out.println("Init error: couldn't get connection-pool");
			return false;
		}else{
			node = nl.item(0);
			if (node != null) {
				nv = node.getFirstChild();
				if( nv != null){
					value = nv.getNodeValue();
					if (value != null) {
						m_conPool = Integer.parseInt(value.trim());
					}else{
						System.out.println("Init error: couldn't get connection-pool");
						return false;
					}
				}else{
					System.out.println("Init error: couldn't get connection-pool");
					return false;
				}
			}else{
				System.out.println("Init error: couldn't get connection-pool");
				return false;
			}
		}
		
		return true;
	}
	
	public static String getDBDriverClass(){
		return m_driverClass;
	}

	public static String getDBUrl(){
		return m_dbUrl;
	}
	
	public static String getDBUsername(){
		return m_dbUserName;
	}
	
	public static String getDBPassword(){
		return m_dbPassword;
	}
	
	/**
	 * Takes a connection from the pool into the shared field; must run before PopupHandler asks
	 * for it.
	 */
	static void init() throws DBInitException {
		m_conn = DBConnectionContainer.getInstance().getConnection();
	}
	
	public Connection getConnection(){
		return m_conn;
	}
	
	public static Document getPageDocument() {
		return m_document;
	}	
	
	/**
	 * Hands the current connection back to the pool and clears the field, so getConnection()
	 * returns null until the next init().
	 */
	public void close() throws Exception{
		DBConnectionContainer.getInstance().putConnection(m_conn);
		m_conn = null;
	}
	/**
	 * Any parse or I/O error is printed and m_document keeps its previous value.
	 */
	public static void readPageXML(java.io.File xmlFile) {
		DocumentBuilderFactory factory =
		    DocumentBuilderFactory.newInstance();
		try {
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder =
		    factory.newDocumentBuilder();
		    m_document = builder.parse(xmlFile);
		} catch (SAXException sxe) {
		   // Error generated during parsing)
		   Exception  x = sxe;
		   // A SAXException may wrap the real cause; that inner exception is printed when present.
		   if (sxe.getException() != null)
		       x = sxe.getException();
		   	x.printStackTrace();
		} catch (ParserConfigurationException pce) {
		    // Parser with specified options can't be built 
		    pce.printStackTrace();
		} catch (IOException ioe) {
		   // I/O error
		   ioe.printStackTrace();
		}
	}

	public static void initPageInfo() throws Exception{
		if (m_document == null) {
			System.out.println("document 문서가 정상적으로 인식 되지 못햇습니다.");
			return;
		}			
	}	
	
	/**
	 * 싱글톤 패턴으로 생성합니다.
	 * 
	 * @return PopupMain - PopupMain 인스턴스
	 */
	public static PopupMain getInstance(){
		// Created on the first call and reused afterwards.
		if(m_popMain == null){
			m_popMain = new PopupMain();
		}
		return m_popMain;
	}
	
	/**
	 * Popup 리스트를 가져옵니다.
	 * @param popupID
	 */
	public ArrayList popupList(String popupID){
		// Locking on the class object covers the static connection, so two calls through these
		// methods never hold it at the same time.
		synchronized(PopupMain.class){
		// Stays null only if the handler call throws; no data gives an empty list. A failed init
		// is only printed, and the handler still runs.
		ArrayList list=null;
		try {
			init();
		}catch(DBInitException de){
			de.printStackTrace();
		}	
		try{
			PopupHandler popupHandler = new PopupHandler(this);
			list = popupHandler.publish(popupID);			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return list;
		}
	}
	
	public Hashtable getFilePath(String contentID){
		// Same lock and init-then-handler order as popupList; if the handler's query fails it
		// returns the empty table it built, so callers get an empty Hashtable rather than null.
		synchronized(PopupMain.class){
		Hashtable params = new Hashtable();
		try {
			init();
		}catch(DBInitException de){
			de.printStackTrace();
		}	
		try {
			PopupHandler popupHandler = new PopupHandler(this);
			params = popupHandler.getFilePath(contentID);
		}catch(Exception e){
			e.printStackTrace();
		}
			
		return params;
		}
	}
	

}
