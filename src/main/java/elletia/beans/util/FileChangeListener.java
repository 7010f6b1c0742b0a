/*
 * Callback interface with a single no-argument method, run when a watched file's modification time
 * changes.
 */
package elletia.beans.util;


public interface FileChangeListener {
	public void fileChanged();
}
