/*
 * Holds a Properties object for each of a set of file names and keeps them current through
 * PropertyMonitor. The constructor takes a table keyed by file name, registers this object as
 * listener for each name, then loads every file. PropertyMonitor later calls fileChanged from its
 * timer thread, which reloads just that file. getProperties returns the current object for a name,
 * or null for a name not in the table.
 */
package elletia.beans.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class PropertyManager implements PropertyFileListener {
	/**
	 * Passed unchanged as a Timer period in milliseconds, so 5*60 means a check every 300 ms.
	 */
	private long checkPeriod = 5 * 60;

	private Hashtable fileEntries;

	public PropertyManager(Hashtable entries) {
		// A null table becomes an empty one; otherwise the caller's table is used directly and
		// loads write into it.
		fileEntries = (entries == null) ? new Hashtable() : entries;
		createPropertyMonitor();
		loadProperties();
	}

	public long getCheckPeriod() {
		return checkPeriod;
	}

	/**
	 * Only later registrations use the new value; the constructor has already passed checkPeriod
	 * to PropertyMonitor.
	 */
	public synchronized void setCheckPeriod(long period) {
		checkPeriod = period;
	}

	private void createPropertyMonitor() {
		for (Enumeration e = fileEntries.keys(); e.hasMoreElements();) {
			String fileName = (String) e.nextElement();
			try {
				// PropertyMonitor keeps only the first listener per file name, so a name already
				// registered by another listener brings this manager no reload events.
				PropertyMonitor.getInstance().addPropertyFileListener(this, fileName,
						checkPeriod);
			} catch (FileNotFoundException fne) {
				// A file found neither on disk nor on the class path is only reported;
				// loadProperties still tries it and fails the same way.
				fne.printStackTrace();
			}
		}
	}

	public Properties getProperties(String fileName) {
		return (Properties) fileEntries.get(fileName);
	}

	private void loadProperties() {
		for (Enumeration e = fileEntries.keys(); e.hasMoreElements();) {
			String fileName = (String) e.nextElement();
			Properties props = new Properties();
			try {
				InputStream in = new FileInputStream(fileName);
				try {
					props.load(in);
					// The table entry is replaced only after a successful load; if opening or
					// reading fails, the earlier value stays.
					fileEntries.put(fileName, props);
				} finally {
					in.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		}
	}

	private void reloadProperties(String fileName) {
		// Loads into the existing object so callers already holding it see new values; keys
		// deleted from the file remain.
		Properties props = (Properties) fileEntries.get(fileName);
		if (props == null)
			props = new Properties();
		try {
			InputStream in = new FileInputStream(fileName);
			try {
				props.load(in);
				fileEntries.put(fileName, props);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void fileChanged(String fileName) {
		reloadProperties(fileName);
	}

	/**
	 * Demo that watches example.properties for one minute; the monitor's timer is a daemon, so the
	 * JVM can exit after the sleep.
	 */
	public static void main(String args[]) throws Exception {
		Hashtable entries = new Hashtable();
		entries.put("example.properties", new Properties());

		new PropertyManager(entries);

		Thread.sleep(60000);
	}
}
