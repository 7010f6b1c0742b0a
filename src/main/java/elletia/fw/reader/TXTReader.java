/*
 * Loads java.util.Properties files through a lazily created singleton and caches each result in a
 * static map keyed by the requested filename, so after a successful load that name is not read
 * again. Calls without a name, or with null, use m_resource; the constructor preloads it only when
 * it is non-empty.
 */
package elletia.fw.reader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TXTReader {

	private static TXTReader m_reader;
	private static Map m_maps = new HashMap();
	private static byte[] m_lock = new byte[0];
	private static String m_resource = "";

	private TXTReader() {
		if (m_resource != null && !m_resource.equals("")) {
			this.load(m_resource);
		}
	}
	
	public static TXTReader getInstance() {
		if (m_reader == null) {
			m_reader = new TXTReader();
		}
		return m_reader;
	}
	
	private  Properties load(String filename) {
		InputStream inputstream = null;
		Properties properties = (Properties)m_maps.get(filename);
		if (properties == null) {
			try {
				 try {
					// A filesystem path is tried first, and the classpath is used only when no
					// such file exists.
					inputstream = new FileInputStream(filename);
				} catch (FileNotFoundException e) {
					// fall back to the classpath
					inputstream = TXTReader.class.getResourceAsStream(filename);
				}
				// The object exists before load runs, so when no stream is found or reading fails
				// the caller still gets this empty Properties; it is not cached, and the next call
				// tries again.
				properties = new Properties();
				properties.load(inputstream);
				//SYNCHRONIZATION: This section is synchronized
				//when map.put method is executed.
				synchronized (m_lock) {
					m_maps.put(filename, properties);
				}
				
			} catch (Exception e) {
				
			  
			} finally {
				try {
					if (inputstream != null) {
						inputstream.close();
					}
				} catch (Exception e) {
					
				}
			}
		}
		
		return properties;
	}

	public Properties getProperties() {
		return this.getProperties(m_resource);
	}
	
	public Properties getProperties(String filename) {
		if (filename == null) {
			filename = m_resource;
		}
		return this.load(filename);
	}
}
