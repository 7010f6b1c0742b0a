/*
 * FileChangeManager that keeps a Properties object loaded from its file. When FileChangeMonitor
 * reports a change, it reloads the file into that same object. When the file name contains
 * "repository" or "serverinfo", each load also hands the Properties to Request.setProps.
 */
package elletia.beans.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import elletia.beans.repository.Request;

public class PropertyChangeManager extends FileChangeManager {

	/**
	 * The same instance is reused across reloads; Properties.load adds and overwrites keys but
	 * does not drop keys deleted from the file.
	 */
	private Properties props = new Properties();

	public PropertyChangeManager(String fileName) {
		super(fileName);
		loadProperties();
	}

	public Properties getProperties() {
		return props;
	}

	private void loadProperties() {
		try
		{
			FileInputStream propertyFile = new FileInputStream(this.fileName);
			try
			{
				props.load(propertyFile);
			}
			finally
			{
				propertyFile.close();
			}
		}
		catch (FileNotFoundException fne)
		{
			System.err.println("Usage: PropertyChangeManager.java Constructor FileNotFoundException - " + this.fileName);
		}
		catch (IOException ie)
		{
			System.err.println("Usage: PropertyChangeManager.java Constructor IOException");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Runs even after a failed load, so Request then receives the earlier or empty contents.
		if (this.fileName.indexOf("repository") > -1
		 || this.fileName.indexOf("serverinfo") > -1) 
		{
			Request.setProps(props);
		}
	}

	public void fileChanged() {
		loadProperties();
	}
}
