/*
 * Singleton that polls files on one daemon Timer, with one task per file name, and notifies a
 * PropertyFileListener when a file's modification time changes. addPropertyFileListener resolves
 * the file, first on disk and otherwise through the listener's class loader. It then records the
 * file's current time and schedules polling at the given rate. removePropertyFileListener cancels
 * by file name. Each event reports the name as registered, not the resolved path.
 */
package elletia.beans.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;



public class PropertyMonitor {

	private static PropertyMonitor instance = null;

	private Timer timer = null;

	private Hashtable timerEntries = null;

	/**
	 * Both branches return the same instance; synchronized keeps concurrent first calls from
	 * creating two.
	 */
	public final static synchronized PropertyMonitor getInstance() {
		if (instance == null) {
			instance = new PropertyMonitor();
		} else {
			return instance;
		}
		return instance;
	}

	private PropertyMonitor() {
		this.timer = new Timer(true);
		this.timerEntries = new Hashtable();
	}

	public void addPropertyFileListener(PropertyFileListener listener,
			String fileName, long monitoringRate)
			throws FileNotFoundException {
		// The key is the name string, so a second listener for the same name is dropped, while two
		// spellings of one file get separate tasks.
		if (!this.timerEntries.containsKey(fileName)) {
			// The task constructor can throw FileNotFoundException, and then nothing is stored or
			// scheduled.
			PropertyMonitorTask task = new PropertyMonitorTask(listener, fileName);
			timerEntries.put(fileName, task);
			// First check after monitoringRate ms, then every monitoringRate ms; Timer throws
			// IllegalArgumentException for a rate of zero or less.
			timer.schedule(task, monitoringRate, monitoringRate);
		}
	}

	public void removePropertyFileListener(PropertyFileListener listener,
			String fileName) {
		// Matching is by file name alone, so the task is cancelled whichever listener is passed.
		PropertyMonitorTask task = (PropertyMonitorTask) timerEntries.remove(fileName);
		if (task != null)
			task.cancel();
	}

	protected void fireFileChangeEvent(PropertyFileListener listener,
			String fileName) {
		// Runs synchronously on the timer thread, so a slow listener delays every other file's
		// check.
		listener.fileChanged(fileName);
	}

	class PropertyMonitorTask extends TimerTask {
		PropertyFileListener listener;

		String fileName;

		File monitoredFile;

		/**
		 * Milliseconds since the epoch, or 0 while the file is missing.
		 */
		long lastModified;

		public PropertyMonitorTask(PropertyFileListener listener,
				String fileName) throws FileNotFoundException {
			this.listener = listener;
			this.fileName = fileName;
			this.lastModified = 0;
			this.monitoredFile = new File(fileName);
			// fall back to the listener's class path when the file is not on disk
			if (!this.monitoredFile.exists()) {
				URL fileUrl = listener.getClass().getClassLoader().getResource(
						fileName);
				if (fileUrl == null) {
					throw new FileNotFoundException(
							"Usage: java FileMonitor File Not Found - "
									+ fileName);
				}
				// Uses the decoded URL as a file path, else the URL's path part.
				try {
					// toURI decodes escapes such as %20; when it fails, getFile keeps the raw,
					// still-encoded path.
					monitoredFile = new File(fileUrl.toURI());
				} catch (Exception e) {
					monitoredFile = new File(fileUrl.getFile());
				}
			}
			this.lastModified = monitoredFile.lastModified();
		}

		public void run() {
			// A missing file reads as 0, so deletion fires one event and reappearance another.
			long lastModified = monitoredFile.lastModified();
			if (lastModified != this.lastModified) {
				this.lastModified = lastModified;
				fireFileChangeEvent(listener, this.fileName);
			}
		}
	}
}
