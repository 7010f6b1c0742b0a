/*
 * Callback contract for objects that are told when a watched file has changed.
 */
package elletia.fw.loader;

public abstract interface FileChangeListener
{
	public abstract void fileChanged(String fileName);
}
