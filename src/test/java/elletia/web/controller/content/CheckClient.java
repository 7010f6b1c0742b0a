package elletia.web.controller.content;

import static elletia.ItSupport.value;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import elletia.ItSupport;

/**
 * The desktop client's side of CheckServer's text protocol ("KEY: VALUE" lines ended by an empty
 * line, RESULT acks, FILE_NAME/LENGTH/NEXT file transfers), and the rows the content tests share.
 */
public class CheckClient implements Closeable {
	static final String FS = "\u001c", KV = "\u001b";

	final Socket socket;
	public final InputStream in;
	public final OutputStream out;

	/** Connects to CheckServer and sends the command header, e.g. "COMMAND", "CHECK_OUT", "CLASSIFIER", "CONTENT". */
	public CheckClient(String... header) throws IOException {
		this(new Socket("localhost", 9200));
		send(header);
	}

	/** Speaks the protocol on a connection made otherwise (the server's reverse connection). */
	CheckClient(Socket socket) throws IOException {
		this.socket = socket;
		socket.setSoTimeout(20000);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	public void send(String... keyValues) throws IOException {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) lines.append(keyValues[i]).append(": ").append(keyValues[i + 1]).append('\n');
		out.write(lines.append('\n').toString().getBytes("UTF-8"));
		out.flush();
	}

