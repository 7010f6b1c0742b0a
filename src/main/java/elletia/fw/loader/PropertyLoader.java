/*
 * Reads Java properties files into a per-name cache held by a single shared instance, and reloads
 * a file when told it changed. getProperties looks in the cache and calls load on a miss. load
 * opens the name as a file-system path, falls back to a classpath resource, parses it, stores the
 * result and registers this loader with the FileMonitor for that name at a 2000 ms interval.
 * fileChanged forces a reload of the same name. The static m_lock guards both instance creation
 * and every parse.
 */
package elletia.fw.loader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class PropertyLoader implements Loader, FileChangeListener
{

	/**
	 * Maps each file name, as passed to load, to its parsed Properties. It is a Hashtable, so
	 * single lookups outside the lock are synchronized and null names are rejected.
	 */
	private Map m_caches;
	private FileMonitor m_monitor;
	private long m_interval;
	private String m_resource;
	private static byte m_lock[] = new byte[0];
	private static volatile PropertyLoader m_reader = null;
	private boolean isDebug = false;

	/**
	 * Lazily creates the single instance with double-checked locking; m_reader is volatile, so a
	 * thread that sees it non-null also sees the constructed fields.
	 */
	public static PropertyLoader getInstance()
	{
		if (m_reader == null)
			synchronized (m_lock)
			{
				if (m_reader == null)
					m_reader = new PropertyLoader();
			}
		return m_reader;
	}

	private PropertyLoader()
	{
		m_interval = 2000L;
		m_resource = "/server.properties";
		m_caches = new Hashtable();
		m_monitor = FileMonitor.getInstance();
	}

	/**
	 * Callback registered in load; it forces a fresh parse even though the name is already cached.
	 */
	public void fileChanged(String fileName)
	{
		log((new StringBuilder()).append("File Changed -> ").append(fileName).toString());
		load(fileName, true);
	}

	public void load(String fileName)
	{
		load(fileName, false);
	}

	/**
	 * With isReload false, a cached entry is left untouched; with true, the file is parsed again.
	 * On any failure (neither file nor resource found, or a parse error) the exception is printed
	 * and the map keeps its previous entry, if any.
	 */
	public void load(String fileName, boolean isReload)
	{
		log((new StringBuilder()).append("####### 1-> ").append(fileName).append(" @ ").append(isReload).toString());
		InputStream inputstream = null;
		if (m_caches == null)
			System.out.println("^^");
		Properties properties = (Properties) m_caches.get(fileName);
		if (isReload || properties == null)
			synchronized (m_lock)
			{
				if (isReload || properties == null)
				{
					log((new StringBuilder()).append("####### 2-> ").append(fileName).append(" @ ").append(isReload).toString());
					try
					{
						try
						{
							inputstream = new FileInputStream(fileName);
						} catch (FileNotFoundException fnfe)
						{
							log((new StringBuilder()).append("####### 3-> ").append(fnfe).toString());
							// A leading slash, as in the default "/server.properties", resolves
							// from the classpath root. If the resource is also absent, the stream
							// is null and properties.load throws, which lands in the catch below.
							inputstream = (PropertyLoader.class).getResourceAsStream(fileName);
						}
						properties = new Properties();
						properties.load(inputstream);
						m_caches.put(fileName, properties);
						// Registration happens only after a successful parse, including on
						// reloads, so this method attaches the listener only to names that loaded.
						m_monitor.addFileChangeListener(this, fileName, m_interval);
						inputstream.close();
					} catch (Exception exception)
					{
						System.out.println(exception);
					} finally
					{
						if (inputstream != null)
							try
							{
								inputstream.close();
							} catch (Exception closeException)
							{
							}
					}
				}
			}
		log(properties);
	}

	public Properties getProperties()
	{
		return getProperties(m_resource);
	}

	/**
	 * A null name means the default resource, and it must be replaced before the lookup because
	 * Hashtable throws on a null key. Returns null when loading failed.
	 */
	public Properties getProperties(String fileName)
	{
		if (fileName == null)
			fileName = m_resource;
		Properties properties = (Properties) m_caches.get(fileName);
		if (properties == null)
		{
			load(fileName);
			properties = (Properties) m_caches.get(fileName);
		}
		return properties;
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
	}
}
