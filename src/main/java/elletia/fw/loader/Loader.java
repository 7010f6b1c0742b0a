/*
 * Contract for components that load a resource identified by a file name.
 */
package elletia.fw.loader;

public abstract interface Loader
{

	public abstract void load(String fileName);

}
