/*
 * Writes one value to a file. The Hashtable form reads the path, name, type, source and (for
 * streams only) length from fixed keys and passes them to the five-argument form. That form
 * resolves the file, creates any missing parent directories and opens a FileOutputStream that
 * replaces existing content. It then copies a bounded stream, encodes a string with Request's
 * character set, or serializes an object. Checked I/O failures are printed and rethrown as
 * IllegalStateException, and the stream is closed in the finally block.
 */
package elletia.beans.repository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * <p>
 * 写入Repository范型文件
 * </p>
 * */
public class Write implements RequestReference
{	
	/**
	* <b>ID:</b> Constructor.java<br>
	* 构造函数
	* */
	public Write()
	{
	
	}
	
	/**
	* <b>ID:</b> write().java<br>
	* @param target String
	* @param user String
	* @param data Hashtable
	*/
	public static final void write(String target, String user, Hashtable data)
	{
		String path = (String)data.get("_PATH");
		String name = (String)data.get("_NAME");
		Object src = data.get("_SOURCE");
		int length = 0;
		// _TYPE must hold an Integer; a missing key fails here with a NullPointerException before
		// any file is touched.
		int type = ((Integer)data.get("_TYPE")).intValue();
		if (type == _STREAM){
			length = ((Integer)data.get("_LENGTH")).intValue();
		}
		
		write(path, name, type, src, length);
	}
	
	// type: 1 = 二进制流, 2 = 字符串, 3 = 序列化对象
	public static final void write(String path, String name, int type, Object src, int length)
	{
		File file = null;
		FileOutputStream fos = null;
		byte[] buffer = null;
		try
		{
			// A null path uses the name alone and a null name uses the path alone, so either half
			// may carry the whole location.
			if (path == null){
				file = new File(name);
			}else if (name == null){
				file = new File(path);
			}else{
				file = new File(path, name);
			}
			File parent = file.getParentFile();
			if (parent != null){
				parent.mkdirs();
			}
			OutputStream out = null;
			fos = new FileOutputStream(file);
			switch(type)
			{
				// Other type values match no case and leave the file created but empty.
				case _STREAM:
					InputStream in = (InputStream)src;
					// Copies exactly length bytes in chunks of at most 8192; a length of 0 breaks
					// at once and writes an empty file.
					int buffer_size = Math.min(8192, length);
					int size = 0;
					buffer = new byte[buffer_size];
					int read_size;
					while(true){
						if (size >= length){
							break;
						}
						read_size = in.read(buffer, 0, buffer_size);
						if (read_size < 0){
							// A stream that ends before length bytes turns into an
							// IllegalStateException through the IOException handler.
							throw new IOException("unexpected end of stream");
						}
						fos.write(buffer, 0, read_size);
						size += read_size;
						// Shrinking the request to what remains keeps the copy from reading past
						// length: for length 20000 with full reads, the requests are 8192, 8192,
						// then 3616.
						buffer_size = Math.min(buffer_size, length - size);
					}
					break;
				case _STRING:
					String str = (String)src;
					buffer = str.getBytes(Request.getCharSet());
					fos.write(buffer);
					break;
				case _OBJECT:
					// The ObjectOutputStream wraps fos and is only flushed here; fos itself is
					// closed in finally.
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(src);
					oos.flush();
					break;
			}
		}catch(FileNotFoundException fne){
			System.err.println("Usage: Write.java write() FileNotFoundException - " + path + "/" + name);
			throw new IllegalStateException("Write.java write() FileNotFoundException - " + path + "/" + name, fne);
		}catch(IOException ie){
			System.err.println("Usage: Write.java write() IOException");
			throw new IllegalStateException("Write.java write() IOException", ie);
		}finally{
			try{
				// Errors raised by flush or close are ignored, so they never replace an exception
				// already thrown.
				if (fos != null){
					fos.flush();
					fos.close();
				}
			}catch(IOException e){
			}
		}
	}

}
