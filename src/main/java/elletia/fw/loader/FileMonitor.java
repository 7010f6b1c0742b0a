package elletia.fw.loader;

import java.io.FileNotFoundException;

import elletia.beans.util.PropertyFileListener;
import elletia.beans.util.PropertyMonitor;

/**
 * Singleton that polls files for PropertyLoader and XMLLoader. The polling is done by
 * elletia.beans.util.PropertyMonitor (one daemon Timer, modification time); this class only adapts
 * the listener interface.
 */
public class FileMonitor {

	private static FileMonitor instance = null;

	public static synchronized FileMonitor getInstance() {
		if (instance == null)
			instance = new FileMonitor();
		return instance;
	}

	private FileMonitor() {
	}

	/**
	 * As in PropertyMonitor, only the first registration per file name is kept, and a file that
	 * is neither on disk nor on the class path throws FileNotFoundException.
	 */
	public void addFileChangeListener(final FileChangeListener listener, String fileName,
			long period) throws FileNotFoundException {
		PropertyMonitor.getInstance().addPropertyFileListener(new PropertyFileListener() {
			public void fileChanged(String fileName) {
				listener.fileChanged(fileName);
			}
		}, fileName, period);
	}
}
