/*
 * Parses XML files into JDOM Documents, caches them by file name in a single shared instance and
 * reparses one when notified that it changed. When the system property oc4j.home is set, the
 * constructor points the default resource at its config/framework.xml and parses it at once;
 * otherwise the default stays "/framework.xml" and is parsed on first use. load parses without
 * validation, stores the Document and registers with the FileMonitor for that name at 2000 ms. The
 * static m_lock guards instance creation and parsing.
 */
package elletia.fw.loader;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLLoader implements Loader, FileChangeListener
{

	private Map m_caches;
	private long m_interval;
	private FileMonitor m_monitor;
	private static byte m_lock[] = new byte[0];
	private static volatile XMLLoader m_loader = null;
	private String m_resource;
	private boolean isDebug;

	private XMLLoader()
	{
		m_interval = 2000L;
		m_resource = "/framework.xml";
		// Debug output is on for this loader, so each load step and each failure message is
		// printed to standard output.
		isDebug = true;
		m_caches = new Hashtable();
		m_monitor = FileMonitor.getInstance();
		Properties properties = System.getProperties();
		// Example: with oc4j.home=/opt/oc4j, the default resource becomes
		// /opt/oc4j/config/framework.xml.
		if (properties.containsKey("oc4j.home"))
		{
			m_resource = (new StringBuilder(String.valueOf(properties.getProperty("oc4j.home")))).append("/config/framework.xml").toString();
			load(m_resource);
		}
	}

	/**
	 * Double-checked lazy creation. Construction may already parse a file while m_lock is held,
	 * which works because load takes the same monitor reentrantly.
	 */
	public static XMLLoader getInstance()
	{
		if (m_loader == null)
			synchronized (m_lock)
			{
				if (m_loader == null)
					m_loader = new XMLLoader();
			}
		return m_loader;
	}

	public void fileChanged(String fileName)
	{
		log((new StringBuilder("File Changed -> ")).append(fileName).toString());
		load(fileName, true);
	}

	public void load(String fileName)
	{
		load(fileName, false);
	}

	/**
	 * Unlike the Loader signature, this returns the Document. That is the cached one when not
	 * reloading, the fresh one on success, and the previous cached one after a failed reload,
	 * since that one stays in the map. Returns null when nothing was ever parsed for the name.
	 */
	public Document load(String fileName, boolean isReload)
	{
		Document document = (Document) m_caches.get(fileName);
		if (isReload || document == null)
			synchronized (m_lock)
			{
				if (isReload || document == null)
				{
					try
					{
						SAXBuilder saxbuilder = new SAXBuilder(false);
						// do not resolve external entities while parsing
						saxbuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
						saxbuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						log((new StringBuilder("************* XMLLoader.load() 1->")).append(fileName).toString());
						// The name is always treated as a file-system path here; there is no
						// classpath fallback as in PropertyLoader.
						document = saxbuilder.build(new File(fileName));
						log((new StringBuilder("************* XMLLoader.load() 2->")).append(document).toString());
						m_caches.put(fileName, document);
						m_monitor.addFileChangeListener(this, fileName, m_interval);
					} catch (JDOMException jdomexception)
					{
						log((new StringBuilder("[JDOMException]XMLLoader.load(String fileName)")).append(jdomexception.getMessage()).toString());
					} catch (Exception exception)
					{
						log((new StringBuilder("[Exception]XMLLoader.load(String fileName)")).append(exception.getMessage()).toString());
					}
				}
			}
		return document;
	}

	public Document getDocument()
	{
		return getDocument(m_resource);
	}

	/**
	 * A null name falls back to the default. The substitution comes before the lookup because
	 * Hashtable rejects null keys. Returns null if parsing failed.
	 */
	public Document getDocument(String fileName)
	{
		if (fileName == null)
			fileName = m_resource;
		Document document = (Document) m_caches.get(fileName);
		if (document == null)
		{
			load(fileName);
			document = (Document) m_caches.get(fileName);
		}
		return document;
	}

	protected void log(Object object)
	{
		if (isDebug)
			System.out.println(object.toString());
	}

	protected void finalize()
			throws Throwable
	{
		m_caches.clear();
		m_caches = null;
		m_resource = null;
	}
}
