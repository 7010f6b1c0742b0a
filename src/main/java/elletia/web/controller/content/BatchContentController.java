/*
 * Works with the msaf_log directory under the temp-file repository path, which each method looks
 * up again through a SYSTEM request. getLogs lists the directory, viewLog reads one file from it
 * whole, and getSavePath returns its path string.
 */
package elletia.web.controller.content;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Vector;

import elletia.beans.repository.Request;
import elletia.web.controller.ElletiaController;

public class BatchContentController extends ElletiaController {
	public File[] getLogs() {
		Hashtable param = new Hashtable();
		param.put("TARGET", "TEMPFILE");
		String tempPath = (String) Request.request(Request.SYSTEM, "REPOSITORY_PATH", param);
		
		File dir = new File(tempPath + "/msaf_log");
		Vector result = new Vector();
		
		// Returns null when the directory does not exist. File.listFiles also returns null when
		// the path is not a directory.
		if(dir != null && dir.exists()) {
			return dir.listFiles();
		}
		
		return null;
		
	}
	
	/**
	 * Reads the whole file into memory. Returns null when the file is missing or cannot be read.
	 */
	public byte[] viewLog(String fileName) {
		Hashtable param = new Hashtable();
		param.put("TARGET", "TEMPFILE");
		String tempPath = (String) Request.request(Request.SYSTEM, "REPOSITORY_PATH", param);
		
		// only the plain file name is used so the lookup stays inside the log directory
		File file = new File(tempPath + "/msaf_log", new File(fileName).getName());
		byte[] buf = null;
		
		if(file != null && file.exists()) {
			FileInputStream fis = null;
			try {
				// The buffer is sized from the file length cast to int, so one array holds the
				// whole file.
				buf = new byte[(int) file.length()];
				fis = new FileInputStream(file);
				fis.read(buf);
			} catch(Exception e) {
				e.printStackTrace();
				buf = null;
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		} 
		
		return buf;
	}
	
	/**
	 * Builds the same directory path as the other methods without checking that it exists.
	 */
	public String getSavePath(){
		Hashtable param = new Hashtable();
		param.put("TARGET", "TEMPFILE");
		String tempPath = (String) Request.request(Request.SYSTEM, "REPOSITORY_PATH", param);
		tempPath = tempPath + "/msaf_log";
		return tempPath; 
	}
}
