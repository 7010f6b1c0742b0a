/*
 * Builds a metadata table for each entry of one directory. The caller's table supplies an ID and a
 * directory path, and each entry's readability, writability, modification time and size are
 * gathered as strings. The per-entry tables are returned keyed by ID and entry name, and failures
 * are logged and rethrown.
 */
package elletia.beans.file;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class FileInfoHelper implements Serializable {

	private int BUFFER_SIZE = 1024;
	private byte[] m_buffer = new byte[BUFFER_SIZE];

	public FileInfoHelper() {
	}

	/**
	 * Collects file information for every entry of the directory given by "PATH".
	 *
	 * @throws Exception
	 */
	public static Hashtable selectFileInfo(Hashtable list) throws Exception {
		// Both keys are removed from the caller's table, so that table is changed; ID must be
		// non-null because Hashtable rejects null values at the put below.
		String id = (String)list.remove("ID");
		String path = (String)list.remove("PATH");
		Map map = new HashMap();
		Hashtable hashtable = null;

		try {
			File directoryFile = new File(path);
			String[] dir = directoryFile.list();
			if (dir == null) {
				throw new Exception("Cannot list directory: " + path);
			}
			Arrays.sort(dir);

			for (int i = 0; i < dir.length; i++) {
				// PATH is joined to the name without a separator, so it must end in one: "/data/"
				// plus "v1" gives "/data/v1".
				String contentFileName = path + dir[i];
				Hashtable table = new Hashtable();

				table.put("content_id", id);
				table.put("content_version", dir[i]);

				File contentVersionFile = new File(contentFileName);

				String readable = (contentVersionFile.canRead()) ? "true" : "false";
				table.put("content_readable", readable);

				String writable = (contentVersionFile.canWrite()) ? "true" : "false";
				table.put("content_writable", writable);

				Date _date = new Date();
				_date.setTime(contentVersionFile.lastModified());

				SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a zzz");
				String lastModifiedStrHan = fmt.format(_date);

				table.put("content_modified_time", lastModifiedStrHan);

				String contentFileSize = new Long(contentVersionFile.length()).toString();
				table.put("content_file_size", contentFileSize);

				// For ID "7" and entry "v1" the key is "content_id_7_v1"; the sort above is not
				// kept, as HashMap holds no order.
				String index = "content_id_" + id + "_" + dir[i];

				map.put(index, table);
			}

			hashtable = new Hashtable(map);

		} catch (Exception e) {
			System.out.println("[elletia.server.web.content.util.file.FileManagerHelper || \r\n|| exception ]"
							+ e);
			map = null;
			hashtable = null;
			throw e;
		} catch (Throwable t) {
			// errors are passed on to the caller
			throw new Exception(t);
		}

		return hashtable;
	}

}
