/*
 * Singleton that polls registered files every 5 seconds on a daemon Timer. Each poll compares a
 * manager's stored modification time with the file's current one and calls fileChanged when they
 * differ. Listeners are added with addFileChangeListener, and polling starts only once startTimer
 * is called. Each call to startTimer schedules one more task.
 */
package elletia.beans.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FileChangeMonitor {
	private static FileChangeMonitor monitor = null;
	/**
	 * A daemon timer thread does not keep the JVM running on its own.
	 */
	private Timer timer = new Timer(true);
	private int period = 5000;
	private ArrayList listenerList;

	public static final synchronized FileChangeMonitor getInstance() {
		if (monitor == null)
			monitor = new FileChangeMonitor();

		return monitor;
	}

	private FileChangeMonitor() {
		listenerList = new ArrayList();
	}


	public void startTimer() {
		FileChangeMonitorTask task = new FileChangeMonitorTask();
		// First poll after 5000 ms, then every 5000 ms.
		timer.schedule(task, period, period);
	}

	public void addFileChangeListener(FileChangeListener listener) {
		listenerList.add(listener);
	}

	class FileChangeMonitorTask extends TimerTask {

		public FileChangeMonitorTask() {
		}

		public void run() {
			for (int i = 0; i < listenerList.size(); i++) {
				// Run casts every entry, so listeners must be FileChangeManager instances; any
				// other FileChangeListener raises ClassCastException here.
				FileChangeManager manager = (FileChangeManager) listenerList.get(i);
				long fileLastModified = 0;
				try
				{
					File file = new File(manager.fileName);
					fileLastModified = file.lastModified();
				}
				catch (NullPointerException fne)
				{
					System.err.println("Usage: FileChangeMonitor.java FileChangeMonitorTask run() NullPointerException - fileName");
				}				

				if (manager.lastModified != fileLastModified) {
					// The stored time is updated before the callback, so one change is reported
					// once; a deleted file reads as 0, which also differs and fires.
					manager.lastModified = fileLastModified;
					manager.fileChanged();
				}
			}
		}
	}
}
