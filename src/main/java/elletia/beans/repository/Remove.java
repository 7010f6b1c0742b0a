/*
 * Deletes one file built from a directory and a name, either of which may be null; the Hashtable
 * form takes them from the _PATH and _NAME entries.
 */
package elletia.beans.repository;

import java.io.File;
import java.util.Hashtable;

public class Remove implements RequestReference
{
	public static final void remove(String target, String user, Hashtable input) 
	{
		String path = (String)input.get(_PATH);
		String name = (String)input.get(_NAME);

		Remove.remove(path,name);
	}

	public static final void remove(String path, String name)
	{
		File file = null;

		if(path == null) file = new File(name);
		else if(name == null ) file = new File(path);
		else file = new File(path, name);

		file.delete();
	}
}
