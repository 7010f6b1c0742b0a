/*
 * Copies files. copy(target, user, data) reads source, destination, a FILE flag and an exclusion
 * table from the Hashtable, then routes to either a single-file copy or a flat directory copy.
 * Every copy creates missing destination parent directories. I/O failures are printed to standard
 * output rather than thrown, so callers get no signal that a copy failed.
 */
package elletia.beans.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Hashtable;


public class Copy implements RequestReference {

	public final static void copy(String target, String user, Hashtable data){
		String src_path = (String) data.get("SOURCE_PATH");
		String dest_path = (String) data.get("DEST_PATH");
		String file = (String) data.get("FILE");
		Hashtable excludedFileList = (Hashtable) data.get("EXCLUDED_FILE_LIST");
		
		// Only the exact string FALSE selects a directory copy. A null or any other FILE value
		// treats the paths as single files.
		if(file != null && file.equals("FALSE"))
			copyDirectory(src_path, dest_path, excludedFileList);
		else
			copy(src_path, dest_path);

	}
		
	public final static void copy(String src_path, String dest_path){

		FileInputStream fin = null;
		FileOutputStream fout = null;

		
		try {
			fin = new FileInputStream(src_path);
			File file = new File(dest_path);
			File parent = file.getParentFile();
			
			parent.mkdirs();
			
			fout = new FileOutputStream(dest_path);

			long totalBytes = 0;		// total bytes to send
			long leftBytes = 0;		// left bytes to send
			
			int bytes = 0;

			File srcFile = new File(src_path);
			// The loop stops once the source length is consumed or read reports end of file. For
			// example, a 25000-byte file is written in chunks of 10240, 10240 and 4520 when each
			// read fills the buffer.
			totalBytes = srcFile.length();
			leftBytes = totalBytes;
	
			byte[] buffer = new byte[10240];
			
			while( leftBytes > 0 )
			{			
				bytes = fin.read(buffer);
				if( bytes == -1 )
					break;
	
				fout.write(buffer, 0, bytes);
				fout.flush();
				
				leftBytes -= bytes;

			}			

		} catch (FileNotFoundException  fne) {
			System.out.println(	"Usage: Copy.java copy() FileNotFoundException SRC - "
							+ src_path + ", DEST - "
							+ dest_path);
		} catch (IOException  ie) {
			System.out.println(	"Usage: Copy.java copy() IOException");
		} finally {
			try {
				if (fin != null)
					fin.close();
				if (fout != null)
					fout.close();
			} catch (IOException ie) {
			}
		}

	}


	/**
	 * Same contract as copy, but the transfer is handed to FileChannel.transferTo, repeated
	 * until the whole file is moved.
	 */
	public final static void nioCopy(String src_path, String dest_path){
		
		FileInputStream fin = null;
		FileOutputStream fout = null;

		FileChannel in = null;
		FileChannel out = null;

		try {
			fin = new FileInputStream(src_path);
			File file = new File(dest_path);
			File parent = file.getParentFile();
			
			parent.mkdirs();
			
			fout = new FileOutputStream(dest_path);

			in = fin.getChannel();
			out = fout.getChannel();

			long position = 0;
			long size = in.size();
			// transferTo may move fewer bytes than asked, so the position advances by each
			// returned count until it reaches the size.
			while( position < size )
				position += in.transferTo(position, size - position, out);

		} catch (FileNotFoundException  fne) {
			System.out.println(	"Usage: Copy.java nioCopy() FileNotFoundException SRC - "
							+ src_path + ", DEST - "
							+ dest_path);
		} catch (IOException  ie) {
			System.out.println(	"Usage: Copy.java nioCopy() IOException" + ie.getMessage());
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
				if (fin != null)
					fin.close();
				if (fout != null)
					fout.close();
			} catch (IOException ie) {
			}
		}

	}

	/**
	 * Copies only the direct entries of the source directory, by name, into the destination, each
	 * through copy.
	 */
	public final static void copyDirectory(String srcDirectory, String destDirectory) {

		File file = new File(srcDirectory);
		
		String[] fileList = file.list();
		for(int i = 0; i < fileList.length; i++)
			copy(srcDirectory + "/" +fileList[i], destDirectory + "/" + fileList[i]);

	}

	public final static void copyDirectory(String srcDirectory, String destDirectory, Hashtable excludedFileList) {

		File file = new File(srcDirectory);

		String[] fileList = file.list();
		String str = null;
		
		int i = 0;
		
		if(excludedFileList == null)
		{
			for(i = 0; i < fileList.length; i++)
				copy(srcDirectory + "/" +fileList[i], destDirectory + "/" + fileList[i]);
		} else {
			for(i = 0; i < fileList.length; i++) 
			{
				// Exclusion keys are bare entry names, not paths, and any non-null value skips
				// that entry. For example, a key a.txt stops srcDirectory/a.txt from being copied.
				str = (String)excludedFileList.get(fileList[i]);
				if(str == null)
					copy(srcDirectory + "/" +fileList[i], destDirectory + "/" + fileList[i]);
			}
		}

	}
}
