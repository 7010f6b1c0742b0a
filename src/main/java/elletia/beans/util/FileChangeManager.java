/*
 * Base class for objects that watch one file. The constructor stores the file name and its current
 * modification time, so the first poll by FileChangeMonitor sees no change. Subclasses supply
 * fileChanged.
 */
package elletia.beans.util;

import java.io.File;


public abstract class FileChangeManager implements FileChangeListener {
	public String fileName;
	public long lastModified = 0;

	public FileChangeManager(String fileName){
		this.fileName = fileName;
		this.lastModified = 0;

        try
        {
        	File file = new File(fileName);
        	// File.lastModified gives 0 for a missing file, so a file that appears later counts as
        	// a change; a null fileName lands in the catch and leaves 0.
        	this.lastModified = file.lastModified();
        }
        catch (NullPointerException npe)
        {
        	System.err.println("Usage: FileChangeMonitor.java FileChangeMonitorTask run() NullPointerException - fileName");
        }    		

	}

	public abstract void fileChanged();
}