	/** One header block; null when the server has closed the connection. */
	public Map<String, String> read() throws IOException {
		Map<String, String> data = new LinkedHashMap<String, String>();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b != '\n') {
				line.write(b);
				continue;
			}
			if (line.size() == 0) return data;
			String[] kv = line.toString("UTF-8").split(":", 2);
			if (kv.length == 2) data.put(kv[0].trim(), kv[1].trim());
			line.reset();
		}
		return data.isEmpty() ? null : data;
	}

	/** Reads a block the server waits on, and acknowledges it. */
	public Map<String, String> readAck() throws IOException {
		Map<String, String> data = read();
		send("RESULT", "1");
		return data;
	}

	/** Sends one file the way CheckUtil.setFile reads it; returns the server's answer (NEXT: TRUE). */
	public Map<String, String> sendFile(String name, byte[] body) throws IOException {
		send("FILE_NAME", name, "LENGTH", "" + body.length);
		out.write(body);
		out.flush();
		Map<String, String> next = read();
		send("RESULT", "1");
		return next;
	}

	/** Reads the answer to a command that may ask for its file (SEND_FILE): sends it then and reads the next answer. */
	public Map<String, String> readSendingFile(String name, String body) throws IOException {
		Map<String, String> reply = read();
		if ("SEND_FILE".equals(reply.get("COMMAND"))) {
			org.junit.Assert.assertEquals("TRUE", sendFile(name, body.getBytes("UTF-8")).get("NEXT"));
			reply = read();
		}
		return reply;
	}

	/**
	 * Reads everything the server sends until it closes: each block is acknowledged, and a block
	 * with LENGTH is followed by that file, stored in files under its PATH.
	 */
	public List<Map<String, String>> readAll(Map<String, byte[]> files) throws IOException {
		List<Map<String, String>> blocks = new ArrayList<Map<String, String>>();
		Map<String, String> block;
		while ((block = read()) != null) {
			blocks.add(block);
			send("RESULT", "1");
			if (block.containsKey("LENGTH")) {
				byte[] body = in.readNBytes(Integer.parseInt(block.get("LENGTH")));
				if (files != null) files.put(block.get("PATH"), body);
				send("NEXT", "TRUE");
			}
		}
		return blocks;
	}

	public void close() throws IOException {
		socket.close();
	}

	/** MPData/MEData/BPData: key and value pairs joined by the content delimiters. */
	public static String entry(String... keyValues) {
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (i > 0) data.append(FS);
			data.append(keyValues[i]).append(KV).append(keyValues[i + 1]);
		}
		return data.toString();
	}

	/** Waits for the workflow engine's thread: the first value of the query once it has one. */
	public static String await(String sql, Object... values) throws Exception {
		for (int i = 0; i < 100; i++) {
			String v = value(sql, values);
			if (v != null) return v;
			Thread.sleep(100);
		}
		throw new AssertionError("no result: " + sql);
	}

	static long number(String sql, Object... values) throws Exception {
		String v = value(sql, values);
		return v == null ? 0 : Long.parseLong(v);
	}

	/** The author 9701, the site 9701 and the entry template 9701 that content needs. */
	public static void baseRows() throws Exception {
		ItSupport.sql("DELETE FROM WCM_USER WHERE USER_ID=9701");
		ItSupport.sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9701, 'it_content', 'c2VjcmV0', 'IT author', 'AUTHOR', 'A')");
		ItSupport.sql("DELETE FROM WCM_SITE WHERE SITE_ID=9701");
		ItSupport.sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9701, 'it site', 'A')");
		ItSupport.sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9701");
		ItSupport.sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME) VALUES (9701, 'it entry')");
	}

	/** A fresh, empty category of the default storage, with its earlier contents, rows and files gone. */
	public static void category(int categoryID, int siteID) throws Exception {
		String ofCategory = " IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=?)";
		ItSupport.sql("DELETE FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofCategory, categoryID);
		ItSupport.sql("DELETE FROM WCM_ATTACH_FILE WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofCategory, categoryID);
		ItSupport.sql("DELETE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID" + ofCategory, categoryID);
		ItSupport.sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofCategory, categoryID);
		ItSupport.sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID" + ofCategory, categoryID);
		ItSupport.sql("DELETE FROM WCM_CONTENT_SET_MEMBER WHERE MEMBER_CONTENT_ID" + ofCategory, categoryID);
		ItSupport.sql("DELETE FROM WCM_CONTENT WHERE CATEGORY_ID=?", categoryID);
		ItSupport.sql("DELETE FROM WCM_CATEGORY WHERE CATEGORY_ID=?", categoryID);
		ItSupport.sql("INSERT INTO WCM_CATEGORY (CATEGORY_ID, PARENT_ID, SITE_ID, STORAGE_ID, NAME, FULL_PATH, FOLDER_TYPE, STATUS, FILE_COUNT, TOTAL_SIZE)"
				+ " VALUES (?, 0, ?, (SELECT MIN(STORAGE_ID) FROM WCM_STORAGE WHERE STORAGE_TYPE='SYSTEM'), ?, ?, 'L', 'A', 0, 0)",
				categoryID, siteID, "it cat " + categoryID, "/it" + categoryID);
		delete(new File("work/content/" + categoryID));
	}

	/** Two active TEST servers of the site, first and first + 1, that the category's entry template 9701 maps to /first and /first+1. */
	public static void testServers(int categoryID, int siteID, int first) throws Exception {
		ItSupport.sql("DELETE FROM WCM_SERVER WHERE SERVER_ID IN (?, ?)", first, first + 1);
		ItSupport.sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, STATUS)"
				+ " VALUES (?, ?, 'it test', 'TEST', '127.0.0.1', 'A'), (?, ?, 'it test', 'TEST', '127.0.0.2', 'A')", first, siteID, first + 1, siteID);
		ItSupport.sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID IN (?, ?)", first, first + 1);
		ItSupport.sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (?, ?, 9701, ?, ?), (?, ?, 9701, ?, ?)",
				first, categoryID, first, "/" + first, first + 1, categoryID, first + 1, "/" + (first + 1));
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}

	/** A content registered the way the client does it, one attached file per name/body pair; returns its id. */
	public static String register(int categoryID, String name, String... files) throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			String[] bp = new String[files.length];
			for (int i = 0; i < files.length; i += 2) {
				bp[i] = "BP_" + (i / 2 + 1) + "_FILE_";
				bp[i + 1] = "C:/local/" + files[i];
			}
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "" + files.length / 2,
					"MPData", entry("CATEGORY_ID", "" + categoryID, "ENTRY_TEMPLATE_ID", "9701", "NAME", name, "DESCRIPTION", "first of " + name),
					"MEData", entry("ME_TITLE", name), "BPData", entry(bp));
			for (int i = 0; i < files.length; i += 2) client.sendFile(files[i], files[i + 1].getBytes("UTF-8"));
			client.readAck(); // IS_OK
			client.read(); // closed
		}
		return value("SELECT MAX(CONTENT_ID) FROM WCM_CONTENT WHERE CATEGORY_ID=? AND NAME=?", categoryID, name);
	}

	/** Checks a content out to root as user 9701 and returns the blocks the server sent. */
	static List<Map<String, String>> checkout(String contentID, String classifier, String root, Map<String, byte[]> files) throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "CHECK_OUT", "CLASSIFIER", classifier, "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "DATA0", contentID, "ROOT", root);
			return client.readAll(files);
		}
	}

	static String text(byte[] body) throws Exception {
		return new String(body, "UTF-8");
	}
}
