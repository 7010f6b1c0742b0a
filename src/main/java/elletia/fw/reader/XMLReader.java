/*
 * Parses XML files into JDOM Documents cached by filename, and turns a document's DataBase element
 * into an array of database pool configurations kept in static fields. At class initialization
 * PROPERTY_ROOT is looked up through JNDI, and the static block then rebuilds m_resource from it.
 * As a result, the no-argument getDocument reads PROPERTY_ROOT plus "/log.xml". loadDBConfig must
 * run before getDBConfig and getDefaultAlias return loaded values.
 */
package elletia.fw.reader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

import elletia.fw.factory.ObjectFactory;
import elletia.fw.sql.dbconfig.DBConfig;
import elletia.fw.sql.dbconfig.DBPoolConfig;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XMLReader {
	private static String m_resource = "/log.xml";
	public static final String PROPERTY_ROOT = RetrievePropertyRoot();

	private static Map m_docMap = new HashMap();
	private static byte[] m_lock = new byte[0];
	private static String m_defaultAlias = "POOL_1";
	private static DBConfig[] m_dbconfig;
	
	static {
		System.getProperties();
		// If the JNDI lookup failed, PROPERTY_ROOT is null and string concatenation yields
		// "null/log.xml".
		m_resource = PROPERTY_ROOT+"/log.xml";
		System.out.println(" m_resource : "+m_resource);
	}

	private static String RetrievePropertyRoot() {
		try {
			InitialContext initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			return (String) envCtx.lookup("PropertyRoot");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static Document getDocument() {
		return getDocument(m_resource);
	}

	public static Document getDocument(String filename) {
		Document document;
		synchronized (m_lock) {
			document = (Document)m_docMap.get(filename);
		}
		if (document==null) {
			document = load(filename);
		}
		return document;
	}

	/**
	 * The cache is checked again under the lock, but parsing runs outside it. Two threads that
	 * miss together may both parse, and the later put replaces the earlier Document.
	 */
	private static Document load(String filename) {
		Document document;
		synchronized (m_lock) {
			document = (Document)m_docMap.get(filename);
		}

		if(document == null) {
			try {
				SAXBuilder builder = new SAXBuilder(false);
				// do not resolve external entities
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// The name is opened as a filesystem path, with no classpath fallback here.
				document = builder.build(new File(filename));

				//SYNCHRONIZATION: This section is synchronized
				//when map.put method is executed.
				synchronized (m_lock) {
					m_docMap.put(filename, document);
				}
			}catch (Exception e) {
				System.out.println("[JDOMException]XMLReader.load(String filename)"+ e.getMessage());
			}
		}
		return document;
	}

	public static DBConfig[] loadDBConfig(Document doc) {
		if(doc==null) {
			System.out.println("[LOG] XMLReader.getDBConfig(Document doc) -> doc is null");
			return null;
		}

		String name = null;
		try {
			name = "DataBase";
			// A missing DataBase element throws NullPointerException, which the catch below
			// reports. The alias is set before the children are read, so it can change even when
			// the pool list does not.
			m_defaultAlias = doc.getRootElement().getChild(name).getAttributeValue("defaultalias");
			List dblist = new ArrayList();
			Iterator i = doc.getRootElement().getChild(name).getChildren().iterator();
			while(i.hasNext()){
				Element element = (Element)i.next();
				DBPoolConfig dbpoolconfig = (DBPoolConfig)ObjectFactory.getInstance("DBPoolConfig", true);
				dbpoolconfig.load(element.getChildren());
				// Entries failing isValid are dropped, so the array can be shorter than the number
				// of child elements.
				if(dbpoolconfig.isValid()){
					dblist.add(dbpoolconfig);
				}
			}
			m_dbconfig = new DBConfig[dblist.size()];
			dblist.toArray(m_dbconfig);
		}catch(Exception e){
			System.out.println("[Exception]XMLReader.loadDBConfig(Document doc)");
			System.out.println("-> "+e.getMessage());
		}
		// After an exception this is whatever array an earlier call stored, or null.
		return m_dbconfig;
	}
	
	public static String getDefaultAlias() {
		return m_defaultAlias;
	}
	public static DBConfig[] getDBConfig() {
		return m_dbconfig;
	}
}
