/*
 * Reads a file back as an open stream, a decoded string or a deserialized object, chosen by a type
 * code. The Hashtable form pulls _TYPE, _PATH and _NAME out and delegates to read(path, name,
 * type), while readInfo reports file attributes without opening the file.
 */
package elletia.beans.repository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * <strong>Data 읽기 모듈</strong>
 *	 Data를 URI에서 읽는다.
 * @see elletia.beans.repository.Encrypt
 */

public class Read implements RequestReference {
	
	public static final Object read(String target, String user, Hashtable data) {
		
		Object obj 	= null;
		String path = null;
		String name = null;
		
		int type = ((Integer) data.get("_TYPE")).intValue();
		
		path = (String) data.get("_PATH");
		name = (String) data.get("_NAME");
		
		obj = read(path, name, type);
		
		return obj;
	}

	/**
	 * Type에 따른 해당 URI에서 Data를 읽는다.
	 * @param path '.'이 제외된 relative Path
	 * @param name File Name
	 * @param type Data Type
	 * @return 해당 URI에서 읽어낸 Data
	 */
	public static final Object read(String path, String name, int type) {

		File file = null;
		InputStream in = null;
		Object obj = null;
		
		try {
			
			if (path == null) {
				file = new File(name);
			} else if (name == null) {
				// With only a path, one trailing slash or backslash is dropped before the File is
				// built. An empty path makes substring throw, which the Throwable catch absorbs,
				// so the method returns null.
				if (path.substring(path.length()-1).equals("/") || path.substring(path.length()-1).equals("\\")) {
					path = path.substring(0, path.length()-1);
				}
				file = new File(path);
			} else {
				file = new File(path, name);
			}
		
			in = new FileInputStream(file);		
			int length = (int) file.length();
			
			switch (type) {
			case _STREAM : 
				// The stream is returned open under _SOURCE with its byte count under _LENGTH, the
				// same keys the Encrypt module reads; the finally block skips closing it, so the
				// caller owns it.
				Hashtable hash = new Hashtable();
				hash.put("_SOURCE", in);
				hash.put("_LENGTH", new Integer(length) );
				
				obj = (Object) hash;
				
				break;
			case _STRING : 
				// The buffer is sized to the whole file and reading repeats until end of stream,
				// then the bytes are decoded with the server charset; an empty file yields an
				// empty string rather than null.
				if (length > 0) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[length];
					
					int size = 0;
					while ((size = in.read(buffer, 0, length)) != -1) baos.write(buffer, 0, size);
					
					String str = baos.toString(Request.getCharSet());
					obj = str;
				} else {
					obj = "";
				}
				
				break;
			case _OBJECT :
				ObjectInputStream ois = new ObjectInputStream(in);
				obj = ois.readObject();
				ois.close();
				
				break;
			}
		
		} catch (FileNotFoundException fne) {
			// Failures are only logged; obj keeps whatever was assigned before the failure, which
			// is null unless the switch had already stored a result.
			System.err.println("Usage: Read.java read() FileNotFoundException - " + path + "/" + name);
		} catch (IOException ie) {
			System.err.println("Usage: Read.java read() IOException");
		} catch (ClassNotFoundException cne) {
			System.err.println("Usage: Read.java read() ClassNotFoundException");
		} catch (Throwable e) {
			// 그 외의 예외는 무시하고 읽은 결과를 그대로 반환한다.
		} finally {
			try {
				if (type != _STREAM && in != null) {
					in.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		}

		return obj;
	}

	/**
	 * 해당 URI에서 Data읽기에 필요한 Info를 Hashtable로 리턴한다.
	 * @param path '.'이 제외된 relative Path
	 * @param name File Name
	 * @return Data읽기에 필요한 Info의 Hashtable
	 */
	public static final Hashtable readInfo(String path, String name) throws Exception {

		File file = null;
		Hashtable resultHashtable = null;

		if (path == null) {
			file = new File(name);
		} else if (name == null) {
			file = new File(path);
		} else {
			file = new File(path, name);
		}

		resultHashtable = new Hashtable();

		// For a missing file, java.io.File reports false here and 0 for lastModified and length,
		// so the table still gets all four entries, with the epoch as its time and SIZE "0".
		String isReadable = file.canRead() ? "true" : "false";
		String isWriteable = file.canWrite() ? "true" : "false";
		Date _date = new Date();
		_date.setTime(file.lastModified());

		// hh is the 12-hour clock, so the AM/PM marker from a is needed to tell times apart; zzz
		// appends the zone name.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a zzz");
		String lastModified = fmt.format(_date);

		String byteSize = new Long(file.length()).toString();

		resultHashtable.put("READABLE_STATUS", isReadable);
		resultHashtable.put("WRITEABLE_STATUS", isWriteable);
		resultHashtable.put("MODIFIED_TIME", lastModified);
		resultHashtable.put("SIZE", byteSize);

		return resultHashtable;
	}

}
