/*
 * Callback interface whose fileChanged gets the name of the changed file, letting one listener
 * watch several files through PropertyMonitor.
 */
package elletia.beans.util;

public interface PropertyFileListener {
	public void fileChanged(String fileName);
}
